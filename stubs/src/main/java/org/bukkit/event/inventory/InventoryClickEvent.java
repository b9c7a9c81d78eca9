// Stand-in for the Bukkit API (Paper/Spigot): a player clicked a slot of the inventory on screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int slot, ClickType click) {
        this.view = view;
        this.slot = slot;
        this.click = click;
    }

    public InventoryView getView() {
        return view;
    }

    public ItemStack getCurrentItem() {
        // Reads only the top inventory; in Bukkit a click may be in the player's own.
        return view.getTopInventory().getItem(slot);
    }

    public ClickType getClick() {
        return click;
    }

    public Player getWhoClicked() {
        return view.getPlayer();
    }
}
