/*
 * Drives an in-game editor for the entries under "avamposts" in quanelin.yml. Menus are recognised
 * by view title, and each item carries persistent-data tags quanelinID and action that the click
 * handlers read to open a submenu, toggle a flag, store a location or arm a chat edit. An armed
 * edit is kept per player in pendingEdits; chatListener takes the admin's next chat line, moves it
 * to the main thread, restores whatToEdit, action and quanelinID from the saved array and hands
 * the text to a setter or createQuanelin. The setters read the shared action and quanelinID
 * fields, save the YAML to disk and then clear both fields.
 */
package quanelin.quanelin.spigot.events;

import quanelin.quanelin.QuanelinFileManager;
import quanelin.quanelin.Main;
import quanelin.quanelin.spigot.QuanelinCommandSpigot;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.utility.Parser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles every click in the configuration menus and the chat replies that follow them. Menus are
 * told apart only by comparing the view title with the parsed title from the messages file, so two
 * menus must never share a title. Each admin has at most one pending chat edit, kept in
 * pendingEdits until their answer.
 */
public class ConfigGUIEventsSpigot implements Listener {

    /**
     * The plugin instance gives the namespace for every NamespacedKey here, so tags written by the
     * open methods and read by the click handlers match; it also supplies the debug flag, the data
     * folder and the scheduler.
     */
    Main plugin = Main.getPlugin(Main.class);
    /**
     * The chat edit each admin armed, by player: whatToEdit, action and quanelinID as they stood
     * when the admin clicked. It is set by a menu click and taken off by chatListener before the
     * reply is handled.
     */
    private final Map<UUID, String[]> pendingEdits = new ConcurrentHashMap<>();
    /**
     * Kind of pending chat edit: "create", "takeActionString", "takeActionStringList" or
     * "takeActionInt", the four names chatListener's switch dispatches on. Click handlers set it
     * before copying it into pendingEdits, and each case of that switch resets it to "".
     */
    private String whatToEdit = "";
    /**
     * Path under the quanelin's section that the next setter writes, e.g. "boss.level" becomes
     * "avamposts.<id>.boss.level". Every setter clears it in its finally block.
     */
    private String action = "";
    /**
     * Set by every click in the modify, mobs and requirements menus, and read later by the
     * setters. It is cleared after each write; a chat edit sets it again from pendingEdits.
     */
    private String quanelinID = "";

    /**
     * Used only for the location entries of the mobs menu, which are stored at once without a chat
     * reply.
     */
    QuanelinFileManager avampostfilemanager = new QuanelinFileManager();
    /**
     * Handles the main menu, whose items are matched by their parsed display name rather than by
     * persistent-data tags.
     */
    @EventHandler
    public void onClickMainConfigGUI(InventoryClickEvent event) {
        // Clicks in views with any other title fall through untouched, neither handled nor
        // cancelled.
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-title")))) {
            // An empty slot gives a null item and plain items may lack meta, so these checks keep
            // the name lookups below from failing.
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null && event.getCurrentItem().getItemMeta().getDisplayName() != null){
               // The create item is recognised only when its display name equals the parsed text
               // of config-gui-create-event-item.
               if(Objects.equals(event.getCurrentItem().getItemMeta().getDisplayName(), Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-create-event-item")))){
                   whatToEdit = "create";
                   // The array holds whatToEdit, action and quanelinID in that order, the order
                   // chatListener reads back; for "create" only the first entry is used, and the
                   // other two are whatever the last click left.
                   pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                   event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-insert-name-quanelin")));
                   // Closing the view lets the admin type the name into chat, which chatListener
                   // then takes as the answer.
                   event.getView().close();
               }
               if(Objects.equals(event.getCurrentItem().getItemMeta().getDisplayName(), Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-modify-event-item")))){
                    // The view's player is a HumanEntity, cast to Player for the menu methods.
                    openConfigQuanelinListGUI((Player) event.getView().getPlayer());
               }
            }
            // Cancelled for every click in this view, matched or not, so no item can be taken out
            // or moved in.
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onClickQuanelinListConfigGUI(InventoryClickEvent event) {
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-list-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null){
                // Same key as the one openConfigQuanelinListGUI writes, because both use the
                // plugin namespace and the name "quanelinID".
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                if(event.getClick().isLeftClick()){
                    if(event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(quanelinIDKey, PersistentDataType.STRING)){
                        openConfigQuanelinModifyGUI((Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING));
                    }
                }else if(event.getClick().isRightClick() && event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(quanelinIDKey, PersistentDataType.STRING)){
                    openConfirmDeleteQuanelinGUI((Player) event.getView().getPlayer(), event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING));
                }
            }
            event.setCancelled(true);
        }
    }

    /**
     * Handles the seven entries built by openConfigQuanelinModifyGUI.
     */
    @EventHandler
    public void onClickQuanelinModifyConfigGUI(InventoryClickEvent event) {
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null){
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                // Null when the clicked item has no action tag, such as an item in the player's
                // own inventory; then nothing is armed, though quanelinID on the next line is
                // still overwritten, with null in that case.
                String azione = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                // Kept in the field so the setter that runs after the chat reply knows which
                // quanelin to write.
                quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);
                // With debug on in the plugin config, the admin sees the two tags read from the
                // clicked item.
                if(plugin.getConfig().getBoolean("debug")){
                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot("<#27D0FB>Action: " + azione));
                    event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot("<#27D0FB>QuanelinID: " + quanelinID));
                }
                if(azione != null){
                    // An action without a case here is ignored; the click is still cancelled
                    // below.
                    switch (azione) {
                        // These four are free text; the chat reply is stored as is at
                        // avamposts.<id>.<action>, e.g. "world" for id "castle" writes
                        // avamposts.castle.world.
                        case "displayname", "description", "region", "world" -> {
                            whatToEdit = "takeActionString";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        // Each reply adds one line to the rewards list rather than replacing it;
                        // see the takeActionStringList case in chatListener.
                        case "rewards" -> {
                            whatToEdit = "takeActionStringList";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        // Opens a submenu straight away, so no chat edit is armed and the fields
                        // stay as set above.
                        case "mobs" -> openMobsGUI((Player) event.getView().getPlayer(), quanelinID);
                        case "requirements" -> {
                            event.getView().getPlayer().sendMessage(Parser.parseKyoriSpigot("<red>Requirements section its on developement!"));
                            // Notice first, then the requirements menu, whose two entries are
                            // handled by onClickRequirementsGUI.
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
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-mobs-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null){
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                String azione = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                // Overwritten on every click in this menu; an untagged item leaves it null.
                quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);
                if(azione != null){
                    switch (azione) {
                        // IDs are stored as text, e.g. avamposts.castle.mobs.mob2.id.
                        case "boss.id", "mobs.mob1.id", "mobs.mob2.id", "mobs.mob3.id", "mobs.mob4.id" -> {
                            whatToEdit = "takeActionString";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        // Levels go through Integer.valueOf in chatListener, so only a
                        // whole-number reply is saved.
                        case "boss.level", "mobs.mob1.level", "mobs.mob2.level", "mobs.mob3.level", "mobs.mob4.level" -> {
                            whatToEdit = "takeActionInt";
                            action = azione;
                            pendingEdits.put(event.getView().getPlayer().getUniqueId(), new String[]{whatToEdit, action, quanelinID});
                            event.getView().close();
                        }
                        case "boss.location", "mobs.mob1.location", "mobs.mob2.location", "mobs.mob3.location", "mobs.mob4.location" -> {
                            // No chat step: the file manager gets the player, ID and path at once,
                            // and the view is neither closed nor rebuilt.
                            action = azione;
                            avampostfilemanager.setQuanelinLocationValue((Player) event.getView().getPlayer(), quanelinID , action);
                        }
                    }
                }
            }
            event.setCancelled(true);
        }
    }

    /**
     * Fifteen items in a 27-slot menu, placed by addItem into slots 0 to 14 in call order: boss,
     * then mob1 to mob4, each as ID, location, level. Each action string must match a case in
     * onClickMobsGUI.
     */
    private void openMobsGUI(Player player, String quanelinID) {
        // A null holder makes a plain inventory; the title is the only thing onClickMobsGUI uses
        // to recognise it.
        Inventory mobsGUI = Bukkit.createInventory(null, 27, Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-mobs-title")));
        mobsGUI.addItem(createItem(Material.WITHER_SKELETON_SKULL, quanelinID, "boss.id", "<#5456DE>Boss MythicMobs ID"));
        mobsGUI.addItem(createItem(Material.COMPASS, quanelinID, "boss.location", "<#5456DE>Boss location"));
        mobsGUI.addItem(createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "boss.level", "<#5456DE>Boss MythicMobs level"));
        mobsGUI.addItem(createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob1.id", "<#5456DE>Mob1 MythicMobs ID"));
        mobsGUI.addItem(createItem(Material.COMPASS, quanelinID, "mobs.mob1.location", "<#5456DE>Mob1 location"));
        mobsGUI.addItem(createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob1.level", "<#5456DE>Mob1 MythicMobs level"));
        mobsGUI.addItem(createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob2.id", "<#5456DE>Mob2 MythicMobs ID"));
        mobsGUI.addItem(createItem(Material.COMPASS, quanelinID, "mobs.mob2.location", "<#5456DE>Mob2 location"));
        mobsGUI.addItem(createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob2.level", "<#5456DE>Mob2 MythicMobs level"));
        mobsGUI.addItem(createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob3.id", "<#5456DE>Mob3 MythicMobs ID"));
        mobsGUI.addItem(createItem(Material.COMPASS, quanelinID, "mobs.mob3.location", "<#5456DE>Mob3 location"));
        mobsGUI.addItem(createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob3.level", "<#5456DE>Mob3 MythicMobs level"));
        mobsGUI.addItem(createItem(Material.ZOMBIE_HEAD, quanelinID, "mobs.mob4.id", "<#5456DE>Mob4 MythicMobs ID"));
        mobsGUI.addItem(createItem(Material.COMPASS, quanelinID, "mobs.mob4.location", "<#5456DE>Mob4 location"));
        mobsGUI.addItem(createItem(Material.EXPERIENCE_BOTTLE, quanelinID, "mobs.mob4.level", "<#5456DE>Mob4 MythicMobs level"));
        // Opening a new inventory replaces the modify menu the click came from.
        player.openInventory(mobsGUI);
    }

    /**
     * Seven entries. Each action string here must match a case in onClickQuanelinModifyConfigGUI,
     * or clicking it does nothing.
     */
    public void openConfigQuanelinModifyGUI(Player player, String quanelinID) {
        // Items land in slots 0 to 6 in the order added.
        Inventory quanelinModifyGUI = Bukkit.createInventory(null, 27, Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-title")));
        quanelinModifyGUI.addItem(createItem(Material.NAME_TAG, quanelinID, "displayname", "<#5456DE>Displayname"));
        quanelinModifyGUI.addItem(createItem(Material.PAPER, quanelinID, "description", "<#5456DE>Description"));
        quanelinModifyGUI.addItem(createItem(Material.WOODEN_AXE, quanelinID, "region", "<#5456DE>Region"));
        quanelinModifyGUI.addItem(createItem(Material.BEDROCK, quanelinID, "world", "<#5456DE>World"));
        quanelinModifyGUI.addItem(createItem(Material.DIAMOND, quanelinID, "rewards", "<#5456DE>Rewards"));
        quanelinModifyGUI.addItem(createItem(Material.WITHER_SPAWN_EGG, quanelinID, "mobs", "<#5456DE>Mobs"));
        quanelinModifyGUI.addItem(createItem(Material.BARRIER, quanelinID, "requirements", "<#5456DE>Requirements"));
        player.openInventory(quanelinModifyGUI);
    }

    /**
     * Builds a menu item tagged with the quanelin ID and an action path. The display name shows
     * whether "avamposts.<id>.<action>" currently holds a value, and the lore repeats that value.
     * An action with no matching case keeps the default item name.
     */
    private ItemStack createItem(Material material, String quanelinID, String action, String displayname){
        // A new item each call; the meta read here is edited and takes effect only when written
        // back by setItemMeta at the end.
        ItemStack quanelinNameItem = new ItemStack(material);
        ItemMeta quanelinNameItemMeta = quanelinNameItem.getItemMeta();

        PersistentDataContainer container = quanelinNameItemMeta.getPersistentDataContainer();

        NamespacedKey actionKey = new NamespacedKey(plugin, "action");
        NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
        // Both tags are strings, read back with PersistentDataType.STRING by the click handlers;
        // the action doubles as the path below the quanelin's section.
        container.set(quanelinIDKey, PersistentDataType.STRING, quanelinID);
        container.set(actionKey, PersistentDataType.STRING, action);

                switch (action) {
                    // Plain value entries. getString also turns a stored number into text, so a
                    // saved level 5 shows "5" as the second lore line under the label.
                    case "boss.id", "displayname", "description", "region", "world", "mobs.mob1.id", "mobs.mob2.id", "mobs.mob3.id", "mobs.mob4.id", "boss.level", "mobs.mob1.level", "mobs.mob2.level", "mobs.mob3.level", "mobs.mob4.level", "requirements.requirements-to-join.permission" -> {
                        // A field counts as inserted only when it is present and not the empty
                        // string. createQuanelin stores "" for new fields, so new avamposts show
                        // as empty.
                        if (!Objects.equals(QuanelinCommandSpigot.quanelinFile.getString("avamposts." + quanelinID + "." + action), "") && QuanelinCommandSpigot.quanelinFile.getString("avamposts." + quanelinID + "." + action) != null) {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-inserted")));
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of(displayname, "<#5D6FFF>" + QuanelinCommandSpigot.quanelinFile.getString("avamposts." + quanelinID + "." + action))));
                        } else {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-empty")));
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of(displayname)));
                        }
                    }
                    // Any value at the path counts as set; the lore then lists the label, the
                    // block coordinates and the world name of the stored Location.
                    case "boss.location", "mobs.mob1.location", "mobs.mob2.location", "mobs.mob3.location", "mobs.mob4.location" -> {
                        if (QuanelinCommandSpigot.quanelinFile.getString("avamposts." + quanelinID + "." + action) == null) {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-empty")));
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of(displayname)));
                        } else {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-inserted")));
                            Location location = QuanelinCommandSpigot.quanelinFile.getLocation("avamposts." + quanelinID + "." + action);
                            assert location != null;
                            // Block coordinates are floored, so x 10.7 shows 10 and x -0.5 shows
                            // -1.
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of(displayname, "<green>X: " + location.getBlockX(), "<green>Y: " + location.getBlockY(), "<green>Z: " + location.getBlockZ(), "<green>World: " + location.getWorld().getName())));
                        }
                    }
                    // Submenu entries get fixed labels and read nothing from the file.
                    case "requirements" -> {
                        quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot("<#FF5D5D>Requirements"));
                        quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of("<#A8FF5D>Enable & disable requirements")));
                    }
                    case "mobs" -> {
                        quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot("<#27D0FB>Mobs menu"));
                        quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of("<#A8FF5D>Add & remove mobs")));
                    }
                    // getBoolean gives false for a missing path, so a flag never written shows as
                    // disabled; both branches put the current value in the lore.
                    case "requirements.requirements-to-join.enabled" -> {
                        if (QuanelinCommandSpigot.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action) == true) {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-enabled")));
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of(displayname, "<#A8FF5D>" + QuanelinCommandSpigot.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action))));
                        } else {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-disabled")));
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of(displayname, "<#A8FF5D>" + QuanelinCommandSpigot.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action))));
                        }
                    }
                    case "rewards" -> {
                        // getStringList gives an empty list for a missing path, so missing and
                        // empty rewards both show as empty.
                        if (QuanelinCommandSpigot.quanelinFile.getStringList("avamposts." + quanelinID + "." + action).size() == 0) {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-empty")));
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(List.of(displayname)));
                        } else {
                            quanelinNameItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-modify-inserted")));
                            // Lore is the label followed by one line per reward, e.g. label,
                            // "diamond", "gold" for two rewards.
                            ArrayList<String> rewards = new ArrayList<>();
                            rewards.add(displayname);
                            rewards.addAll(QuanelinCommandSpigot.quanelinFile.getStringList("avamposts." + quanelinID + "." + action));
                            quanelinNameItemMeta.setLore(Parser.parseKyoriSpigot(rewards));
                        }
                    }
                }


        // Writes the edited meta, with its tags, back onto the item.
        quanelinNameItem.setItemMeta(quanelinNameItemMeta);
        return quanelinNameItem;
    }

    /**
     * A 54-slot menu with one campfire per key directly under "avamposts", empty if that section
     * does not exist yet. Keys past 54 do not fit, because addItem only fills free slots.
     */
    public void openConfigQuanelinListGUI(Player player) {
        Inventory quanelinListGUI = Bukkit.createInventory(null, 54, Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-quanelin-list-title")));
        NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
        Objects.requireNonNullElse(QuanelinCommandSpigot.quanelinFile.getConfigurationSection("avamposts"), new YamlConfiguration()).getKeys(false).forEach(quanelin -> {
            ItemStack quanelinItem = new ItemStack(Material.CAMPFIRE);
            ItemMeta quanelinItemMeta = quanelinItem.getItemMeta();
            quanelinItemMeta.setDisplayName(Parser.parseKyoriSpigot("<#27D0FB>" + quanelin));
            // Every campfire gets the same lore list from the messages file.
            quanelinItemMeta.setLore(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getStringList("config-gui-quanelin-list-lore")));
            // The tag holds the key itself, which a left or right click in
            // onClickQuanelinListConfigGUI reads back to pick the quanelin; the coloured name is
            // only for display.
            quanelinItemMeta.getPersistentDataContainer().set(quanelinIDKey, PersistentDataType.STRING, quanelin);
            quanelinItem.setItemMeta(quanelinItemMeta);
            quanelinListGUI.addItem(quanelinItem);
        });
        player.openInventory(quanelinListGUI);
    }

    /**
     * Writes the whole list at avamposts.<id>.rewards, a path fixed here rather than taken from
     * action; the caller passes the old list with the new line appended.
     */
    private void setQuanelinStringListValue(List<String> values, Player player) {
        // Changes the loaded YAML in memory first; if the save then fails, the change stays in
        // memory but not on disk.
        QuanelinCommandSpigot.quanelinFile.set("avamposts." + quanelinID + ".rewards",  values);
        // The confirmation is sent only after the save, so on an IOException the player sees the
        // error message alone.
        try {
            // Saves the whole quanelin.yml in the plugin's data folder, not just the changed path.
            QuanelinCommandSpigot.quanelinFile.save(new File(plugin.getDataFolder()+"/", "quanelin.yml"));
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-value")));
        } catch (IOException e) {
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-error")));
            e.printStackTrace();
        }finally {
            // Only ID and action are cleared here; whatToEdit is reset by chatListener.
            quanelinID = "";
            action = "";
        }
    }
    /**
     * Stores the number at avamposts.<id>.<action>, e.g. 12 at avamposts.castle.boss.level.
     */
    private void setQuanelinIntValue(Integer value, Player player){
        QuanelinCommandSpigot.quanelinFile.set("avamposts." + quanelinID + "." + action,  value);
        try {
            QuanelinCommandSpigot.quanelinFile.save(new File(plugin.getDataFolder()+"/", "quanelin.yml"));
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-value")));
        } catch (IOException e) {
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-error")));
            e.printStackTrace();
        }finally {
            quanelinID = "";
            action = "";
        }
    }

    /**
     * Reads the flag at the current quanelinID and action. It is only meaningful after a click has
     * set both fields.
     */
    public boolean getQuanelinBoolean() {
        // Logs the value on every call before returning it.
        Logger.log(LogLevel.INFO, "Valore: " +  QuanelinCommandSpigot.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action));
        // getBoolean gives false for a missing path or a non-boolean value.
        return QuanelinCommandSpigot.quanelinFile.getBoolean("avamposts." + quanelinID + "." + action);

    }
    /**
     * Stores the reply text unchanged at avamposts.<id>.<action>.
     */
    private void setQuanelinStringValue(String value, Player player){
        QuanelinCommandSpigot.quanelinFile.set("avamposts." + quanelinID + "." + action,  value);
        try {
            QuanelinCommandSpigot.quanelinFile.save(new File(plugin.getDataFolder()+"/", "quanelin.yml"));
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-value")));
        } catch (IOException e) {
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-error")));
            e.printStackTrace();
        }finally {
            quanelinID = "";
            action = "";
        }
    }
    /**
     * Same save order as the other setters. It also clears quanelinID and action.
     */
    private void setQuanelinBooleanValue(Boolean value, Player player){
        // The value is the negation computed by onClickRequirementsGUI from getQuanelinBoolean.
        QuanelinCommandSpigot.quanelinFile.set("avamposts." + quanelinID + "." + action, value);
            try {
                QuanelinCommandSpigot.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
                player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-value")));
            } catch (IOException e) {
                player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-error")));
                e.printStackTrace();
            } finally {
                quanelinID = "";
                action = "";
            }
    }
    /**
     * Creates the default layout: empty strings, an empty rewards list, a boss with ID "" and a
     * location of 0,0,0 with world "". An existing name is refused and that quanelin is kept.
     */
    private void createQuanelin(String nomeAvamposto, Player player) {
        // Reuses the avamposts section when present and creates it for the first quanelin.
        ConfigurationSection avampostiSection = QuanelinCommandSpigot.quanelinFile.getConfigurationSection("avamposts");
        if (avampostiSection == null) {
            avampostiSection = QuanelinCommandSpigot.quanelinFile.createSection("avamposts");
        }
        // The name is used as a path, so a name with a dot, e.g. "a.b", is checked and created as
        // the nested path avamposts.a.b.
        if (avampostiSection.contains(nomeAvamposto)) {
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-quanelin-not-created")));
            return;
        }
        // The defaults below are what createItem later shows as empty: "" for text fields and an
        // empty list for rewards.
        ConfigurationSection nuovoAvampostoSection = avampostiSection.createSection(nomeAvamposto);
        nuovoAvampostoSection.set("region", "");
        nuovoAvampostoSection.set("displayname", "");
        nuovoAvampostoSection.set("description", "");
        nuovoAvampostoSection.set("world", "");
        nuovoAvampostoSection.set("rewards", new ArrayList<>());

        ConfigurationSection bossSection = nuovoAvampostoSection.createSection("boss");
        bossSection.set("id", "");
        ConfigurationSection bossLocationSection = bossSection.createSection("Location");
        bossLocationSection.set("x", 0);
        bossLocationSection.set("y", 0);
        bossLocationSection.set("z", 0);
        bossLocationSection.set("world", "");

        // An empty mobs section; its entries are filled later through the mobs menu.
        nuovoAvampostoSection.createSection("mobs");

        // Puts the section back at its path before saving.
        QuanelinCommandSpigot.quanelinFile.set("avamposts", avampostiSection);
        try {
            // Same quanelin.yml as the setters write.
            QuanelinCommandSpigot.quanelinFile.save(new File(plugin.getDataFolder(), "quanelin.yml"));
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-quanelin-created")));
        } catch (IOException e) {
            // On a failed save the new section stays in memory and is written by the next
            // successful save.
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-quanelin-not-created")));
            e.printStackTrace();
        }
    }
    /**
     * Cancel sits in slot 11 and delete in slot 15 of a 27-slot menu, both on the middle row. Both
     * carry the ID tag, so both pass the has() check in onClickConfirmQuanelinGUI; the action tag
     * tells them apart.
     */
    private void openConfirmDeleteQuanelinGUI(Player player, String quanelinID){
        Inventory deleteQuanelinGUI = Bukkit.createInventory(null, 27, Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-delete-quanelin-title")));
        NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
        NamespacedKey actionKey = new NamespacedKey(plugin, "action");
        ItemStack deleteQuanelinItem = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta deleteQuanelinItemMeta = deleteQuanelinItem.getItemMeta();
        deleteQuanelinItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-delete-quanelin-item")));
        deleteQuanelinItemMeta.getPersistentDataContainer().set(quanelinIDKey, PersistentDataType.STRING, quanelinID);
        deleteQuanelinItemMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "delete");
        deleteQuanelinItem.setItemMeta(deleteQuanelinItemMeta);
        deleteQuanelinGUI.setItem(15,deleteQuanelinItem);

        ItemStack cancelItem = new ItemStack(Material.BARRIER);
        ItemMeta cancelItemMeta = cancelItem.getItemMeta();
        cancelItemMeta.setDisplayName(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-cancel-item")));
        cancelItemMeta.getPersistentDataContainer().set(quanelinIDKey, PersistentDataType.STRING, quanelinID);
        cancelItemMeta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, "cancel");
        cancelItem.setItemMeta(cancelItemMeta);
        deleteQuanelinGUI.setItem(11, cancelItem);
        player.openInventory(deleteQuanelinGUI);
    }

    /**
     * Confirms or cancels the delete chosen by a right click in the list menu.
     */
    @EventHandler
    public void onClickConfirmQuanelinGUI(InventoryClickEvent event) {
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-delete-quanelin-title")))) {
            // The has() check skips items that lack the ID tag.
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null) {
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");
                if(event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(quanelinIDKey, PersistentDataType.STRING)){
                    // Local variables that shadow the fields, so a delete or cancel leaves the
                    // shared quanelinID and action untouched.
                    String quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);
                    String action = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                    // Objects.equals handles a missing action tag, which then matches neither
                    // branch.
                    if(Objects.equals(action, "delete")) {
                        // getWhoClicked is the same player as the view's player.
                        deleteQuanelinString(quanelinID, (Player) event.getWhoClicked());
                        // Closed after the delete; the list menu is not reopened.
                        event.getView().close();
                    }else if(Objects.equals(action, "cancel")){
                        event.getView().close();
                    }
                }
            }
            event.setCancelled(true);
        }
    }
    /**
     * Removes the section in memory, then saves; a failed save leaves it removed in memory but
     * still on disk until the next successful save.
     */
    private void deleteQuanelinString(String quanelinID, Player player) {
        // Setting a path to null removes the whole quanelin section.
        QuanelinCommandSpigot.quanelinFile.set("avamposts." + quanelinID, null);
        try {
            QuanelinCommandSpigot.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-quanelin-deleted")));
        } catch (IOException e) {
            player.sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-quanelin-not-deleted")));
            e.printStackTrace();
        }
    }

    @EventHandler
    public void onClickRequirementsGUI(InventoryClickEvent event) {
        if (event.getView().getTitle().equals(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-requirements-title")))) {
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta() != null){
                NamespacedKey actionKey = new NamespacedKey(plugin, "action");
                NamespacedKey quanelinIDKey = new NamespacedKey(plugin, "quanelinID");
                String azione = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
                // Set from the item before the toggle, since getQuanelinBoolean and
                // setQuanelinBooleanValue read this field.
                quanelinID = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(quanelinIDKey, PersistentDataType.STRING);
                if(azione != null){
                    switch (azione) {
                        case "requirements.requirements-to-join.enabled" -> {
                            // Must be set before getQuanelinBoolean, which reads the action field.
                            action = azione;
                            // Reads the current flag and writes its negation at once, e.g. false
                            // or missing becomes true; the setter then clears action and
                            // quanelinID, and the open menu keeps its old label.
                            if (getQuanelinBoolean()) {
                                setQuanelinBooleanValue(false, (Player) event.getView().getPlayer());
                            } else {
                                setQuanelinBooleanValue(true, (Player) event.getView().getPlayer());
                            }
                        }
                        // The permission is free text, stored unchanged at
                        // avamposts.<id>.requirements.requirements-to-join.permission.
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

    /**
     * Two items in slots 0 and 1; their action paths must match cases in onClickRequirementsGUI.
     */
    private void openRequirementsGUI(Player player, String quanelinID) {
        Inventory requirementsGUI = Bukkit.createInventory(null, 27, Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("config-gui-requirements-title")));
        requirementsGUI.addItem(createItem(Material.BELL, quanelinID, "requirements.requirements-to-join.enabled", "<#5456DE>Requirements To Join enabled?"));
        requirementsGUI.addItem(createItem(Material.NAME_TAG, quanelinID, "requirements.requirements-to-join.permission", "<#5456DE>Permission to join"));
        player.openInventory(requirementsGUI);
    }

    /**
     * Takes the reply to an armed edit; chat from players without a pending edit or without
     * quanelin.admin passes through unchanged.
     */
    @EventHandler
    public void chatListener(AsyncPlayerChatEvent event){
        // Only the admin who armed an edit answers it. The chat event runs off the main thread, so
        // the answer is handled on the next server tick, where the menu clicks run too.
        String[] edit = event.getPlayer().hasPermission("quanelin.admin") ? pendingEdits.remove(event.getPlayer().getUniqueId()) : null;
        if(edit != null){
            // Read here on the chat thread and captured for the task below.
            String message = event.getMessage();
            // Cancelled while an admin edit is pending, so the reply is not broadcast as chat.
            event.setCancelled(true);
            // The task runs later on the main thread; by then other clicks may have changed the
            // shared fields, which is why they are restored from the saved array first.
            Bukkit.getScheduler().runTask(plugin, () -> {
                whatToEdit = edit[0];
                action = edit[1];
                quanelinID = edit[2];
                // A whatToEdit with no case here does nothing.
                switch (whatToEdit){
                    case "create" -> {
                        // The edit was taken off first, so a failing write does not keep
                        // capturing the player's chat.
                        whatToEdit = "";
                        // "cancel" in any letter case aborts, so no quanelin can be named
                        // "cancel", "Cancel" and so on.
                        if (!message.equalsIgnoreCase("cancel")) {
                            // Without premium, creation is allowed while the section is missing or
                            // has at most one key: with 0 or 1 existing quanelins a new one is
                            // made, with 2 the admin gets the need-premium-version message.
                            if (plugin.isPremiumVersion() ||
                                    QuanelinCommandSpigot.quanelinFile.getConfigurationSection("avamposts") == null ||
                                    QuanelinCommandSpigot.quanelinFile.getConfigurationSection("avamposts").getKeys(false).size() <= 1) {
                                // The chat text, unchanged, becomes the new section's name.
                                createQuanelin(message, event.getPlayer());
                            } else {
                                event.getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("need-premium-version")));
                            }
                        } else{
                            event.getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-cancelled")));}
                        // Reopens the main menu after creation, refusal or cancel alike.
                        QuanelinCommandSpigot.openConfigGUI(event.getPlayer());
                    }
                    case "takeActionString" -> {
                        whatToEdit = "";
                        if (!message.equalsIgnoreCase("cancel")) {
                            setQuanelinStringValue(message, event.getPlayer());
                        } else{
                            event.getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-cancelled")));}
                        QuanelinCommandSpigot.openConfigGUI(event.getPlayer());
                    }
                    case "takeActionStringList" ->{
                        whatToEdit = "";
                        if(!message.equalsIgnoreCase("cancel")){
                            // A fresh ArrayList copies the current rewards, so adding to it works
                            // whatever list getStringList returns; a missing list starts empty.
                            List<String> list = new ArrayList<String>(QuanelinCommandSpigot.quanelinFile.getStringList("avamposts."+quanelinID+".rewards"));
                            // Appended at the end: ["diamond"] plus "gold" gives ["diamond",
                            // "gold"].
                            list.add(message);
                            setQuanelinStringListValue(list, event.getPlayer());
                        } else {
                            event.getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-cancelled")));
                        }
                        QuanelinCommandSpigot.openConfigGUI(event.getPlayer());
                    }
                    case "takeActionInt" -> {
                        whatToEdit = "";
                        if(!message.equalsIgnoreCase("cancel")){
                            // A non-numeric reply is not saved, and the admin is told so.
                            try {
                                // Integer.valueOf accepts "+7" or "-3" but rejects "7.5", " 7" and
                                // anything beyond the int range such as "3000000000".
                                setQuanelinIntValue(Integer.valueOf(message), event.getPlayer());
                            } catch (NumberFormatException e) {
                                // No setter runs here, so nothing is written and action and
                                // quanelinID are not cleared.
                                event.getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-set-error")));
                            }
                        } else {
                            event.getPlayer().sendMessage(Parser.parseKyoriSpigot(QuanelinCommandSpigot.messagesFile.getString("admin-config-message-cancelled")));
                        }
                        // Reopens the main menu whatever the outcome.
                        QuanelinCommandSpigot.openConfigGUI(event.getPlayer());
                    }
                }
            });
        }
    }
}
