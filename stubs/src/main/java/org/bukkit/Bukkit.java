// Stand-in for the Bukkit API (Paper/Spigot): static access to the running server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server value) {
        server = value;
    }

    public static Server getServer() {
        return server;
    }

    public static String getName() {
        return server.isPaper() ? "Paper" : "Spigot";
    }

    public static String getVersion() {
        // Fixed text here; Bukkit returns the running server's version string.
        return "stand-in";
    }

    public static boolean getOnlineMode() {
        // Always false in this stub; Bukkit reports the server's online-mode setting.
        return false;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server.getConsoleSender();
    }

    public static Player getPlayer(String name) {
        return server.players.get(name);
    }

    public static Entity getEntity(UUID uuid) {
        return server.entities.get(uuid);
    }

    public static World getWorld(String name) {
        return server != null && server.getWorld().getName().equals(name) ? server.getWorld() : null;
    }

    public static Inventory createInventory(Object holder, int size, Component title) {
        // The holder is dropped in this stub; Bukkit keeps it as the inventory's holder.
        return new Inventory(size, title, null);
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        return new Inventory(size, null, title);
    }

    /** A command that no plug-in handles is reported on the console. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        boolean handled = server.getCommandMap().dispatch(sender, commandLine);
        if (!handled) {
            Server.print("Unknown command: " + commandLine);
        }
        return handled;
    }
}
