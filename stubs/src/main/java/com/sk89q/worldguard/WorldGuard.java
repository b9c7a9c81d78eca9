// Stand-in for the WorldGuard API: the flag registry, the session manager and the cuboid regions
// of the one world.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();
    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final Platform platform = new Platform();
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public Platform getPlatform() {
        return platform;
    }

    public Map<String, ProtectedRegion> getRegions() {
        return regions;
    }

    /**
     * Regions sit in a single map keyed by name and are each tested against the point, with no
     * per-world region managers, unlike WorldGuard, which looks regions up per world.
     */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        List<ProtectedRegion> applicable = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(location)) {
                applicable.add(region);
            }
        }
        return new ApplicableRegionSet(applicable);
    }

    public static final class Platform {
        private final SessionManager sessionManager = new SessionManager();

        public SessionManager getSessionManager() {
            return sessionManager;
        }
    }
}
