// Stand-in for the Bukkit API (Paper/Spigot): an item; getItemMeta gives a copy that
// setItemMeta stores.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this.type = type;
    }

    /**
     * Never null here; Bukkit gives null for air.
     */
    public ItemMeta getItemMeta() {
        return meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta.clone();
        return true;
    }

    /** Name and lore lines as a player reads them, joined by " | ". */
    public String describe() {
        List<String> lines = new ArrayList<>();
        if (meta.getDisplayName() != null) {
            lines.add(Server.strip(meta.getDisplayName()));
        } else {
            lines.add(meta.displayName() != null ? Server.plain(meta.displayName()) : type.name());
        }
        if (meta.getLore() != null) {
            meta.getLore().forEach(line -> lines.add(Server.strip(line)));
        } else if (meta.lore() != null) {
            meta.lore().forEach(line -> lines.add(Server.plain(line)));
        }
        return String.join(" | ", lines);
    }
}
