/*
 * Restores top-level message keys missing from messages.yml in the data folder by copying them
 * from the messages.yml bundled in the plugin JAR. Each added key is logged. The file is saved
 * only when at least one key was added.
 */
package quanelin.quanelin;

import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Objects;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Checker {
    Main plugin = Main.getPlugin(Main.class);

    public void checkerMessages() {
        FileConfiguration internalConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource("messages.yml"))));
        // getKeys(false) yields only top-level keys, so a nested key missing under a parent that
        // is present is not restored.
        Set<String> defaultKeys = internalConfig.getKeys(false);
        File pluginConfigFile = new File(plugin.getDataFolder(), "messages.yml");
        FileConfiguration pluginConfig = YamlConfiguration.loadConfiguration(pluginConfigFile);
        boolean messagesChanged = false;
        for (String key : defaultKeys) {
            if (!pluginConfig.contains(key)) {
                Logger.log(LogLevel.ERROR, "Message string not found for key: " + key + " (messages.yml)");
                // Copies the bundled value, which may be a whole section; keys already on disk are
                // never overwritten.
                pluginConfig.set(key, internalConfig.get(key));
                Logger.log(LogLevel.INFO, "Added message string for key: " + key + " (messages.yml)");
                messagesChanged = true;
            }
        }
        if (messagesChanged) {
            try {
                pluginConfig.save(pluginConfigFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
