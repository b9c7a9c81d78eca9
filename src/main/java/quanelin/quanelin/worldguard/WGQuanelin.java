/*
 * Tracks which online players take part in each running quanelin event, driven by WorldGuard flag
 * changes as players move. When the destination holds a region whose quanelin flag is true,
 * onSetValue asks QuanelinCommand to start that region's event. If the region id is in
 * KillMobEvent.eventiAttivi, the player joins the static partecipantiEvento list for that id and
 * any pending leave timer is cancelled. When the flag becomes absent, onAbsentValue schedules a
 * delayed removal for each active event, and QuanelinCommand.blockEvent is called once a list
 * empties. Region ids map to avamposto ids through the avamposts section of quanelinFile.
 */
package quanelin.quanelin.worldguard;

import quanelin.quanelin.Main;
import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.paper.events.KillMobEvent;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.utility.Parser;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.MoveType;
import com.sk89q.worldguard.session.Session;
import com.sk89q.worldguard.session.handler.FlagValueChangeHandler;
import com.sk89q.worldguard.session.handler.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * WorldGuard session handler for the quanelin flag: entering a flagged region starts the quanelin
 * event and joins the player to its participants; leaving schedules removal after a configured
 * delay.
 */
public class WGQuanelin extends FlagValueChangeHandler<Boolean> {

    public static final Factory FACTORY = new WGQuanelin.Factory();

    /**
     * Shared by every handler instance and keyed by region id. Lists are created on first entry
     * and emptied in place when an event is not active, and this class never removes a key from
     * the map.
     */
    public static HashMap<String, ArrayList<Player>> partecipantiEvento = new HashMap<>();

    /**
     * Builds a new handler, with its own timerTasks, for each Session passed to create.
     */
    public static class Factory extends Handler.Factory<WGQuanelin> {
        @Override
        public WGQuanelin create(Session session) {
            return new WGQuanelin(session);
        }
    }

    public WGQuanelin(Session session) {
        super(session, Main.QUANELIN_FLAG_);
    }

    /**
     * Pending leave timers for this session's player, keyed by the region id of their event, so
     * coming back into a region cancels that event's timer.
     */
    private final Map<String, BukkitTask> timerTasks = new HashMap<>();

    Main plugin = Main.getPlugin(Main.class);

    @Override
    protected boolean onSetValue(LocalPlayer player, Location from, Location to, ApplicableRegionSet toSet, Boolean currentValue, Boolean lastValue, MoveType moveType) {
        // Players are looked up by name on each use; if nobody is online under that name, the move
        // is allowed and nothing is tracked.
        if(Bukkit.getPlayer(player.getName()) != null) {
            // Every region at the destination is checked, not only the one whose flag changed; a
            // region counts only if its flag is explicitly true.
            for (ProtectedRegion region : toSet) {
                Logger.log(LogLevel.DEBUG, "Region: " + region.getId());
                if (region.getFlag(Main.QUANELIN_FLAG_) != null) {
                    if (Boolean.TRUE.equals(region.getFlag(Main.QUANELIN_FLAG_))) {
                        final String QuanelinID = getAvampostoIdFromRegionId(region.getId());
                        // Called on each entry into a true-flagged region whether or not its event
                        // is active; the eventiAttivi check below runs only after this call.
                        QuanelinCommand.iniziaEvento(QuanelinID, Bukkit.getPlayer(player.getName()), region.getId());
                        if (KillMobEvent.eventiAttivi.contains(region.getId())) {
                            // The first entrant creates the list, holding just this player.
                            if (!partecipantiEvento.containsKey(region.getId())) {
                                ArrayList<Player> partecipanti = new ArrayList<>();
                                partecipanti.add(Bukkit.getPlayer(player.getName()));
                                partecipantiEvento.put(region.getId(), partecipanti);
                                Logger.log(LogLevel.DEBUG, "Aggiunto " + Objects.requireNonNull(Bukkit.getPlayer(player.getName())).getName() + " alla lista partecipanti totale: " + partecipantiEvento.get(region.getId()).size());
                                Logger.log(LogLevel.DEBUG, "Lista: " + partecipantiEvento.get(region.getId()));
                            } else {
                                // Re-entry before the leave delay expires cancels this session's
                                // pending removal for the region, so the player stays counted.
                                if (timerTasks.containsKey(region.getId())) {
                                    timerTasks.get(region.getId()).cancel();
                                    Objects.requireNonNull(Bukkit.getPlayer(player.getName())).sendMessage(Parser.parseKyori(QuanelinCommand.messagesFile.getString("rejoined-timer-message")));
                                    timerTasks.remove(region.getId());
                                }
                                if (partecipantiEvento.get(region.getId()).contains(Bukkit.getPlayer(player.getName()))) {
                                    // The player is already counted, so the method returns at once
                                    // and any later regions in toSet are not examined for this
                                    // move.
                                    return true;
                                } else {
                                    partecipantiEvento.get(region.getId()).add(Bukkit.getPlayer(player.getName()));
                                    Logger.log(LogLevel.DEBUG, "Aggiunto " + Objects.requireNonNull(Bukkit.getPlayer(player.getName())).getName() + " alla lista partecipanti  totale: " + partecipantiEvento.get(region.getId()).size());
                                    Logger.log(LogLevel.DEBUG, "Lista: " + partecipantiEvento.get(region.getId()));
                                    // Throws NullPointerException if enter-quanelin-message or the
                                    // avamposto's displayname key is missing. For example, the
                                    // message "Entered %quanelin%" with displayname "North Fort"
                                    // becomes "Entered North Fort".
                                    Objects.requireNonNull(Bukkit.getPlayer(player.getName())).sendMessage(Parser.parseKyori(Objects.requireNonNull(QuanelinCommand.messagesFile.getString("enter-quanelin-message")).replace("%quanelin%", Objects.requireNonNull(QuanelinCommand.quanelinFile.getString("avamposts." + QuanelinID + ".displayname")))));
                                }
                            }
                        } else {
                            // The event is not running, so the old list is emptied but its key is
                            // kept, and this session's pending timer for the region is cancelled.
                            if (partecipantiEvento.containsKey(region.getId())) {
                                partecipantiEvento.get(region.getId()).clear();
                                Logger.log(LogLevel.DEBUG, "Cancellata lista partecipanti " + region.getId() + " totale: " + partecipantiEvento.get(region.getId()).size());
                                if (timerTasks.containsKey(region.getId())) {
                                    timerTasks.get(region.getId()).cancel();
                                    Objects.requireNonNull(Bukkit.getPlayer(player.getName())).sendMessage(Parser.parseKyori(QuanelinCommand.messagesFile.getString("rejoined-timer-message")));
                                    timerTasks.remove(region.getId());
                                }
                            }
                        }
                    }
                }
            }

        }
        // Always true, so entering a quanelin region is never blocked by this handler.
        return true;
    }
    //METODO PER PRENDERE L'ID DELL'AVAMPOSTO DALLA REGION ID
    public static String getAvampostoIdFromRegionId(String regionId) {
        // Returns the first direct key under avamposts whose region value matches regionId
        // ignoring case, or null when the section is missing or nothing matches. For example,
        // avamposts.north.region set to Fort_A with regionId fort_a returns north.
        ConfigurationSection avampostiSection = QuanelinCommand.quanelinFile.getConfigurationSection("avamposts");
        if (avampostiSection == null) {
            Logger.log(LogLevel.ERROR, "Quanelin sections is null");
            return null;
        }

        for (String avampostoId : avampostiSection.getKeys(false)) {
            String regionName = QuanelinCommand.quanelinFile.getString("avamposts." + avampostoId + ".region");
            if (regionName != null && regionName.equalsIgnoreCase(regionId)) {
                return avampostoId;
            }
        }
        return null;
    }

    /**
     * Nothing is done when the session first reads the flag, so no participant is added on this
     * call.
     */
    @Override
    protected void onInitialValue(LocalPlayer player, ApplicableRegionSet set, Boolean value) {
    }

    @Override
    protected boolean onAbsentValue(LocalPlayer player, Location from, Location to, ApplicableRegionSet toSet, Boolean lastValue, MoveType moveType) {
        // On leaving, start a timer per active event that removes the player from its participants when it expires
        if(Bukkit.getPlayer(player.getName()) != null) {
            // Loops over every active event, not only the region just left, so one exit sends
            // exit-timer-message and schedules a timer for each of them.
            for (String evento : KillMobEvent.eventiAttivi) {
                if (partecipantiEvento.containsKey(evento)) {
                    Logger.log(LogLevel.DEBUG, "Rimosso " + Objects.requireNonNull(Bukkit.getPlayer(player.getName())).getName() + " dalla lista partecipanti  totale: " + partecipantiEvento.get(evento).size());
                }
                Objects.requireNonNull(Bukkit.getPlayer(player.getName())).sendMessage(Parser.parseKyori(QuanelinCommand.messagesFile.getString("exit-timer-message")));
                // The timer acts on the player who left, not on whoever is online under that name
                // when it fires, so a player who logged off and came back is not removed by it.
                Player leaver = Bukkit.getPlayer(player.getName());
                BukkitTask timerTask = new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Runs on the server thread after the delay and acts only if the player is
                        // still listed, for example not when the list was cleared because the
                        // event stopped.
                        if (partecipantiEvento.get(evento).contains(leaver)) {
                            partecipantiEvento.get(evento).remove(leaver);
                            Logger.log(LogLevel.DEBUG, "Rimosso " + leaver.getName() + " dalla lista partecipanti per inattività totale: " + partecipantiEvento.get(evento).size());
                            String message = Objects.requireNonNull(QuanelinCommand.messagesFile.getString("exit-quanelin-message")).replace("%quanelin%", Objects.requireNonNull(QuanelinCommand.quanelinFile.getString("avamposts." + getAvampostoIdFromRegionId(evento) + ".displayname")));
                            leaver.sendMessage(Parser.parseKyori(message));
                            // Once the last participant has been removed, the event is ended
                            // through blockEvent.
                            if (partecipantiEvento.get(evento).size() == 0) {
                                QuanelinCommand.blockEvent(evento);
                            }
                        }
                    }
                }.runTaskLater(plugin, plugin.getConfig().getInt("ticks-for-leave"));
                // Stored under the event's region id so that a later onSetValue for that region
                // can cancel it.
                timerTasks.put(evento, timerTask);
            }
        }
        // Returning true lets the player leave freely.
        return true;
    }
}
