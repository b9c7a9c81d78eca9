package quanelin.quanelin.paper.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.Parser;
import quanelin.quanelin.worldguard.WGQuanelin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Takes a player out of any active quanelin when they die, and ends that quanelin once nobody is
 * left in it.
 */
public class OnPlayerDeathEvent implements Listener {
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (KillMobEvent.eventiAttivi.size() > 0) {
            for (String evento : KillMobEvent.eventiAttivi) {
                // Assumes every active region has a participant list in WGQuanelin; a missing
                // entry would throw here.
                if (WGQuanelin.partecipantiEvento.get(evento).contains(event.getPlayer())) {
                    WGQuanelin.partecipantiEvento.get(evento).remove(event.getPlayer());
                    event.getPlayer().sendMessage(Parser.parseKyori(QuanelinCommand.messagesFile.getString("death-message")));
                    if (WGQuanelin.partecipantiEvento.get(evento).size() == 0) {
                        // blockEvent removes the region from eventiAttivi, so the loop must stop
                        // straight after it to avoid modifying the list while it is being
                        // iterated.
                        QuanelinCommand.blockEvent(evento);
                        return;
                    }
                }
            }
        }
    }
}
