// Stand-in for the WorldGuard API: a cuboid region with flags, flag groups and members.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.RegionGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

/**
 * A concrete class here; in WorldGuard, ProtectedRegion is abstract and a cuboid region is a
 * ProtectedCuboidRegion built from block vectors.
 */
public class ProtectedRegion {
    private final String id;
    private final double[] min;
    private final double[] max;
    private final Map<Flag<?>, Object> flags = new HashMap<>();
    private final Map<Flag<?>, RegionGroup> groups = new HashMap<>();
    private final Set<String> members = new HashSet<>();

    public ProtectedRegion(String id, double[] corner1, double[] corner2) {
        this.id = id;
        this.min = new double[3];
        this.max = new double[3];
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(corner1[i], corner2[i]);
            max[i] = Math.max(corner1[i], corner2[i]);
        }
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public <T> T getFlag(Flag<T> flag) {
        return (T) flags.get(flag);
    }

    public <T> void setFlag(Flag<T> flag, T value, RegionGroup group) {
        flags.put(flag, value);
        groups.put(flag, group);
    }

    public void addMember(String name) {
        members.add(name);
    }

    public boolean appliesTo(Flag<?> flag, LocalPlayer player) {
        return groups.getOrDefault(flag, RegionGroup.ALL).contains(members.contains(player.getName()));
    }

    public boolean contains(Location location) {
        double[] point = {location.getX(), location.getY(), location.getZ()};
        for (int i = 0; i < 3; i++) {
            if (point[i] < min[i] || point[i] > max[i] + 1) {
                return false;
            }
        }
        return true;
    }
}
