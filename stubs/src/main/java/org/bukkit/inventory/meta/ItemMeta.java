// Stand-in for the Bukkit API (Paper/Spigot): an item's name, lore (as components on Paper, as
// text on Spigot) and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    /**
     * Text name and lore are stored apart from the component forms, so setting one leaves the
     * other; on Paper both share one value.
     */
    private String legacyName;
    private List<String> legacyLore;
    private PersistentDataContainer container = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        displayName = name;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lines) {
        lore = lines == null ? null : List.copyOf(lines);
    }

    public String getDisplayName() {
        return legacyName;
    }

    public void setDisplayName(String name) {
        legacyName = name;
    }

    public List<String> getLore() {
        return legacyLore;
    }

    public void setLore(List<String> lines) {
        legacyLore = lines == null ? null : List.copyOf(lines);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.container = container.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
