package quanelin.quanelin.paper.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.worldguard.WGQuanelin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Treats a player who quits the same way as one who dies: they leave every active quanelin they
 * were in, and an quanelin left empty is blocked.
 */
public class OnPlayerQuit implements Listener {
    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        if (KillMobEvent.eventiAttivi.size() > 0) {
            for (String evento : KillMobEvent.eventiAttivi) {
                if (WGQuanelin.partecipantiEvento.get(evento).contains(event.getPlayer())) {
                    WGQuanelin.partecipantiEvento.get(evento).remove(event.getPlayer());
                    Logger.log(LogLevel.DEBUG, "I removed " + event.getPlayer().getName() + "from quanelin: " + evento);
                    if (WGQuanelin.partecipantiEvento.get(evento).size() == 0) {
                        // blockEvent changes eventiAttivi while this loop is iterating it, so the
                        // method returns straight away afterwards.
                        QuanelinCommand.blockEvent(evento);
                        return;
                    }
                }
            }
        }
    }

}
