package quanelin.quanelin.paper;

import quanelin.quanelin.QuanelinFileManager;
import quanelin.quanelin.Checker;
import quanelin.quanelin.Main;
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
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Gestisce il comando /quanelin per Quanelin
 */
public class QuanelinCommand extends Command {
    static Main plugin = Main.getPlugin(Main.class);
    /**
     * This map is keyed by region id and holds the UUIDs of the five mobs spawned for that
     * region's active event.
     */
    public static HashMap<String, ArrayList<UUID>> listEntity = new HashMap<>(); // Mappa che contiene la lista delle entità vive di un evento attivo
    /**
     * This file is loaded once when the class is initialised; the admin reload refreshes the same
     * instance in place.
     */
    public static YamlConfiguration messagesFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));// Prendere il messagesFile.yml all'avvio del plugin
    public static YamlConfiguration quanelinFile = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "quanelin.yml"));// Prendere il quanelinFile.yml all'avvio del plugin
    /**
     * This map goes from event id to expiry time in epoch milliseconds. It lives only in memory,
     * so cooldowns are lost on restart.
     */
    public static HashMap<String, Long> cooldown = new HashMap<>(); // Mappa che contiene i cooldown di tutti gli quanelin
    QuanelinFileManager quanelinFileManager = new QuanelinFileManager();


    public QuanelinCommand(@NotNull String name) {
        super(name);

        setAliases(List.of("avamposto","quanelin"));
    }

    @Override
    public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String label, String[] args) {
        // Completions are not filtered by what has already been typed or by permission.
        if (args.length == 1) {
            return List.of("admin", "help");
        } else if (args.length == 2 && args[0].equals("admin")) {
            return List.of("reload", "start", "cooldown", "edit");
        } else if(args.length == 3 && (args[1].equals("start") || args[1].equals("cooldown"))){
            ConfigurationSection section = quanelinFile.getConfigurationSection("avamposts");
            if (section != null) {
                return new ArrayList<>(section.getKeys(false));
            }
        }
        return Collections.emptyList();
    }


    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {

        // Controlla se il mittente è una ConsoleCommandSender
        if (sender instanceof ConsoleCommandSender) {
            // The console only handles reload and help; the admin subcommands are reachable only
            // by players.
            if (args.length > 0) {
                switch (args[0]) {
                    case "reload":
                        quanelinFileManager.consoleReload();
                        break;
                    case "help":
                        for (String s : messagesFile.getStringList("console-help")) {
                            Logger.log(LogLevel.INFO,s);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                for (String s : messagesFile.getStringList("console-help")) {
                    Logger.log(LogLevel.INFO,s);
                }
            }
        }

        // Controlla se il mittente è un Player
        if (sender instanceof Player player) {
            if (args.length > 0) {
                switch (args[0]) {
                    case "help":
                        for (String s : messagesFile.getStringList("help")) {
                            player.sendMessage(Parser.parseKyori(s));
                        }
                        break;
                    case "admin":
                        if (player.hasPermission("quanelin.admin")) {
                            if (args.length > 1) {
                                switch (args[1]) {
                                    case "reload":
                                        // A fresh manager is created for the player reload,
                                        // shadowing the field used by the console reload path.
                                        QuanelinFileManager quanelinFileManager = new QuanelinFileManager();
                                        try {
                                            // The existing YamlConfiguration objects are reloaded
                                            // in place rather than replaced, so every static
                                            // reference to messagesFile and quanelinFile sees the
                                            // new contents.
                                            messagesFile.options().configuration().load(new File(plugin.getDataFolder()+"/", "messages.yml"));
                                            quanelinFile.options().configuration().load(new File(plugin.getDataFolder()+"/", "quanelin.yml"));
                                            quanelinFileManager.check();
                                            plugin.reloadConfig();
                                            plugin.saveConfig();
                                            Checker checker = new Checker();
                                            checker.checkerMessages();

                                            player.sendMessage(Parser.parseKyori(messagesFile.getString("reload-success")));
                                        } catch (IOException | InvalidConfigurationException e) {
                                            player.sendMessage(Parser.parseKyori(messagesFile.getString("reload-failure")));
                                            // The failure message is sent before rethrowing, so
                                            // the player is told even though the command then
                                            // fails with an exception.
                                            throw new RuntimeException(e);
                                        }

                                        break;
                                    case "start":
                                    // "inizia" is an alias for "start"; the same pattern of
                                    // alternate labels applies to cooldown and edit.
                                    case "inizia":
                                        if (args.length > 2) {
                                            String evento = args[2];
                                            // Events are marked active by region id, so the
                                            // outpost's region is the one looked for.
                                            if(KillMobEvent.eventiAttivi.contains(quanelinFile.getString("avamposts."+evento+".region"))){
                                                player.sendMessage(Parser.parseKyori(messagesFile.getString("quanelin-already-started")));
                                                return true;
                                            }
                                            // The region is read from the config; if the event id
                                            // is unknown, regionID is null and iniziaEvento
                                            // proceeds with a null region.
                                            iniziaEvento(evento, player,quanelinFile.getString("avamposts."+evento+".region"));
                                            break;
                                        } else{
                                            player.sendMessage(Parser.parseKyori(messagesFile.getString("admin-start-help")));
                                        }
                                        break;
                                    case "cooldown":
                                        if (args.length > 2) {
                                            String evento = args[2];

                                            // Removing the entry makes iniziaEvento treat the
                                            // event as never started, so it can run immediately.
                                            if (cooldown.containsKey(evento)){
                                                cooldown.remove(evento);
                                                player.sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("cooldown-removed")).replace("%quanelin%", evento)));
                                            } else{
                                                player.sendMessage(Parser.parseKyori(messagesFile.getString("quanelin-not-in-cooldown")));
                                            }

                                            break;
                                        } else{
                                            player.sendMessage(Parser.parseKyori(messagesFile.getString("admin-cooldown-help")));
                                        }
                                        break;
                                    case "edit":
                                    case "config":
                                    case "configurazione":
                                    case "editor":
                                        openConfigGUI(player);
                                        break;
                                    default:
                                        for (String s : messagesFile.getStringList("help")) {
                                            player.sendMessage(Parser.parseKyori(s));
                                        }
                                        break;
                                }
                            } else {
                                for (String s : messagesFile.getStringList("help")) {
                                    player.sendMessage(Parser.parseKyori(s));
                                }
                            }
                        } else {
                            player.sendMessage(Parser.parseKyori(messagesFile.getString("no-permission")));
                        }

                        break;
                    // Unknown first arguments are silently ignored; only a missing argument shows
                    // the usage message.
                    default:
                        break;
                }
            } else {
                player.sendMessage(Parser.parseKyori(messagesFile.getString("quanelin-usage")));
            }

        }


        // This always returns true, so Bukkit never prints the command's own usage text.
        return true;
    }

    /**
     * Attiva un evento nella regione.
     *
     * @param idEvento L'identificatore dell'evento che si sta avviando.
     * @param player Il giocatore da cui parte il comando.
     * @param regionID L'identificatore della regione in cui si svolgerà l'evento.
     *
     * Se la regione non ha già un evento attivo e l'evento non è in cooldown, avvisa il giocatore e avvia l'evento.
     * Senza la versione premium è consentito un solo quanelin configurato.
     */
    public static void iniziaEvento(String idEvento, Player player, String regionID) {//Funzione che attiva l'quanelin nella regione passata
        // This counts every configured quanelin, not only the one being started, so without
        // premium any start fails as soon as a second entry exists. It throws if the "avamposts"
        // section is missing.
        if(!plugin.isPremiumVersion() && quanelinFile.getConfigurationSection("avamposts").getKeys(false).size() > 1) {//Controlla se il plugin è la versione premium
            player.sendMessage(Parser.parseKyori(messagesFile.getString("need-premium-version")));//Messaggio riservato alla versione premium
            Logger.log(LogLevel.ERROR,messagesFile.getString("need-premium-version"));
            return;
        }
        // The already-active check uses the region id. If the region is busy, the method returns
        // with no message to the player.
        if (!KillMobEvent.eventiAttivi.contains(regionID)) {//si controlla che nella regione non ci sia già un evento attivo
            Logger.log(LogLevel.DEBUG, String.valueOf(cooldown.containsKey(idEvento)));
            if (cooldown.containsKey(idEvento)) {//se è presente nella mappa del cooldown
                //prendo il tempo rimasto in secondi dell'evento
                long timeleft = ((cooldown.get(idEvento) - System.currentTimeMillis()) / 1000L);

                if (timeleft <= 0) {//controllo se il tempo rimasto è 0 se lo è vuol dire che l'evento non è in cooldown
                    Logger.log(LogLevel.DEBUG,"Quanelin: "+idEvento+" its not in cooldown");
                    // requireNonNull makes a missing displayname or message throw before
                    // startEvent runs, so the event is not started and no cooldown is set.
                    player.sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("enter-quanelin-message")).replace("%quanelin%",Objects.requireNonNull(quanelinFile.getString("avamposts." + idEvento + ".displayname")))));
                    startEvent(idEvento,regionID);
                } else {//altrimenti vuol dire che l'evento è in cooldown
                    player.sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("quanelin-cooldown")).replace("%timeleft%", String.valueOf(timeleft))));
                    Logger.log(LogLevel.DEBUG," Quanelin " + idEvento + " its in cooldown for " + timeleft + " seconds");
                }
            } else {//altrimenti l'evento non è mai stato avviato e quindi non è in cooldown
                Logger.log(LogLevel.DEBUG,"Quanelin "+idEvento+" its not in cooldown");

                player.sendMessage(Parser.parseKyori(Objects.requireNonNull(messagesFile.getString("enter-quanelin-message")).replace("%quanelin%",Objects.requireNonNull(quanelinFile.getString("avamposts." + idEvento + ".displayname")))));
                startEvent(idEvento,regionID);
            }
        }
    }

    /**
     * Nothing is spawned unless all five mob ids resolve, so an event never starts with a partial
     * set; the error log lists which lookups came back null.
     */
    private static void startEvent(String idEvento, String regionID) {
        MythicMob miniBoss = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".boss.id")).orElse(null);
        MythicMob mob1 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob1.id")).orElse(null);
        MythicMob mob2 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob2.id")).orElse(null);
        MythicMob mob3 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob3.id")).orElse(null);
        MythicMob mob4 = MythicBukkit.inst().getMobManager().getMythicMob(quanelinFile.getString("avamposts." + idEvento + ".mobs.mob4.id")).orElse(null);

        if (mob1 != null && mob2 != null && mob3 != null && mob4 != null && miniBoss != null) {
            ActiveMob activeBoss = miniBoss.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts."+idEvento+".boss.location")), quanelinFile.getInt("avamposts."+idEvento+".boss.level"));
            ActiveMob activeMob1 = mob1.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts."+idEvento+".mobs.mob1.location")), quanelinFile.getInt("avamposts."+idEvento+".mobs.mob1.level"));
            ActiveMob activeMob2 = mob2.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts."+idEvento+".mobs.mob2.location")), quanelinFile.getInt("avamposts."+idEvento+".mobs.mob2.level"));
            ActiveMob activeMob3 = mob3.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts."+idEvento+".mobs.mob3.location")), quanelinFile.getInt("avamposts."+idEvento+".mobs.mob3.level"));
            ActiveMob activeMob4 = mob4.spawn(BukkitAdapter.adapt(quanelinFile.getLocation("avamposts."+idEvento+".mobs.mob4.location")), quanelinFile.getInt("avamposts."+idEvento+".mobs.mob4.level"));

            // Aggiungi le entità alla lista attiva
            ArrayList<ActiveMob> entitaAttive = new ArrayList<>(Arrays.asList(activeBoss, activeMob1, activeMob2, activeMob3, activeMob4));
            ArrayList<UUID> entitaEvento = new ArrayList<>();

            // Estrarre l'UUID per ciascun ActiveMob
            for (int i = 0; i < 5; i++) {
                UUID entityUUID = entitaAttive.get(i).getEntity().getUniqueId(); // Ottieni l'UUID dall'Entity
                entitaEvento.add(entityUUID); // Aggiungi l'UUID alla lista dell'evento
            }

            // listEntity and eventiAttivi are keyed by region id, while cooldown is keyed by event
            // id; blockEvent must be given the region id to find the spawned mobs.
            listEntity.put(regionID, entitaEvento); //Inserisci la lista delle UUID delle entità attive

            // aggiungi l'evento alla lista degli eventi attivi
            KillMobEvent.eventiAttivi.add(regionID);
            //durata del cooldown dalla configurazione, convertita in millisecondi
            long tempoCooldown = plugin.getConfig().getLong("cooldown-conquer");
            // The config value is read as seconds; a missing key yields 0, so the event can be
            // started again at once.
            tempoCooldown = tempoCooldown * 1000L;




            // Inserisci i dati nel cooldown
            cooldown.put(idEvento, (System.currentTimeMillis() + tempoCooldown));

            Logger.log(LogLevel.DEBUG, entitaEvento.toString());
        } else {
            Logger.log(LogLevel.ERROR,"One of this mobs doesn't exist check it: " + miniBoss + " mob: " + mob1 +" mob2: " +mob2+" mob3: "+mob3+" mob4: "+mob4);
        }
    }

    /**
     * Expects the region id, because listEntity and eventiAttivi are keyed by region. Mobs that are
     * already dead or unloaded return null from Bukkit.getEntity and are skipped.
     */
    public static void blockEvent(String regionID) {
        if (KillMobEvent.eventiAttivi.contains(regionID)) {

            for (int i = 0; i < listEntity.get(regionID).size(); i++) {
                UUID entityUUID = listEntity.get(regionID).get(i); // Ottieni l'UUID dell'entità
                Entity entity = Bukkit.getEntity(entityUUID); // Recupera l'entità dal server

                if (entity != null) {
                    entity.remove(); // Rimuovi l'entità dalla scena
                }
            }

            // This throws if no participant list was ever registered for this region, and then the
            // entity map and active set are left unchanged.
            WGQuanelin.partecipantiEvento.get(regionID).clear();
            listEntity.remove(regionID);

            KillMobEvent.eventiAttivi.remove(regionID);
            Logger.log(LogLevel.INFO,"Quanelin region: " + regionID + " has been blocked & finished."); // Messaggio di avviso per la console
        }




    }

    /**
     * Apre l'inventario di configurazione.
     */
    public static void openConfigGUI(Player player) {
        // The inventory is built and opened on the next main-thread tick, so this method is safe
        // to call off the main thread; the player may have logged off by then.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Crea l'inventario
            Inventory invConfig = Bukkit.createInventory(null, 9, Parser.parseKyori(messagesFile.getString("config-gui-title")));

            // Crea gli oggetti da mettere nell'inventario
            ItemStack createEvent = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
            ItemStack modifyEvent = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);

            // Ottieni i metadati dell'oggetto
            ItemMeta createEventMeta = createEvent.getItemMeta();
            ItemMeta modifyEventMeta = modifyEvent.getItemMeta();

            // Imposta il nome dell'oggetto
            createEventMeta.displayName(Parser.parseKyori(messagesFile.getString("config-gui-create-event-item")));
            modifyEventMeta.displayName(Parser.parseKyori(messagesFile.getString("config-gui-modify-event-item")));

            // Imposta i metadati dell'oggetto
            createEvent.setItemMeta(createEventMeta);
            modifyEvent.setItemMeta(modifyEventMeta);

            // Aggiungi l'oggetto all'inventario
            invConfig.setItem(0, createEvent);
            invConfig.setItem(1, modifyEvent);
            // Apri l'inventario
            player.openInventory(invConfig);
        });
    }
}
