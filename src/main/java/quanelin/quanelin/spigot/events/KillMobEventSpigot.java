/*
 * Counts MythicMobs kills toward running outposts and pays out rewards when an outpost reaches
 * five kills. For each region in the active list shared with KillMobEvent, it checks whether the
 * dead mob's UUID is in that region's tracked list in QuanelinCommand.listEntity. If so, it drops
 * that UUID and raises the region's counter in scoreEvent. On the fifth kill, each distinct
 * participant from WGQuanelin.partecipantiEvento gets a title and the configured reward commands.
 * The participant list is then emptied, and the region is taken off the active list and out of the
 * counters.
 */
package quanelin.quanelin.spigot.events;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.paper.events.KillMobEvent;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.utility.Parser;
import quanelin.quanelin.worldguard.WGQuanelin;

import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class KillMobEventSpigot implements Listener {

    /**
     * Region ids of outposts currently running, the same list as KillMobEvent's; a region is removed
     * once its kill count reaches 5.
     */
    public static ArrayList<String> eventiAttivi = KillMobEvent.eventiAttivi;

    /**
     * Kills counted per region id. A missing entry means no tracked mob has died there yet, and
     * the entry is removed when the outpost completes, so a restarted outpost counts from zero.
     */
    public static HashMap<String, Integer> scoreEvent = new HashMap<String, Integer>();


    @EventHandler
    public void onKillMobEvent(MythicMobDeathEvent event) {

        Logger.log(LogLevel.DEBUG, "Eventi attivi size: " + eventiAttivi.size());

        if (eventiAttivi.size() > 0) {
            // The loop stops with the break after the region is removed from this same list, since
            // iterating on after that removal would throw ConcurrentModificationException.
            for (String eventoRegion : eventiAttivi) {
                Logger.log(LogLevel.DEBUG, "Evento: " + eventoRegion);
                // A region with no tracked-entity list is skipped without any log line.
                if (QuanelinCommand.listEntity.get(eventoRegion) != null) {
                    if (QuanelinCommand.listEntity.get(eventoRegion).contains(event.getMob().getUniqueId())) {
                        Logger.log(LogLevel.DEBUG, "E' un mob dell'avamposto " + eventoRegion);
                        // The first kill only creates the counter at 1; the completion check sits
                        // in the else branch. The count goes 1, 2, 3, 4, 5, so completion comes on
                        // the fifth kill.
                        if (scoreEvent.get(eventoRegion) == null) {
                            ArrayList<UUID> newList = QuanelinCommand.listEntity.get(eventoRegion);
                            // Removing the UUID keeps a mob from being counted twice if its death
                            // is seen again.
                            newList.remove(event.getMob().getUniqueId());
                            QuanelinCommand.listEntity.put(eventoRegion, newList);
                            scoreEvent.put(eventoRegion, 1);
                        } else {
                            ArrayList<UUID> newList = QuanelinCommand.listEntity.get(eventoRegion);
                            newList.remove(event.getMob().getUniqueId());
                            QuanelinCommand.listEntity.put(eventoRegion, newList);
                            scoreEvent.put(eventoRegion, scoreEvent.get(eventoRegion) + 1);
                            // Only an exact count of 5 completes the outpost; the comparison
                            // unboxes against the literal 5.
                            if (scoreEvent.get(eventoRegion).equals(5)) {
                                Logger.log(LogLevel.DEBUG, "Quanelin completed: " + eventoRegion);

                                //Duplicate entries Logic
                                ArrayList<Player> partecipanti = WGQuanelin.partecipantiEvento.get(eventoRegion);
                                // add returns true only on a player's first occurrence, so each
                                // listed player is rewarded once.
                                HashSet<Player> partecipantiSet = new HashSet<Player>();
                                // A player listed twice lands in this set on the second occurrence
                                // and is only logged; third and later occurrences are skipped.
                                HashSet<Player> duplicati = new HashSet<Player>();

                                for (Player p : partecipanti) {
                                    if (partecipantiSet.add(p)) {
                                        Logger.log(LogLevel.DEBUG, " Not duplicate element on reward. " + p.getName());
                                        //Send title to player
                                        Title finishTitle = Title.title(Parser.parseKyori(QuanelinCommand.messagesFile.getString("avamposts-finish-title")), Parser.parseKyori(QuanelinCommand.messagesFile.getString("avamposts-finish-subtitle")));
                                        // The title texts come from the messages file and are
                                        // parsed through MiniMessage.
                                        p.showTitle(finishTitle);

                                        //Send rewards to player
                                        List<String> rewards = QuanelinCommand.quanelinFile.getStringList("avamposts."+WGQuanelin.getAvampostoIdFromRegionId(eventoRegion)+".rewards");
                                        // The rewards key is built from the outpost id mapped from
                                        // the region id. A missing or empty list runs no commands.
                                        for(String reward : rewards){
                                            // String.replace swaps every occurrence, so a reward
                                            // like "give %player% diamond 1" runs as "give Steve
                                            // diamond 1". Commands run as the console.
                                            if(reward.contains("%player%")){
                                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), reward.replace("%player%", p.getName()));
                                            }else{
                                                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), reward);
                                            }
                                        }
                                    } else if (duplicati.add(p)) {
                                        Logger.log(LogLevel.WARNING, " Duplicate element on reward. " + p.getName());
                                    }
                                }

                                // The list is emptied in place and stays in the map, so the death
                                // and quit listeners can still look it up.
                                WGQuanelin.partecipantiEvento.get(eventoRegion).clear();
                                eventiAttivi.remove(eventoRegion);
                                scoreEvent.remove(eventoRegion);
                                break;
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
