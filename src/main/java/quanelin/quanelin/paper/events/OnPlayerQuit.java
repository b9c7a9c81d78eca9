package quanelin.quanelin.paper.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.worldguard.WGQuanelin;

import java.util.ArrayList;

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
            // A copy is walked, since blockEvent takes an emptied region off the active list.
            for (String evento : new ArrayList<>(KillMobEvent.eventiAttivi)) {
                if (WGQuanelin.partecipantiEvento.get(evento).contains(event.getPlayer())) {
                    WGQuanelin.partecipantiEvento.get(evento).remove(event.getPlayer());
                    Logger.log(LogLevel.DEBUG, "I removed " + event.getPlayer().getName() + "from quanelin: " + evento);
                    if (WGQuanelin.partecipantiEvento.get(evento).size() == 0) {
                        QuanelinCommand.blockEvent(evento);
                    }
                }
            }
        }
    }

}
