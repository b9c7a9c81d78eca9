// Stand-in for the MythicMobs API: a location where a mob spawns.
package io.lumine.mythic.api.adapters;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Extends Bukkit's Location here; MythicMobs' AbstractLocation is a type of its own.
 */
public class AbstractLocation extends Location {
    public AbstractLocation(World world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
