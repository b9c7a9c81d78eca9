// Stand-in for the WorldGuard API: the handler factories and the players' sessions. A session's
// handlers get the initial value at join and are asked about each move; one refusal cancels it.
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.session.handler.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SessionManager {
    private final List<Handler.Factory<?>> factories = new ArrayList<>();
    private final Map<Player, Session> sessions = new HashMap<>();

    /**
     * The after argument is ignored and the factory is appended to the end; WorldGuard instead
     * places it right after that factory in handler order.
     */
    public boolean registerHandler(Handler.Factory<?> factory, Handler.Factory<?> after) {
        return factories.add(factory);
    }

    public boolean hasBypass(LocalPlayer player, World world) {
        return player.hasPermission("worldguard.region.bypass." + world.getName());
    }

    public void join(Player player) {
        Session session = new Session(this);
        sessions.put(player, session);
        LocalPlayer localPlayer = new LocalPlayer(player);
        ApplicableRegionSet set = WorldGuard.getInstance().getApplicableRegions(player.getLocation());
        for (Handler.Factory<?> factory : factories) {
            Handler handler = factory.create(session);
            session.handlers.add(handler);
            handler.initialize(localPlayer, player.getLocation(), set);
        }
    }

    public void quit(Player player) {
        sessions.remove(player);
    }

    public boolean testMoveTo(Player player, Location from, Location to, MoveType moveType) {
        Session session = sessions.get(player);
        if (session == null) {
            return true;
        }
        LocalPlayer localPlayer = new LocalPlayer(player);
        ApplicableRegionSet toSet = WorldGuard.getInstance().getApplicableRegions(to);
        for (Handler handler : session.handlers) {
            if (!handler.testMoveTo(localPlayer, from, to, toSet, moveType)) {
                return false;
            }
        }
        return true;
    }
}
