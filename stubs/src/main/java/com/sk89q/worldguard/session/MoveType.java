// Stand-in for the WorldGuard API: how a player moved.
package com.sk89q.worldguard.session;

public enum MoveType {
    MOVE, TELEPORT;

    public boolean isTeleport() {
        return this == TELEPORT;
    }

    public boolean isCancellable() {
        return true;
    }
}
