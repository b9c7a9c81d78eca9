// Stand-in for the Bukkit API (Paper/Spigot): a live entity in the world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final String type;
    protected Location location;

    public Entity(String type, Location location) {
        this.type = type;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    /**
     * Bukkit returns an EntityType here, not a string.
     */
    public String getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public void remove() {
        if (Bukkit.getServer().getEntities().remove(uuid) != null) {
            Server.print("Mob " + type + " " + uuid + " removed at " + Server.describe(location));
        }
    }
}
