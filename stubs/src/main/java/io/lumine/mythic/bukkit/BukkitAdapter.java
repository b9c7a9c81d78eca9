// Stand-in for the MythicMobs API: turns a Bukkit location into a MythicMobs one.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractLocation;

import org.bukkit.Location;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static AbstractLocation adapt(Location location) {
        // Yaw and pitch are dropped here; the MythicMobs adapter keeps them.
        return new AbstractLocation(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }
}
