// Stand-in for the WorldGuard API: an allow/deny region flag.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    public enum State {
        ALLOW, DENY
    }

    public StateFlag(String name, boolean def) {
        // def is dropped here; WorldGuard's StateFlag keeps it as the flag's default.
        super(name);
    }

    /** True only for ALLOW. */
    public static boolean test(State state) {
        return state == State.ALLOW;
    }

    @Override
    public State parse(String input) {
        return input.equalsIgnoreCase("allow") || input.equalsIgnoreCase("true") ? State.ALLOW : State.DENY;
    }
}
