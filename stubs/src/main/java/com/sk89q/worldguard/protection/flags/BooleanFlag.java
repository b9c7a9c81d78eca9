// Stand-in for the WorldGuard API: a true/false region flag.
package com.sk89q.worldguard.protection.flags;

public class BooleanFlag extends Flag<Boolean> {
    public BooleanFlag(String name, RegionGroup defaultGroup) {
        // defaultGroup is dropped here; WorldGuard keeps it as the flag's default group.
        super(name);
    }

    @Override
    public Boolean parse(String input) {
        return input.equalsIgnoreCase("true") || input.equalsIgnoreCase("yes") || input.equalsIgnoreCase("allow");
    }
}
