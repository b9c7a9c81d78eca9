// Stand-in for the MythicMobs API: a live mob of a MythicMobs type.
package io.lumine.mythic.core.mobs;

import java.util.UUID;

import org.bukkit.entity.Entity;

public class ActiveMob {
    private final Entity entity;

    public ActiveMob(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public UUID getUniqueId() {
        return entity.getUniqueId();
    }
}
