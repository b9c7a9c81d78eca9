// Stand-in for the WorldGuard API: the regions at a point, and a flag's value there for a player:
// only regions whose flag group holds the player count, and for a state flag DENY wins over ALLOW.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Iterator;
import java.util.List;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final List<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = regions;
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }

    public <T> T queryValue(LocalPlayer player, Flag<T> flag) {
        T result = null;
        // Region priorities and parents are ignored here, unlike WorldGuard, where the higher
        // priority wins.
        for (ProtectedRegion region : regions) {
            T value = region.getFlag(flag);
            if (value != null && region.appliesTo(flag, player)) {
                if (result == null || value == StateFlag.State.DENY) {
                    result = value;
                }
            }
        }
        return result;
    }

    public boolean testState(LocalPlayer player, StateFlag flag) {
        return queryValue(player, flag) == StateFlag.State.ALLOW;
    }
}
