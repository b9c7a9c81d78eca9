// Stand-in for the Bukkit API (Paper/Spigot): a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
