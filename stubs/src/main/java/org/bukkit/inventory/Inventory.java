// Stand-in for the Bukkit API (Paper/Spigot): a menu of item slots with a title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class Inventory {
    private final ItemStack[] items;
    private final Component title;
    private final String legacyTitle;

    /** Made with a component title (Paper) or a text title (Spigot); the other form follows. */
    public Inventory(int size, Component title, String legacyTitle) {
        this.items = new ItemStack[size];
        this.title = title != null ? title : LegacyComponentSerializer.legacySection().deserialize(legacyTitle);
        this.legacyTitle = legacyTitle != null ? legacyTitle : LegacyComponentSerializer.legacySection().serialize(title);
    }

    public int getSize() {
        return items.length;
    }

    public Component title() {
        return title;
    }

    public String getTitle() {
        return legacyTitle;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : null;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Each item goes into the first free slot; what does not fit is left out. */
    public void addItem(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] == null) {
                    items[slot] = stack;
                    break;
                }
            }
        }
    }
}
