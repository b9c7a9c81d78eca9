// Stand-in for the MythicMobs API: a MythicMobs mob died.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.mobs.ActiveMob;

import org.bukkit.event.Event;

public class MythicMobDeathEvent extends Event {
    private final ActiveMob mob;

    public MythicMobDeathEvent(ActiveMob mob) {
        this.mob = mob;
    }

    public ActiveMob getMob() {
        return mob;
    }
}
