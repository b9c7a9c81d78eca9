package quanelin.quanelin.paper.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.Parser;
import quanelin.quanelin.worldguard.WGQuanelin;

import java.util.ArrayList;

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
            // A copy is walked, since blockEvent takes an emptied region off the active list.
            for (String evento : new ArrayList<>(KillMobEvent.eventiAttivi)) {
                // Assumes every active region has a participant list in WGQuanelin; a missing
                // entry would throw here.
                if (WGQuanelin.partecipantiEvento.get(evento).contains(event.getPlayer())) {
                    WGQuanelin.partecipantiEvento.get(evento).remove(event.getPlayer());
                    event.getPlayer().sendMessage(Parser.parseKyori(QuanelinCommand.messagesFile.getString("death-message")));
                    if (WGQuanelin.partecipantiEvento.get(evento).size() == 0) {
                        QuanelinCommand.blockEvent(evento);
                    }
                }
            }
        }
    }
}
