// Stand-in for the WorldEdit API: a position in a world, as WorldGuard hands it to handlers.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.world.World;

public class Location {
    private final World extent;

    public Location(org.bukkit.Location location) {
        this.extent = new World(location.getWorld().getName());
    }

    public World getExtent() {
        return extent;
    }
}
