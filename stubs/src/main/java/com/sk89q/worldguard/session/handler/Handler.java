// Stand-in for the WorldGuard API: a session handler, made for each player by its factory.
package com.sk89q.worldguard.session.handler;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;

import org.bukkit.Location;

public abstract class Handler {
    private final Session session;

    protected Handler(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Takes a Bukkit location here, whereas WorldGuard passes a WorldEdit Location.
     */
    public void initialize(LocalPlayer player, Location current, ApplicableRegionSet set) {
    }

    public boolean testMoveTo(LocalPlayer player, Location from, Location to, ApplicableRegionSet toSet, MoveType moveType) {
        return true;
    }

    public abstract static class Factory<T extends Handler> {
        public abstract T create(Session session);
    }
}
