package quanelin.quanelin.paper.events;

import quanelin.quanelin.QuanelinFileManager;
import quanelin.quanelin.Main;
import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import static quanelin.quanelin.utility.Parser.parseKyori;
import static quanelin.quanelin.utility.Parser.parseKyoriString;

public class ConfigGUIEvents implements Listener {

    Main plugin = Main.getPlugin(Main.class);


    //region Variables

    /**
     * The chat edit each admin armed, by player: whatToEdit, action and quanelinID as they stood
     * when the admin clicked, so a reply answers only that admin's own edit.
     */
    private final Map<UUID, String[]> pendingEdits = new ConcurrentHashMap<>();

    /**
     * This variable is used to check what the player is editing.
     */
    private String whatToEdit = "";

    /**
     * This variable is used to check what action the player is doing.
     */
    private String action = "";

    /**
     * This variable is used to check what quanelin the player is editing.
     * */
    private String quanelinID = "";

    /**
     * This variable is used to get the quanelin file manager.
     * */
    QuanelinFileManager avampostfilemanager = new QuanelinFileManager();

    //endregion

    //region config-gui
    @EventHandler
    public void onClickMainConfigGUI(InventoryClickEvent event) {
        // Each GUI is recognised only by comparing the view title with the configured message, so
        // two titles in the messages file that parse to the same component would send clicks to
        // more than one handler.
        if (event.getView().title().equals(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-title")))) {
            // The display name has to be present as well, because the buttons are told apart only
            // by their parsed display names rather than by persistent data.
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null && event.getCurrentItem().getItemMeta().displayName() != null) {
                if (Objects.equals(event.getCurrentItem().getItemMeta().displayName(), parseKyori(QuanelinCommand.messagesFile.getString("config-gui-create-event-item")))) {
                    whatToEdit = "create";
                    pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                    event.getView().getPlayer().sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-insert-name-quanelin")));

                    // The view is closed so that the admin's next chat message becomes the new
                    // quanelin's name, which chatListener picks up in its "create" branch.
                    event.getView().close();
                }
                if (Objects.equals(event.getCurrentItem().getItemMeta().displayName(), parseKyori(QuanelinCommand.messagesFile.getString("config-gui-modify-event-item")))) {
                    openConfigQuanelinListGUI((Player) event.getView().getPlayer());
                }
            }
            // Every click in this view is cancelled, including clicks on empty slots, so no item
            // can be taken out of the menu.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickQuanelinListConfigGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-list-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null) {
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");

                // A left click opens the modify menu and a right click the delete confirmation,
                // each only when the item carries an quanelinID tag.
                if (event.getClick().isLeftClick()) {
                    if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(quanelinIDKey, PersistentDataType.STRING)) {
                        openConfigQuanelinModifyGUI((Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING));
                    }

                } else if (event.getClick().isRightClick() && event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(quanelinIDKey, PersistentDataType.STRING)) {

                    openConfirmDeleteQuanelinGUI((Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING));
                }
            }
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickQuanelinModifyConfigGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null) {
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");


                String azione = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                // The quanelinID field is overwritten on every click in this view, even when the
                // clicked item has no tag, so it always reflects the last item clicked; the
                // setters further down read it when saving.
                this.quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);

                if (plugin.getConfig().getBoolean("debug")) {
                    event.getView().getPlayer().sendMessage(parseKyori("<#27D0FB>Action: " + azione));
                    event.getView().getPlayer().sendMessage(parseKyori("<#27D0FB>QuanelinID: " + quanelinID));
                }

                if (azione != null) {
                    switch (azione) {
                        // These four keys take one line of chat text, which setQuanelinStringValue
                        // stores at "avamposts.<id>.<action>".
                        case "displayname", "description", "region", "world" -> {
                            whatToEdit = "takeActionString";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        // Rewards are also gathered from chat, but each message is appended to the
                        // list instead of replacing it.
                        case "rewards" -> {
                            whatToEdit = "takeActionStringList";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        // The mobs menu opens straight away; nothing is typed in chat for this
                        // button.
                        case "mobs" -> openMobsGUI((Player) event.getView().getPlayer(), quanelinID);
                        case "requirements" -> {
                            // The warning is sent before the requirements menu is opened, so the
                            // admin sees it above the menu.
                            event.getView().getPlayer().sendMessage(parseKyori("<red>Requirements section its on developement!"));
                            openRequirementsGUI((Player) event.getView().getPlayer(), quanelinID);
                        }
                    }
                }
            }
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickMobsGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-mobs-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null) {
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                String azione = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                this.quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);

                if (azione != null) {
                    switch (azione) {
                        // The action string doubles as the config path below "avamposts.<id>", so
                        // "mobs.mob1.id" is saved at "avamposts.<id>.mobs.mob1.id".
                        case "boss.id", "mobs.mob1.id", "mobs.mob2.id", "mobs.mob3.id", "mobs.mob4.id" -> {
                            whatToEdit = "takeActionString";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        case "boss.level", "mobs.mob1.level", "mobs.mob2.level", "mobs.mob3.level", "mobs.mob4.level" -> {
                            whatToEdit = "takeActionInt";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        // A location is saved right away by the file manager, without going
                        // through chat, so the editor is not armed and the view stays open.
                        case "boss.location", "mobs.mob1.location", "mobs.mob2.location", "mobs.mob3.location", "mobs.mob4.location" -> {
                            action = azione;
                            avampostfilemanager.setQuanelinLocationValue((Player) event.getView().getPlayer(), this.quanelinID, this.action);
                        }
                    }
                }
            }
            event.setCancelled(true);
        }
    }

    /**
     * Open the mobs GUI
     * @param player The player that opened the GUI
     * @param quanelinID The ID of the quanelin
     * */
    private void openMobsGUI(Player player, String quanelinID) {
        // The 27 slots hold the fifteen buttons added below, three per creature: boss plus mob1 to
        // mob4.
        Inventory mobsGUI = Bukkit.createInventory(null, 27, parseKyori(QuanelinCommand.messagesFile.getString("config-gui-mobs-title")));

        // addItem places the buttons in the first free slots one after another, so the order of
        // the arguments is the order in the menu, slot 0 to 14.
        mobsGUI.addItem(
                createItem(Material.WITHER_SKELETON_SKULL, quanelinID, "boss.id", "<#5456DE>Boss MythicMobs ID"),
                createItem(Material.COMPASS, quanelinID, "boss.location", "<#5456DE>Boss location"),
                createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "boss.level", "<#5456DE>Boss MythicMobs level"),

                createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob1.id", "<#5456DE>Mob1 MythicMobs ID"),
                createItem(Material.COMPASS, quanelinID, "mobs.mob1.location", "<#5456DE>Mob1 location"),
                createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob1.level", "<#5456DE>Mob1 MythicMobs level"),

                createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob2.id", "<#5456DE>Mob2 MythicMobs ID"),
                createItem(Material.COMPASS, quanelinID, "mobs.mob2.location", "<#5456DE>Mob2 location"),
                createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob2.level", "<#5456DE>Mob2 MythicMobs level"),

                createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob3.id", "<#5456DE>Mob3 MythicMobs ID"),
                createItem(Material.COMPASS, quanelinID, "mobs.mob3.location", "<#5456DE>Mob3 location"),
                createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob3.level", "<#5456DE>Mob3 MythicMobs level"),

                createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob4.id", "<#5456DE>Mob4 MythicMobs ID"),
                createItem(Material.COMPASS, quanelinID, "mobs.mob4.location", "<#5456DE>Mob4 location"),
                createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob4.level", "<#5456DE>Mob4 MythicMobs level")
        );


        player.openInventory(mobsGUI);
    }

    public void openConfigQuanelinModifyGUI(Player player, String quanelinID) {
        Inventory quanelinModifyGUI = Bukkit.createInventory(null, 27, parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-title")));

        // Seven buttons fill slots 0 to 6 in order; each one's action tag must match a case in
        // onClickQuanelinModifyConfigGUI, or clicking it does nothing.
        quanelinModifyGUI.addItem(
                createItem(Material.NAME_TAG, quanelinID, "displayname", "<#5456DE>Displayname"),
                createItem(Material.PAPER, quanelinID, "description", "<#5456DE>Description"),
                createItem(Material.WOODEN_AXE, quanelinID, "region", "<#5456DE>Region"),
                createItem(Material.BEDROCK, quanelinID, "world", "<#5456DE>World"),
                createItem(Material.DIAMOND, quanelinID, "rewards", "<#5456DE>Rewards"),
                createItem(Material.WITHER_SPAWN_EGG, quanelinID, "mobs", "<#5456DE>Mobs"),
                createItem(Material.BARRIER, quanelinID, "requirements", "<#5456DE>Requirements")
        );


        player.openInventory(quanelinModifyGUI);
    }

    /**
     * Crea un item per la gui di modifica di un quanelin
     * @param material Il materiale dell'item
     * @param quanelinID L'id dell'quanelin
     * @param action L'azione da eseguire
     * @param displayname Il nome dell'item
     * @return L'item creato
     * */
    private ItemStack createItem(Material material, String quanelinID, String action, String displayname) {
        ItemStack quanelinNameItem = new ItemStack(material);
        ItemMeta quanelinNameItemMeta = quanelinNameItem.getItemMeta();
        PersistentDataContainer container = quanelinNameItemMeta.getPersistentDataContainer();
        NamespacedKey actionKey = new NamespacedKey(plugin, "action");
        NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");

        // Both tags are written on every item; the click handlers read them back to find out which
        // quanelin and which field the button stands for.
        container.set(quanelinIDKey, PersistentDataType.STRING, quanelinID);
        container.set(actionKey, PersistentDataType.STRING, action);

        switch (action) {
            case "displayname", "description", "region", "world", "boss.id", "boss.level", "mobs.mob1.id", "mobs.mob2.id", "mobs.mob3.id", "mobs.mob4.id", "mobs.mob1.level", "mobs.mob2.level", "mobs.mob3.level", "mobs.mob4.level", "requirements.requirements-to-join.permission" -> {
                // Plain text fields count as filled only when the stored value is neither null nor
                // the empty string that createQuanelin writes as a placeholder.
                if (!Objects.equals(QuanelinCommand.quanelinFile.getString("avamposts." + quanelinID + "." + action), "") && QuanelinCommand.quanelinFile.getString("avamposts." + quanelinID + "." + action) != null) {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-inserted")));
                    quanelinNameItemMeta.lore(parseKyori(Arrays.asList(displayname, "<#5D6FFF>" + QuanelinCommand.quanelinFile.getString("avamposts." + quanelinID + "." + action))));
                } else {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-empty")));
                    quanelinNameItemMeta.lore(parseKyori(Collections.singletonList(displayname)));
                }
            }
            case "rewards" -> {
                List<String> rewardCommands = QuanelinCommand.quanelinFile.getStringList("avamposts." + quanelinID + "." + action);
                // The rewards list counts as filled once it has at least one entry; its lore is
                // the button label followed by every stored reward, one per line.
                if (rewardCommands.size() != 0) {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-inserted")));

                    ArrayList<String> rewards = new ArrayList<>();
                    rewards.add(displayname);
                    rewards.addAll(QuanelinCommand.quanelinFile.getStringList("avamposts." + quanelinID + "." + action));
                    quanelinNameItemMeta.lore(parseKyori(rewards));
                } else {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-empty")));
                    quanelinNameItemMeta.lore(parseKyori(Collections.singletonList(displayname)));
                }
            }
            case "boss.location", "mobs.mob1.location", "mobs.mob2.location", "mobs.mob3.location", "mobs.mob4.location" -> {
                // This check is made on getString, yet the lore is built from getLocation on the
                // same path, so the "inserted" branch expects a serialized Location to be stored
                // there.
                if (QuanelinCommand.quanelinFile.getString("avamposts." + quanelinID + "." + action) != null) {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-inserted")));
                    Location location = QuanelinCommand.quanelinFile.getLocation("avamposts." + quanelinID + "." + action);
                    assert location != null;
                    // Coordinates are shown as block values, so a location at x 12.7 appears as
                    // "X: 12".
                    quanelinNameItemMeta.lore(parseKyori(Arrays.asList(displayname, "<green>X: " + location.getBlockX(), "<green>Y: " + location.getBlockY(), "<green>Z: " + location.getBlockZ(), "<green>World: " + location.getWorld().getName())));
                } else {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-empty")));
                    quanelinNameItemMeta.lore(parseKyori(Collections.singletonList(displayname)));
                }
            }
            case "requirements.requirements-to-join.enabled" -> {
                // A missing value reads as false, so an quanelin with no requirements section
                // shows as disabled.
                if (QuanelinCommand.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action)) {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-enabled")));
                    quanelinNameItemMeta.lore(parseKyori(Arrays.asList(displayname, "<#A8FF5D>" + QuanelinCommand.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action))));
                } else {
                    quanelinNameItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-modify-disabled")));
                    quanelinNameItemMeta.lore(parseKyori(Arrays.asList(displayname, "<#A8FF5D>" + QuanelinCommand.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action))));
                }

            }
            // Menu buttons only open a sub-menu, so they carry fixed labels instead of stored
            // values.
            case "mobs" -> {
                quanelinNameItemMeta.displayName(parseKyori("<#27D0FB>Mobs menu"));
                quanelinNameItemMeta.lore(parseKyori(Collections.singletonList("<#A8FF5D>Add & remove mobs")));
            }
            case "requirements" -> {
                quanelinNameItemMeta.displayName(parseKyori("<#FF5D5D>Requirements"));
                quanelinNameItemMeta.lore(parseKyori(Collections.singletonList("<#A8FF5D>Enable & disable requirements")));
            }
        }

        quanelinNameItem.setItemMeta(quanelinNameItemMeta);

        return quanelinNameItem;
    }

    public void openConfigQuanelinListGUI(Player player) {
        // 54 slots is a double-chest menu; addItem stops placing items once it is full, so
        // avamposts beyond the 54th do not appear.
        Inventory quanelinListGUI = Bukkit.createInventory(null, 54, parseKyori(QuanelinCommand.messagesFile.getString("config-gui-quanelin-list-title")));
        // Bisogna leggere gli quanelin dalla configurazione e creare un item per ogni quanelin
        NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
        // A file with no "avamposts" section at all gives an empty list; only the top-level keys
        // are listed, one campfire each.
        Objects.requireNonNullElse(QuanelinCommand.quanelinFile.getConfigurationSection("avamposts"), new YamlConfiguration()).getKeys(false).forEach(quanelin -> {
            ItemStack quanelinItem = new ItemStack(Material.CAMPFIRE);
            ItemMeta quanelinItemMeta = quanelinItem.getItemMeta();
            quanelinItemMeta.displayName(parseKyori("<#27D0FB>" + quanelin));
            quanelinItemMeta.lore(parseKyori(QuanelinCommand.messagesFile.getStringList("config-gui-quanelin-list-lore")));

            quanelinItemMeta.getPersistentDataContainer().set(quanelinIDKey, PersistentDataType.STRING, quanelin);

            quanelinItem.setItemMeta(quanelinItemMeta);
            quanelinListGUI.addItem(quanelinItem);
        });

        player.openInventory(quanelinListGUI);
    }

    //endregion

    /**
     * Salva una lista di stringhe all'interno del file di configurazione.
     *
     * @param values la lista di stringhe da salvare
     * @param player il giocatore che ha eseguito il comando
     */
    private void setQuanelinStringListValue(List<String> values, Player player) {
        // The list is always written at ".rewards" whatever the current action is, since rewards
        // is the only list field.
        QuanelinCommand.quanelinFile.set("avamposts." + this.quanelinID + ".rewards", values);
        try {
            QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-value")));
        } catch (IOException e) {
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-error")));
            e.printStackTrace();
        } finally {
            // The target ID and action are cleared in finally, so they are reset whether or not
            // the save succeeds.
            this.quanelinID = "";
            this.action = "";
        }
    }

    /**
     * Saves an integer value to the file.
     *
     * @param value  The value to save.
     * @param player The player that gave the value.
     */
    private void setQuanelinIntValue(Integer value, Player player) {
        // The value is stored as an Integer at "avamposts.<id>.<action>", for example 5 at
        // "avamposts.camp.boss.level" when the ID is "camp".
        QuanelinCommand.quanelinFile.set("avamposts." + this.quanelinID + "." + this.action, value);
        try {
            QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-value")));
        } catch (IOException e) {
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-error")));
            e.printStackTrace();
        } finally {
            this.quanelinID = "";
            this.action = "";
        }
    }

    /**
     * Gets the boolean value
     *
     * @return The boolean value.
     */
    public boolean getQuanelinBoolean() {
        // The stored value is logged each time it is read, before it is toggled by the
        // requirements menu.
        Logger.log(LogLevel.INFO, "Valore: " + QuanelinCommand.quanelinFile.getBoolean("avamposts." + this.quanelinID + "." + this.action));
        return QuanelinCommand.quanelinFile.getBoolean("avamposts." + this.quanelinID + "." + this.action);
    }

    /**
     * Salva una stringa all'interno del file di configurazione.
     *
     * @param value  il valore da salvare
     * @param player il giocatore che ha eseguito l'azione
     */
    private void setQuanelinStringValue(String value, Player player) {
        // The value is saved exactly as typed; an empty message or any text that isn't "cancel" is
        // stored without checks.
        QuanelinCommand.quanelinFile.set("avamposts." + this.quanelinID + "." + this.action, value);
        try {
            QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-value")));
        } catch (IOException e) {
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-error")));
            e.printStackTrace();
        } finally {
            this.quanelinID = "";
            this.action = "";
        }
    }


    /**
     * Sets a boolean value to the file.
     *
     * @param value  The value to be set.
     * @param player The player that is setting the value.
     */
    private void setQuanelinBooleanValue(Boolean value, Player player) {
        // The confirmation message is sent only once the save has succeeded; a failed write sends
        // the error message instead.
        QuanelinCommand.quanelinFile.set("avamposts." + this.quanelinID + "." + this.action, value);
        try {
            QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-value")));
        } catch (IOException e) {
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-error")));
            e.printStackTrace();
        } finally {
            this.quanelinID = "";
            this.action = "";
        }
    }

    /**
     * Crea un nuovo quanelin nel file di configurazione.
     *
     * @param nomeAvamposto Il nome dell'quanelin da creare
     */
    private void createQuanelin(String nomeAvamposto, Player player) {
        // Ottieni la sezione "avamposti" dal file di configurazione
        ConfigurationSection avampostiSection = QuanelinCommand.quanelinFile.getConfigurationSection("avamposts");

        // Verifica se la sezione esiste, altrimenti creala
        if (avampostiSection == null) {
            // The parent section is created on first use, so the very first quanelin can be added
            // to an empty file.
            avampostiSection = QuanelinCommand.quanelinFile.createSection("avamposts");
        }

        // An quanelin of that name already exists: it is kept as it is, not replaced by the
        // placeholders below.
        if (avampostiSection.contains(nomeAvamposto)) {
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-quanelin-not-created")));
            return;
        }

        // Creare una nuova sezione per il nuovo quanelin
        ConfigurationSection nuovoAvampostoSection = avampostiSection.createSection(nomeAvamposto);

        // Aggiungere i dati desiderati alla nuova sezione dell'quanelin
        nuovoAvampostoSection.set("region", "");
        // Empty strings are placeholders that createItem treats as "not set yet".
        nuovoAvampostoSection.set("displayname", "");
        nuovoAvampostoSection.set("description", "");
        nuovoAvampostoSection.set("world", "");

        List<String> rewards = new ArrayList<>();
        nuovoAvampostoSection.set("rewards", rewards);

        ConfigurationSection bossSection = nuovoAvampostoSection.createSection("boss");
        bossSection.set("id", "");

        // This placeholder sits under "boss.Location" with a capital L, a different path from the
        // "boss.location" that the mobs menu reads and writes.
        ConfigurationSection bossLocationSection = bossSection.createSection("Location");
        bossLocationSection.set("x", 0);
        bossLocationSection.set("y", 0);
        bossLocationSection.set("z", 0);
        bossLocationSection.set("world", "");

        // The mobs section starts out empty; mob1 to mob4 only appear once they are edited.
        nuovoAvampostoSection.createSection("mobs");

        // Aggiornare la sezione principale
        QuanelinCommand.quanelinFile.set("avamposts", avampostiSection);

        // Salvare il file di configurazione
        try {
            QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder(), "quanelin.yml"));
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-quanelin-created")));
        } catch (IOException e) {
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-quanelin-not-created")));
            e.printStackTrace();
        }
    }

    //region delete quanelin

    /**
     * Apre una GUI per confermare l'eliminazione di un quanelin
     *
     * @param player     Il giocatore che ha aperto la GUI
     * @param quanelinID L'ID dell'quanelin
     */
    private void openConfirmDeleteQuanelinGUI(Player player, String quanelinID) {
        Inventory deleteQuanelinGUI = Bukkit.createInventory(null, 27, parseKyori(QuanelinCommand.messagesFile.getString("config-gui-delete-quanelin-title")));
        NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
        NamespacedKey actionKey = new NamespacedKey(plugin, "action");
        ItemStack deleteQuanelinItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta deleteQuanelinItemMeta = deleteQuanelinItem.getItemMeta();
        deleteQuanelinItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-delete-quanelin-item")));
        deleteQuanelinItemMeta.getPersistentDataContainer().set(quanelinIDKey, PersistentDataType.STRING, quanelinID);
        deleteQuanelinItemMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "delete");
        deleteQuanelinItem.setItemMeta(deleteQuanelinItemMeta);
        // Slot 15 is the confirm button and slot 11 the cancel button, on either side of the
        // centre of the 27-slot menu.
        deleteQuanelinGUI.setItem(15, deleteQuanelinItem);

        ItemStack cancelItem = new ItemStack(Material.BARRIER);
        ItemMeta cancelItemMeta = cancelItem.getItemMeta();
        cancelItemMeta.displayName(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-cancel-item")));
        cancelItemMeta.getPersistentDataContainer().set(quanelinIDKey, PersistentDataType.STRING, quanelinID);
        cancelItemMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "cancel");
        cancelItem.setItemMeta(cancelItemMeta);
        deleteQuanelinGUI.setItem(11, cancelItem);

        player.openInventory(deleteQuanelinGUI);
    }

    /**
     * Gestisce il click sulla GUI per confermare l'eliminazione di un quanelin
     *
     * @param event L'evento del click
     */
    @EventHandler
    public void onClickConfirmQuanelinGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-delete-quanelin-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null) {
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");

                // Only items with an ID tag go on to the action check.
                if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(quanelinIDKey, PersistentDataType.STRING)) {

                    String quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);
                    String action = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);

                    // Only the "delete" tag removes anything; any other tag or a missing one just
                    // closes the view or leaves it open.
                    if (Objects.equals(action, "delete")) {
                        deleteQuanelinString(quanelinID, (Player) event.getWhoClicked());
                        event.getView().close();
                    } else if (Objects.equals(action, "cancel")) {
                        event.getView().close();
                    }
                }
            }
            event.setCancelled(true);
        }
    }


    /**
     * Deletes an quanelin
     *
     * @param quanelinID The ID of the quanelin
     * @param player     The player that wants to delete the quanelin
     */
    private void deleteQuanelinString(String quanelinID, Player player) {
        // Setting the path to null removes the whole quanelin section, including its bosses, mobs
        // and rewards.
        QuanelinCommand.quanelinFile.set("avamposts." + quanelinID, null);
        try {
            QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-quanelin-deleted")));
        } catch (IOException e) {
            player.sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-quanelin-not-deleted")));
            e.printStackTrace();
        }
    }
    //endregion


    //region requirements

    /**
     * Opens the requirements GUI
     *
     * @param player     The player to open the GUI for
     * @param quanelinID The ID of the quanelin
     */
    private void openRequirementsGUI(Player player, String quanelinID) {
        Inventory requirementsGUI = Bukkit.createInventory(null, 27, parseKyori(QuanelinCommand.messagesFile.getString("config-gui-requirements-title")));

        requirementsGUI.addItem(
                createItem(Material.BELL, quanelinID, "requirements.requirements-to-join.enabled", "<#5456DE>Requirements To Join enabled?"),
                createItem(Material.NAME_TAG, quanelinID, "requirements.requirements-to-join.permission", "<#5456DE>Permission to join")
        );

        player.openInventory(requirementsGUI);
    }

    /**
     * Handles the click event
     *
     * @param event The event to handle
     */
    @EventHandler
    public void onClickRequirementsGUI(InventoryClickEvent event) {
        if (event.getView().title().equals(parseKyori(QuanelinCommand.messagesFile.getString("config-gui-requirements-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null) {
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                String azione = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                this.quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);

                if (azione != null) {
                    switch (azione) {
                        case "requirements.requirements-to-join.enabled" -> {
                            action = azione;
                            // The enabled flag is toggled right away and saved, so every click
                            // flips it once; it is not set through chat.
                            if (getQuanelinBoolean()) {
                                setQuanelinBooleanValue(Boolean.FALSE, (Player) event.getView().getPlayer());
                            } else {
                                setQuanelinBooleanValue(Boolean.TRUE, (Player) event.getView().getPlayer());
                            }
                        }
                        case "requirements.requirements-to-join.permission" -> {
                            whatToEdit = "takeActionString";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                    }
                }
            }
            event.setCancelled(true);
        }
    }

    //endregion


    /**
     * Gestisce la chat del giocatore.
     *
     * @param event l'evento della chat
     */
    @EventHandler
    public void chatListener(AsyncChatEvent event) {
        // Only an admin's own armed edit takes their chat message as the answer, so two admins
        // can edit at once. Players without "quanelin.admin" pass through untouched and their chat
        // is not cancelled. The chat event runs off the main thread, so the answer is handled on
        // the next server tick, where the menu clicks run too.
        String[] edit = event.getPlayer().hasPermission("quanelin.admin") ? pendingEdits.remove(event.getPlayer().getUniqueId()) : null;
        if (edit != null) {
            String message = parseKyoriString(event.originalMessage());
            event.setCancelled(true);
            Bukkit.getScheduler().runTask(plugin, () -> {
                whatToEdit = edit[0];
                action = edit[1];
                quanelinID = edit[2];
                switch (whatToEdit) {
                    case "create" -> {
                        // The edit is taken off pendingEdits before the input is handled, so a
                        // save that fails or throws still leaves the next chat message as ordinary
                        // chat.
                        whatToEdit = "";

                        // "cancel" is matched case-insensitively, so it can never be stored as a
                        // value; the same word ends every editor branch below.
                        if (!message.equalsIgnoreCase("cancel")) {
                            // The free edition stops creating once the "avamposts" section already
                            // holds more than one key, so at most two avamposts can be made
                            // without the premium flag; a third attempt only sends the
                            // "need-premium-version" message.
                            if (!plugin.isPremiumVersion() && QuanelinCommand.quanelinFile.getConfigurationSection("avamposts").getKeys(false).size() > 1) {
                                event.getPlayer().sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("need-premium-version")));
                            } else {
                                createQuanelin(message, event.getPlayer());
                            }
                        } else {
                            event.getPlayer().sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-cancelled")));
                        }

                        // The main config GUI is reopened whether the quanelin was created,
                        // refused or cancelled, so the admin always lands back on the menu.
                        QuanelinCommand.openConfigGUI(event.getPlayer());
                    }
                    case "takeActionString" -> {
                        whatToEdit = "";

                        if (!message.equalsIgnoreCase("cancel")) {
                            setQuanelinStringValue(message, event.getPlayer());
                        } else {
                            event.getPlayer().sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-cancelled")));
                        }

                        QuanelinCommand.openConfigGUI(event.getPlayer());
                    }
                    case "takeActionStringList" -> {
                        whatToEdit = "";

                        if (!message.equalsIgnoreCase("cancel")) {
                            // The stored rewards are copied into a new ArrayList and the reply is
                            // appended, so each accepted message adds exactly one entry to the end
                            // of the list; duplicates are kept as they are.
                            List<String> list = new ArrayList<>(QuanelinCommand.quanelinFile.getStringList("avamposts." + quanelinID + ".rewards"));
                            list.add(message);
                            setQuanelinStringListValue(list, event.getPlayer());
                        } else {
                            event.getPlayer().sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-cancelled")));
                        }

                        QuanelinCommand.openConfigGUI(event.getPlayer());
                    }
                    case "takeActionInt" -> {
                        whatToEdit = "";

                        if (!message.equalsIgnoreCase("cancel")) {
                            // The reply is parsed with Integer.valueOf, so anything other than a
                            // plain base-10 int, "cancel" aside, is not saved and the admin is
                            // told so; the edit was already disarmed above, so the admin has to
                            // click the level button again.
                            try {
                                setQuanelinIntValue(Integer.valueOf(message), event.getPlayer());
                            } catch (NumberFormatException e) {
                                event.getPlayer().sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-error")));
                            }
                        } else {
                            event.getPlayer().sendMessage(parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-cancelled")));
                        }

                        QuanelinCommand.openConfigGUI(event.getPlayer());
                    }
                }
            });
        }
    }
}
