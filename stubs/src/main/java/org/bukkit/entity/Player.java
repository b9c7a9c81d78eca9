// Stand-in for the Bukkit API (Paper/Spigot): an online player; what it receives is printed.
package org.bukkit.entity;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.session.MoveType;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final boolean op;
    private final Set<String> permissions = new HashSet<>();
    private InventoryView openView;

    public Player(String name, boolean op, Location location) {
        super("player", location);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Operators hold every permission here; in Bukkit they lack permissions that default to
        // false or are set false.
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        Server.print("[to " + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        Server.print("[to " + name + "] " + Server.plain(message));
    }

    public void showTitle(Title title) {
        Server.print("[title to " + name + "] " + Server.plain(title.title()) + " / " + Server.plain(title.subtitle()));
    }

    public InventoryView openInventory(Inventory inventory) {
        // A view already open is replaced without being closed, while Bukkit closes it first.
        openView = new InventoryView(this, inventory);
        Server.print("[" + name + " opened \"" + Server.strip(inventory.getTitle()) + "\"]");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                Server.print("  slot " + slot + ": " + inventory.getItem(slot).describe());
            }
        }
        return openView;
    }

    public InventoryView getOpenView() {
        return openView;
    }

    public void closeView() {
        if (openView != null) {
            openView = null;
            Server.print("[" + name + " closed the inventory]");
        }
    }

    /** WorldGuard sees the crossing first and may refuse it. */
    public boolean moveTo(Location to, MoveType moveType) {
        boolean allowed = WorldGuard.getInstance().getPlatform().getSessionManager().testMoveTo(this, location, to, moveType);
        String verb = moveType.isTeleport() ? "teleported" : "moved";
        if (allowed) {
            location = to;
            Server.print(name + " " + verb + " to " + Server.describe(to));
        } else {
            Server.print(name + " was not " + verb + " to " + Server.describe(to) + " (refused)");
        }
        return allowed;
    }

    /** The player moves on the next tick, as a teleport. */
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Bukkit.getScheduler().runTask(null, () -> result.complete(moveTo(to, MoveType.TELEPORT)));
        return result;
    }
}
