// Stand-in for the WorldEdit API: a world, known by its name.
package com.sk89q.worldedit.world;

public class World extends org.bukkit.World {
    public World(String name) {
        super(name);
    }
}
