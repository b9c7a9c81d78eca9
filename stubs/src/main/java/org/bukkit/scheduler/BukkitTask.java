// Stand-in for the Bukkit API (Paper/Spigot): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
