// Stand-in for the MythicMobs API: a mob type; spawning puts a live entity with a new UUID into
// the world.
package io.lumine.mythic.api.mobs;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Entity;

public class MythicMob {
    private final String id;

    public MythicMob(String id) {
        this.id = id;
    }

    public ActiveMob spawn(AbstractLocation location, double level) {
        Entity entity = new Entity(id, location);
        Bukkit.getServer().getEntities().put(entity.getUniqueId(), entity);
        ActiveMob mob = new ActiveMob(entity);
        MythicBukkit.inst().getMobManager().getActiveMobs().add(mob);
        Server.print("Mob " + id + " " + entity.getUniqueId() + " spawned at " + Server.describe(location) + " level " + level);
        return mob;
    }

    @Override
    public String toString() {
        return "MythicMob{" + id + "}";
    }
}
