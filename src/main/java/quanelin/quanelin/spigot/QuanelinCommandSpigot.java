/*
 * Handles the plugin command and its tab completion on Spigot, and starts or stops quanelins by
 * spawning and removing MythicMobs mobs. A player's "admin start" first checks the active list by
 * region ID, then iniziaEvento applies the premium limit and the cooldown, and startEvent spawns
 * five mobs. startEvent then records their UUIDs under the region in listEntity, marks the region
 * active in KillMobEvent.eventiAttivi and stores the cooldown end time. blockEvent undoes that: it
 * removes surviving loaded mobs, clears the region's participants and drops its listEntity entry
 * and active flag. The static maps and configs are assigned from QuanelinCommand's fields when the
 * class loads, so the kill, death and quit listeners see the changes made here.
 */
package quanelin.quanelin.spigot;

import quanelin.quanelin.QuanelinFileManager;
import quanelin.quanelin.Checker;
import quanelin.quanelin.Main;
import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.paper.events.KillMobEvent;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.utility.Parser;
import quanelin.quanelin.worldguard.WGQuanelin;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Spigot command handler. Its static fields hold the same objects as QuanelinCommand's, and every
 * key is a region ID except cooldown, which uses the quanelin ID.
 */
public class QuanelinCommandSpigot implements CommandExecutor, TabCompleter {

    /**
     * Looked up once at class load; the static methods use it for the data folder, config, premium
     * check and scheduler.
     */
    static Main plugin = Main.getPlugin(Main.class);

    /**
     * Region ID to the UUIDs of the spawned mobs, boss first; KillMobEvent removes a UUID as each
     * mob dies, so after kills only survivors remain.
     */
    public static HashMap<String, ArrayList<UUID>> listEntity = QuanelinCommand.listEntity;

    /**
     * The reload branch loads into these same objects through options().configuration(), so the
     * references shared with QuanelinCommand keep pointing at current data.
     */
    public static YamlConfiguration messagesFile = QuanelinCommand.messagesFile;
    public static YamlConfiguration quanelinFile = QuanelinCommand.quanelinFile;

    /**
     * Quanelin ID mapped to the absolute time in epoch milliseconds when its cooldown ends, not to
     * a duration.
     */
    public static HashMap<String, Long> cooldown = QuanelinCommand.cooldown;
    /**
     * Used only by the console reload; the player reload builds its own instance.
     */
    QuanelinFileManager quanelinFileManager = new QuanelinFileManager();


    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender commandSender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Suggestions follow the argument position: first word, then the admin subcommand, then
        // the quanelin IDs from quanelin.yml.
        if (args.length == 1) {
            return List.of("admin", "help");
        }
        if (args.length == 2) {
            if (args[0].equals("admin")) {
                return List.of("reload", "start", "cooldown", "edit");
            }
        }
        // Only args[1] is checked, so quanelin IDs are offered after any first word followed by
        // start or cooldown.
        if (args.length == 3) {
            if (args[1].equals("start") || args[1].equals("cooldown")) {
                // getKeys(false) returns only the direct children, which are the quanelin IDs, not
                // their nested fields; with no avamposts section this falls through to the empty
                // list.
                ConfigurationSection section = quanelinFile.getConfigurationSection("avamposts");
                if (section != null) {
                    return new ArrayList<>(section.getKeys(false));
                }
            }
        }
        // An empty list rather than null, because Bukkit fills a null result with online player
        // names.
        return Collections.emptyList();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The console only knows reload and help; any other first word does nothing, and no
        // arguments prints the console help.
        if (sender instanceof ConsoleCommandSender) {
            if (args.length > 0) {
                switch (args[0]) {
                    case "reload":
                        quanelinFileManager.consoleReload();
                        break;

                    case "help":
                        for (String s : messagesFile.getStringList("console-help")) {
                            Logger.log(LogLevel.INFO, s);
                        }
                        break;
                }
            } else {
                for (String s : messagesFile.getStringList("console-help")) {
                    Logger.log(LogLevel.INFO, s);
                }
            }

        }
        // Players get the full menu; everything under admin needs the quanelin.admin permission.
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (args.length > 0) {
                switch (args[0]) {
                    case "help":
                        for (String s : messagesFile.getStringList("help")) {
                            player.sendMessage(Parser.parseKyoriSpigot(s));
                        }
                        break;
                    case "admin":
                        if (player.hasPermission("quanelin.admin")) {
                            if (args.length > 1) {
                                switch (args[1]) {
                                    case "reload":
                                        QuanelinFileManager quanelinFileManager = new QuanelinFileManager();
                                        try {
                                            // Messages and quanelin.yml are reloaded first, so the
                                            // check, the message checker and the success text
                                            // below all see the new contents. A failure tells the
                                            // player and then rethrows, so the error still reaches
                                            // the server.
                                            messagesFile.options().configuration().load(new File(plugin.getDataFolder() + "/", "messages.yml"));
                                            QuanelinCommandSpigot.quanelinFile.options().configuration().load(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
                                            quanelinFileManager.check();
                                            plugin.reloadConfig();
                                            plugin.saveConfig();
                                            Checker checker = new Checker();
                                            checker.checkerMessages();
                                            player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("reload-success")));
                                        } catch (IOException | InvalidConfigurationException e) {
                                            player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("reload-failure")));
                                            throw new RuntimeException(e);
                                        }
                                        break;
                                    case "start":
                                    case "inizia":
                                        if (args.length > 2) {
                                            String evento = args[2];
                                            // Active events are kept by region ID, as iniziaEvento
                                            // checks them.
                                            if (KillMobEvent.eventiAttivi.contains(quanelinFile.getString("avamposts." + evento + ".region"))) {
                                                player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("quanelin-already-started")));
                                                return true;
                                            }
                                            // The region ID is passed on so that active state
                                            // stays keyed by region, while the cooldown stays
                                            // keyed by the typed quanelin ID.
                                            iniziaEvento(evento, player, quanelinFile.getString("avamposts." + evento + ".region"));
                                        } else {
                                            player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("admin-start-help")));
                                        }
                                        break;

                                    case "cooldown":
                                        if (args.length > 2) {
                                            String evento = args[2];
                                            // Expired entries are never purged elsewhere, so a
                                            // cooldown that has already run out is still found
                                            // here and reported as removed.
                                            if (cooldown.containsKey(evento)) {
                                                cooldown.remove(evento);
                                                player.sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("cooldown-removed")).replace("%quanelin%", evento)));
                                            } else {
                                                player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("quanelin-not-in-cooldown")));
                                            }
                                        } else {
                                            player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("admin-cooldown-help")));
                                        }
                                        break;

                                    // Four aliases all open the same editor inventory.
                                    case "edit":
                                    case "config":
                                    case "configurazione":
                                    case "editor":
                                        openConfigGUI(player);
                                        break;

                                    // An unknown admin subcommand falls back to the player help
                                    // list.
                                    default:
                                        for (String s : messagesFile.getStringList("help")) {
                                            player.sendMessage(Parser.parseKyoriSpigot(s));
                                        }
                                }
                            } else {
                                for (String s : messagesFile.getStringList("help")) {
                                    player.sendMessage(Parser.parseKyoriSpigot(s));
                                }
                            }
                        } else {
                            player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("no-permission")));
                        }
                        break;
                }
            } else {
                // A player with no arguments gets only the usage line.
                player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("quanelin-usage")));
            }

        }
        // Always true, so Bukkit never prints the command's usage string from plugin.yml.
        return true;
    }


    /**
     * Starts an quanelin unless it is already active or still in cooldown. Without premium,
     * nothing starts once quanelin.yml defines more than one quanelin, whichever one is requested.
     */
    public static void iniziaEvento(String idEvento, Player player, String regionID) {
        if (!plugin.isPremiumVersion()) {
            if (quanelinFile.getConfigurationSection("avamposts").getKeys(false).size() > 1) {
                player.sendMessage(Parser.parseKyoriSpigot(messagesFile.getString("need-premium-version")));
                Logger.log(LogLevel.ERROR, messagesFile.getString("need-premium-version"));
                return;
            }
        }
        // Controllo se l'evento non è attualmente attivo

        if (!KillMobEvent.eventiAttivi.contains(regionID)) {
            // Controllo se l'evento è in cooldown
            Logger.log(LogLevel.DEBUG, String.valueOf(cooldown.containsKey(idEvento)));
            // The stored value is an end time, so the remaining seconds are derived. For example,
            // an end at now + 90_500 ms gives 90 s left. An end at now + 999 ms gives 0 after
            // integer division, so the start goes ahead up to just under a second early.
            if (cooldown.containsKey(idEvento)) {
                // Calcolo il tempo rimanente prima del termine del cooldown
                long timeleft = (cooldown.get(idEvento) - System.currentTimeMillis()) / 1000;

                // Controllo se il cooldown è scaduto
                if (timeleft <= 0) {
                    // Il cooldown è scaduto, quindi posso avviare l'evento
                    Logger.log(LogLevel.DEBUG, "Quanelin: " + idEvento + " its not in cooldown");
                    // The new cooldown written in startEvent overwrites the expired entry.
                    startEvent(idEvento, regionID);
                } else {
                    // Il cooldown non è scaduto, informo il giocatore sul tempo rimanente e log l'informazione.
                    player.sendMessage(Parser.parseKyoriSpigot(Objects.requireNonNull(messagesFile.getString("quanelin-cooldown")).replace("%timeleft%", String.valueOf(timeleft))));
                    Logger.log(LogLevel.DEBUG, " Quanelin " + idEvento + " its in cooldown for " + timeleft + " seconds");
                }
            } else {
                // Non c'è nessun cooldown, quindi posso avviare l'evento.
                Logger.log(LogLevel.DEBUG, "Quanelin " + idEvento + " its not in cooldown");
                // A quanelin that has never run, or whose cooldown an admin removed, starts at
                // once.
                startEvent(idEvento, regionID);
            }
        }
    }

    /**
     * Spawns the boss and four mobs from quanelin.yml and registers them under the region. If any
     * mob ID fails to resolve, nothing spawns and the event is not marked active.
     */
    private static void startEvent(String idEvento, String regionID) {
        // Each ID from quanelin.yml is resolved through the MythicMobs manager; an unknown ID
        // becomes null through orElse.
        MythicMob miniBoss = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".boss.id")).orElse(null);
        MythicMob mob1 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob1.id")).orElse(null);
        MythicMob mob2 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob2.id")).orElse(null);
        MythicMob mob3 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob3.id")).orElse(null);
        MythicMob mob4 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob4.id")).orElse(null);

        // All five must resolve, so a single bad ID spawns nothing and leaves the region inactive
        // with no cooldown.
        if (mob1 != null && mob2 != null && mob3 != null && mob4 != null && miniBoss != null) {
            // Location and level come from the same quanelin.yml section as the ID; a missing
            // level reads as 0 under Bukkit's getInt default.
            ActiveMob activeBoss = miniBoss.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts." + idEvento + ".boss.location")), quanelinFile.getInt("avamposts." + idEvento + ".boss.level"));
            ActiveMob activeMob1 = mob1.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts." + idEvento + ".mobs.mob1.location")), quanelinFile.getInt("avamposts." + idEvento + ".mobs.mob1.level"));
            ActiveMob activeMob2 = mob2.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts." + idEvento + ".mobs.mob2.location")), quanelinFile.getInt("avamposts." + idEvento + ".mobs.mob2.level"));
            ActiveMob activeMob3 = mob3.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts." + idEvento + ".mobs.mob3.location")), quanelinFile.getInt("avamposts." + idEvento + ".mobs.mob3.level"));
            ActiveMob activeMob4 = mob4.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts." + idEvento + ".mobs.mob4.location")), quanelinFile.getInt("avamposts." + idEvento + ".mobs.mob4.level"));

            // The order is boss then mob1 to mob4, and it is kept in listEntity.
            ArrayList<ActiveMob> entitaAttive = new ArrayList<>(Arrays.asList(activeBoss, activeMob1, activeMob2, activeMob3, activeMob4));
            ArrayList<UUID> entitaEvento = new ArrayList<>();

            // Five UUIDs are registered, which matches the five kills KillMobEvent counts before
            // it completes a quanelin.
            for (int i = 0; i < 5; i++) {
                UUID entityUUID = entitaAttive.get(i).getEntity().getUniqueId();
                entitaEvento.add(entityUUID);
            }

            // put replaces any list left from an earlier run of the same region.
            listEntity.put(regionID, entitaEvento);
            KillMobEvent.eventiAttivi.add(regionID);
            // cooldown-conquer is read in seconds. For example, 600 becomes 600_000 ms, so the end
            // time is now + 600_000. The cooldown therefore starts at spawn, not at completion.
            long tempoCooldown = plugin.getConfig().getLong("cooldown-conquer") * 1000L;
            cooldown.put(idEvento, System.currentTimeMillis() + tempoCooldown);
            Logger.log(LogLevel.DEBUG, entitaEvento.toString());
        } else {
            // Printing the resolved objects shows which entries came back null.
            Logger.log(LogLevel.ERROR, "One of this mobs doesn't exist check it: " + miniBoss + " mob: " + mob1 + " mob2: " + mob2 + " mob3: " + mob3 + " mob4: " + mob4);
        }
    }

    /**
     * Takes a region ID. It removes any spawned mobs still loaded,
     * clears participants and deactivates the region. It does not reset scoreEvent or the
     * cooldown.
     */
    public static void blockEvent(String regionID) {
        // Verifica se l'evento è attivo
        if (KillMobEvent.eventiAttivi.contains(regionID)) {
            // Recupera gli UUID delle entità coinvolte nell'evento
            for (int i = 0; i < listEntity.get(regionID).size(); i++) {
                // The list is read again on every pass, and it holds only UUIDs that KillMobEvent
                // has not yet removed.
                UUID entityUUID = listEntity.get(regionID).get(i);
                // Bukkit.getEntity gives null for a mob that is unloaded or already gone, so such
                // mobs are skipped rather than removed.
                Entity entity = Bukkit.getEntity(entityUUID);

                // Se l'entità esiste, rimuovila dal mondo
                if (entity != null) {
                    entity.remove();
                }
            }

            // Rimuovi i partecipanti, lista dell'evento e segna l'evento come terminato
            WGQuanelin.partecipantiEvento.get(regionID).clear();
            // The entry is dropped only after the loop, because the loop reads it on every pass.
            listEntity.remove(regionID);
            // Once the region is off the active list, a later start for it is no longer refused as
            // already running.
            KillMobEvent.eventiAttivi.remove(regionID);

            // Log dell'evento
            Logger.log(LogLevel.INFO, "Quanelin region: " + regionID + " has been blocked & finished.");
        }
    }

    /**
     * Builds a one-row editor inventory with a create pane and a modify pane.
     */
    public static void openConfigGUI(Player player) {
        // The inventory is built and opened in a task scheduled on the server's main thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // A null holder and a size of 9 give a single-row inventory that no block or entity
            // owns.
            Inventory invConfig = Bukkit.createInventory(null, 9, Parser.parseKyoriSpigot(messagesFile.getString("config-gui-title")));

            ItemStack createEvent = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
            ItemStack modifyEvent = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);

            ItemMeta createEventMeta = createEvent.getItemMeta();
            ItemMeta modifyEventMeta = modifyEvent.getItemMeta();

            createEventMeta.setDisplayName(Parser.parseKyoriSpigot(messagesFile.getString("config-gui-create-event-item")));
            modifyEventMeta.setDisplayName(Parser.parseKyoriSpigot(messagesFile.getString("config-gui-modify-event-item")));

            createEvent.setItemMeta(createEventMeta);
            modifyEvent.setItemMeta(modifyEventMeta);

            // Only slots 0 and 1 are filled; the other seven stay empty.
            invConfig.setItem(0, createEvent);
            invConfig.setItem(1, modifyEvent);

            player.openInventory(invConfig);
        });

    }


}
