package quanelin.quanelin.spigot.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.paper.events.KillMobEvent;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.worldguard.WGQuanelin;

import java.util.ArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles a quitting player the same way as a death, but without sending a message.
 */
public class OnPlayerQuitSpigot implements Listener {

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        //Remove the quitting player from active events and block an event left without participants
        if (KillMobEvent.eventiAttivi.size() > 0) {
            // Expects a participant list for every region in the active list. A copy is walked,
            // since blockEvent takes an emptied region off the active list.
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
