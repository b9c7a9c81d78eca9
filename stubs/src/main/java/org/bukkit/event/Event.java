// Stand-in for the Bukkit API (Paper/Spigot): an event that listeners receive and may cancel.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    /**
     * Every event can be cancelled here; in Bukkit, only events implementing Cancellable can.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
