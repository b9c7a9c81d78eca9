// Stand-in for the WorldGuard API: the built-in flags the plug-in queries.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    public static final StateFlag EXIT_VIA_TELEPORT = new StateFlag("exit-via-teleport", false);
    public static final BooleanFlag EXIT_OVERRIDE = new BooleanFlag("exit-override", RegionGroup.ALL);

    private Flags() {
    }
}
