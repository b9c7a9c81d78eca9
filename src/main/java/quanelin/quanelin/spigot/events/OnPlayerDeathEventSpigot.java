package quanelin.quanelin.spigot.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.paper.events.KillMobEvent;
import quanelin.quanelin.utility.Parser;
import quanelin.quanelin.worldguard.WGQuanelin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Drops a dying player from every active outpost they joined and blocks an outpost left with no
 * participants.
 */
public class OnPlayerDeathEventSpigot implements Listener {

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        if (KillMobEvent.eventiAttivi.size() > 0) {
            for (String evento : KillMobEvent.eventiAttivi) {
                // Assumes every active region has a participant list in partecipantiEvento.
                if (WGQuanelin.partecipantiEvento.get(evento).contains(event.getPlayer())) {
                    WGQuanelin.partecipantiEvento.get(evento).remove(event.getPlayer());
                    event.getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommand.messagesFile.getString("death-message")));
                    if (WGQuanelin.partecipantiEvento.get(evento).size() == 0) {
                        QuanelinCommand.blockEvent(evento);
                        // blockEvent may change the active list, so iteration stops after it.
                        break;
                    }
                }
            }
        }

    }
}
