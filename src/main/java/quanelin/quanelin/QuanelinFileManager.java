/*
 * Validates each quanelin entry under avamposts in the shared QuanelinCommand.quanelinFile,
 * logging missing or blank fields and generating a default requirements section where none exists.
 * consoleReload drives the sequence: it refills both shared configurations from disk, runs check
 * on the fresh data, reloads and saves the main config, then restores missing message keys through
 * Checker. setQuanelinLocationValue stores a player's location at a path under an entry and saves,
 * so check reads it later. The two static helpers only log and never modify the section.
 */
package quanelin.quanelin;

import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.utility.Parser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;

/**
 * Validates and repairs quanelin.yml entries held in QuanelinCommand.quanelinFile, and reloads the
 * plugin's YAML files from disk.
 */
public class QuanelinFileManager {
    /**
     * Root key in quanelin.yml; each direct child under it is one quanelin entry.
     */
    private static final String AVAMPOSTI_SECTION = "avamposts";
    public Main plugin = Main.getPlugin(Main.class);

    public void check() {
        // Verifica che la sezione degli avamposti esista nel file di configurazione
        ConfigurationSection avampostiSection = QuanelinCommand.quanelinFile.getConfigurationSection(AVAMPOSTI_SECTION);
        // With no avamposts section nothing is checked or generated; the method returns after a
        // single warning.
        if (avampostiSection == null) {
            Logger.log(LogLevel.WARNING, "Nessun avamposto trovato nel file di configurazione");
            return;
        }

        // getKeys(false) returns only direct children, so each key is one quanelin id and nested
        // keys are handled below.
        avampostiSection.getKeys(false).forEach(avampostoId -> {
            Logger.log(LogLevel.INFO, "<#AAA444>Checking quanelin: " + avampostoId);
            ConfigurationSection avamposto = avampostiSection.getConfigurationSection(avampostoId);
            // A key whose value is a scalar rather than a section is skipped, so no requirements
            // are generated for it.
            if (avamposto == null) {
                Logger.log(LogLevel.WARNING, "Avamposto " + avampostoId + " non valido");
                return;
            }

            checkStringParam(avamposto, "region", "<green>region</green>");
            checkStringParam(avamposto, "displayname", "<green>displayname</green>");
            checkStringParam(avamposto, "description", "<green>description</green>");
            checkStringParam(avamposto, "world", "<green>world</green>");
            checkListParam(avamposto, "rewards", "<green>rewards</green>");

            // Controlla il boss
            ConfigurationSection bossSection = avamposto.getConfigurationSection("boss");
            // A missing boss section skips the id check but still triggers the location warning
            // below.
            if (bossSection != null) {
                checkStringParam(bossSection, "id", "ID boss");
            }

            // Controlla il boss location
            Location bossLocation = bossSection != null ? bossSection.getLocation("location") : null;
            // Null covers both a missing boss section and a location key that is absent or not a
            // serialized Location.
            if (bossLocation == null) {
                Logger.log(LogLevel.WARNING, "Quanelin " + avampostoId + " without boss location");
            }

            // Controlla i mob secondari
            ConfigurationSection mobsSection = avamposto.getConfigurationSection("mobs");
            if (mobsSection == null) {
                Logger.log(LogLevel.WARNING, "Quanelin: " + avampostoId + " without mobs section");
            } else {
                // Each direct child of mobs is one mob; the return inside this lambda skips only
                // that mob.
                mobsSection.getKeys(false).forEach(mobId -> {
                    Logger.log(LogLevel.INFO, "Checking configuration of " + mobId + " of quanelin: " + avampostoId);
                    ConfigurationSection mob = mobsSection.getConfigurationSection(mobId);
                    if (mob == null) {
                        Logger.log(LogLevel.WARNING, "Mob " + mobId + " of quanelin " + avampostoId + " not valid");
                        return;
                    }

                    checkStringParam(mob, "id", "<green>ID of mob: " + mobId + "</green>");

                    // Controlla la posizione del mob secondario
                    Location mobLocation = mob.getLocation("location");
                    if (mobLocation == null) {
                        Logger.log(LogLevel.WARNING, "Mob: " + mobId + " of quanelin: " + avampostoId + " without Location");
                    }
                });
            }

            // Controlla i requisiti
            ConfigurationSection requirementsSection = avamposto.getConfigurationSection("requirements");
            if (requirementsSection == null) {
                Logger.log(LogLevel.WARNING, "Quanelin: " + avampostoId + " without requirements section, generating it...");
                // Builds the default: join, start and rewards each disabled with a placeholder
                // permission, with the dotted paths creating nested sections.
                requirementsSection = avamposto.createSection("requirements");
                requirementsSection.set("requirements-to-join.enabled", false);
                requirementsSection.set("requirements-to-join.permission", "quanelin.test");
                requirementsSection.set("requirements-to-start.enabled", false);
                requirementsSection.set("requirements-to-start.permission", "quanelin.test");
                requirementsSection.set("requirements-to-get-rewards.enabled", false);
                requirementsSection.set("requirements-to-get-rewards.permission", "quanelin.test");

                try {
                    // salva la modifica del file di configurazione
                    QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
                    Logger.log(LogLevel.SUCCESS, "Requirements section generated and file saved.");
                } catch (IOException e) {
                    Logger.log(LogLevel.ERROR, "Failed to save quanelin.yml file." + e.getMessage());
                }
            } else {
                Logger.log(LogLevel.SUCCESS, "Requirements section found.");
            }
        });
    }

    public static void checkStringParam(ConfigurationSection section, String paramName, String paramDisplayName) {
        // A missing key logs an error, while a present but blank value falls to the second branch.
        // Example: no region key gives the error, and region: '' gives the blank warning.
        if (!section.contains(paramName)) {
            Logger.log(LogLevel.ERROR, "The parameter: " + paramDisplayName + " was not found in the section: " + section.getName());
        } else {
            String paramValue = section.getString(paramName);
            if (paramValue == null || paramValue.isEmpty()) {
                Logger.log(LogLevel.WARNING, "The parameter: " + paramDisplayName + " in the section: " + section.getName() + " its blank or null");
            }
        }
    }

    /**
     * Unlike checkStringParam, a missing list logs a warning rather than an error.
     */
    public static void checkListParam(ConfigurationSection section, String listName, String listDisplayName) {
        if (!section.contains(listName)) {
            Logger.log(LogLevel.WARNING, "List of: " + listDisplayName + " not founded in the section: " + section.getName());
        } else {
            List<String> listValues = section.getStringList(listName);
            // getStringList returns an empty list rather than null, so a value that is not a list
            // also ends up here.
            if (listValues.isEmpty()) {
                Logger.log(LogLevel.WARNING, "List of: " + listDisplayName + " in the section: " + section.getName() + " is empty or null");
            }
        }
    }

    /**
     * action is the key under the quanelin, so "boss.location" writes to
     * avamposts.<id>.boss.location, where check() reads it.
     */
    public void setQuanelinLocationValue(Player player ,String quanelinID, String action) {
        // Overwrites any previous value at that path. quanelinID is not checked against existing
        // entries, so an unknown id creates a new entry.
        QuanelinCommand.quanelinFile.set("avamposts." + quanelinID + "." + action, player.getLocation());
        try {
            // The success message and log follow the save, so a failed save reports only the
            // error.
            QuanelinCommand.quanelinFile.save(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            // Player feedback text comes from the shared messagesFile, so it reflects the last
            // reload.
            player.sendMessage(Parser.parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-value")));
            Logger.log(LogLevel.SUCCESS, "Quanelin location set.");
        } catch (IOException e) {
            player.sendMessage(Parser.parseKyori(QuanelinCommand.messagesFile.getString("admin-config-message-set-error")));
            Logger.log(LogLevel.ERROR, "Failed to save quanelin.yml file." + e.getMessage());
        }
    }

    /**
     * Order matters: both files must be reloaded before check, and check must run before Checker,
     * which works on disk copies independently.
     */
    public void consoleReload() {
        try {
            // Loading through options().configuration() refills the existing objects, so every
            // holder of QuanelinCommand.messagesFile and quanelinFile sees the new values.
            QuanelinCommand.messagesFile.options().configuration().load(new File(plugin.getDataFolder() + "/", "messages.yml"));
            QuanelinCommand.quanelinFile.options().configuration().load(new File(plugin.getDataFolder() + "/", "quanelin.yml"));
            // Runs against the values just read, so a save it makes keeps the edits on disk.
            check();
            // reloadConfig followed by saveConfig rewrites config.yml from the values just read.
            this.plugin.reloadConfig();
            this.plugin.saveConfig();
            // Checker reads and saves messages.yml from disk itself, so keys it adds are absent
            // from QuanelinCommand.messagesFile until the next reload.
            Checker checker = new Checker();
            checker.checkerMessages();
            Logger.log(LogLevel.INFO, "Reloaded File from console");
        } catch (IOException | InvalidConfigurationException e) {
            Logger.log(LogLevel.ERROR, "Error while reloading file from console");
            // A read or parse failure skips check and every later step. The exception is rethrown
            // unchecked, so a caller such as onEnable receives it.
            throw new RuntimeException(e);
        }
    }
}
