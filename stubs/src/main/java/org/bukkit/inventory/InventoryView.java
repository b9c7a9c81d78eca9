// Stand-in for the Bukkit API (Paper/Spigot): an inventory open on a player's screen.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

/**
 * Unlike Bukkit's view, it has no bottom inventory for the player's own items.
 */
public class InventoryView {
    private final Player player;
    private final Inventory inventory;

    public InventoryView(Player player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    public Inventory getTopInventory() {
        return inventory;
    }

    public Component title() {
        return inventory.title();
    }

    public String getTitle() {
        return inventory.getTitle();
    }

    public Player getPlayer() {
        return player;
    }

    public void close() {
        if (player.getOpenView() == this) {
            player.closeView();
        }
    }
}
