package quanelin.quanelin.paper.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.utility.Parser;
import quanelin.quanelin.worldguard.WGQuanelin;

import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Tracks live quanelin events by WorldGuard region ID and counts mob kills per region; both lists
 * are static and shared with the death, quit and command handlers.
 */
public class KillMobEvent implements Listener {

    /**
     * Holds region IDs, not quanelin IDs; an entry is added when the mobs spawn and removed on
     * completion or when the event is blocked.
     */
    public static ArrayList<String> eventiAttivi = new ArrayList<>();
    /**
     * Kills per region. A missing key means no kill has been counted yet, and the key is dropped
     * again when the quanelin completes.
     */
    public static HashMap<String, Integer> scoreEvent = new HashMap<String, Integer>();

    /**
     * Fires for every MythicMobs death. Only mobs whose UUID is in the region's spawned list count
     * toward that region's score.
     */
    @EventHandler
    public void onKillMobEvent(MythicMobDeathEvent event) {
        Logger.log(LogLevel.DEBUG, "Eventi attivi size: " + eventiAttivi.size());
        if (eventiAttivi.size() > 0) {
            for (String eventoRegion : eventiAttivi) {

                Logger.log(LogLevel.DEBUG, "Evento: " + eventoRegion);

                // A region can be active without a mob list, so this null check keeps the contains
                // call from failing.
                if (QuanelinCommand.listEntity.get(eventoRegion) != null) {
                    if (QuanelinCommand.listEntity.get(eventoRegion).contains(event.getMob().getUniqueId())) {
                        Logger.log(LogLevel.DEBUG, "E' un mob dell'avamposto " + eventoRegion);
                        // The first counted kill creates the score at 1. Only the else branch
                        // checks the threshold, so completion needs a later kill.
                        if (scoreEvent.get(eventoRegion) == null) {
                            ArrayList<UUID> newList = QuanelinCommand.listEntity.get(eventoRegion);
                            // Dropping the UUID stops the same mob from being counted twice, and
                            // stops blockEvent from trying to remove a mob that is already dead.
                            newList.remove(event.getMob().getUniqueId());
                            QuanelinCommand.listEntity.put(eventoRegion, newList);
                            scoreEvent.put(eventoRegion, 1);
                        } else {
                            ArrayList<UUID> newList = QuanelinCommand.listEntity.get(eventoRegion);
                            newList.remove(event.getMob().getUniqueId());
                            QuanelinCommand.listEntity.put(eventoRegion, newList);
                            scoreEvent.put(eventoRegion, scoreEvent.get(eventoRegion) + 1);
                            // Five kills completes the event, which matches the boss plus four
                            // mobs spawned in startEvent. Example: kills one to four give scores 1
                            // to 4, and the fifth kill gives 5, which triggers the rewards.
                            if (scoreEvent.get(eventoRegion).equals(5)) {
                                Logger.log(LogLevel.DEBUG, "Quanelin completed: " + eventoRegion);
                                // Assumes WGQuanelin already holds a participant list for this
                                // region; without one the loop below throws.
                                ArrayList<Player> partecipanti = WGQuanelin.partecipantiEvento.get(eventoRegion);
                                HashSet<Player> partecipantiSet = new HashSet<>();
                                HashSet<Player> duplicati = new HashSet<>();

                                for (Player player : partecipanti) {
                                    // A player's first appearance takes the else branch and is
                                    // rewarded there. A second appearance is only logged here, and
                                    // a third or later one is skipped because duplicati already
                                    // contains the player.
                                    if (!partecipantiSet.add(player)) {
                                        // L'elemento è duplicato
                                        if (duplicati.add(player)) {
                                            Logger.log(LogLevel.WARNING, " Duplicate element on reward. " + player.getName());
                                        }
                                    } else {
                                        // L'elemento non è duplicato
                                        Logger.log(LogLevel.DEBUG, " Not duplicate element on reward. " + player.getName());
                                        Title finishTitle = Title.title(Parser.parseKyori(QuanelinCommand.messagesFile.getString("avamposts-finish-title")), Parser.parseKyori(QuanelinCommand.messagesFile.getString("avamposts-finish-subtitle")));
                                        player.showTitle(finishTitle);
                                        // Rewards are read from the quanelin ID mapped from the
                                        // region, not from the region ID itself. Each command runs
                                        // as the console, with %player% replaced by the player's
                                        // name.
                                        for (String command : QuanelinCommand.quanelinFile.getStringList("avamposts." + WGQuanelin.getAvampostoIdFromRegionId(eventoRegion) + ".rewards")) {
                                            if (command.contains("%player%")) {
                                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.getName()));
                                            } else {
                                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                                            }
                                        }
                                    }
                                }
                                // The participant list is cleared in place, so the map keeps its
                                // entry for the next run of this region.
                                WGQuanelin.partecipantiEvento.get(eventoRegion).clear();
                                eventiAttivi.remove(eventoRegion);
                                scoreEvent.remove(eventoRegion);
                                // Returning right after removing from eventiAttivi avoids
                                // continuing the for-each over a list that was just modified,
                                // which would throw ConcurrentModificationException.
                                return;
                            }
                        }
                    } else {
                        Logger.log(LogLevel.DEBUG, "This not a mob of quanelin:" + eventoRegion);
                    }
                }
            }
        }
    }
}
