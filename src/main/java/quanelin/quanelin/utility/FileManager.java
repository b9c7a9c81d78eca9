/*
 * Prepares the plugin's YAML files on startup. It writes the default config and copies the bundled
 * quanelin.yml and messages.yml into the data folder when they are absent. Developer mode forces
 * messages.yml to be replaced first. Both files are then checked and loaded, so the copies must
 * come before the loads.
 */
package quanelin.quanelin.utility;

import quanelin.quanelin.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager {

    Main plugin = Main.getPlugin(Main.class);

    public void caricaFiles() {
        plugin.getConfig().options().copyDefaults();
        // saveDefaultConfig writes config.yml from the jar only when no copy exists yet.
        plugin.saveDefaultConfig();
        // With developer-mode on, messages.yml is replaced from the jar on every start, and any
        // local edits are lost.
        if(plugin.getConfig().getBoolean("developer-mode")){
            Logger.log(LogLevel.WARNING, "Developer mode enabled");
            overrideFile("messages.yml", "");
        }

        // Copying before loading means loadFile normally finds the file already present.
        overrideFileIfNotExist("quanelin.yml", "");
        overrideFileIfNotExist("messages.yml", "");

        loadFile("messages.yml", "");
        loadFile("quanelin.yml", "");


    }

    /**
     * Resolves the file under the data folder plus the subfolder. If the file is missing, this
     * creates the folder when needed and then an empty file. Errors are logged, not thrown.
     */
    private void loadFile(String nome, String Folder) {
        Path folderPath = Paths.get(plugin.getDataFolder() + "/" + Folder);

        File file = new File(plugin.getDataFolder() + "/" + Folder, nome);
        if (!file.exists()) {
            try {
                if (!Files.exists(folderPath)) {
                    // createDirectory makes a single level and fails if the parent is missing;
                    // that failure lands in the catch below.
                    Files.createDirectory(folderPath);
                }
                if (Files.exists(folderPath)) {
                    YamlConfiguration.loadConfiguration(file);
                    Logger.log(LogLevel.INFO, "File: " + nome + " loaded with success");

                }
                file.createNewFile();
                Logger.log(LogLevel.INFO, "File: " + nome + " created with success");

            } catch (Exception exception) {
                Logger.log(LogLevel.ERROR, "Error during loading of file: " + nome);
            }
        } else {
            Logger.log(LogLevel.INFO, "File: " + nome + " loaded with success");
            YamlConfiguration.loadConfiguration(file);
        }
    }

    private void overrideFile(String nome, String Folder) {
        // requireNonNull throws if the resource is not bundled in the jar. Save errors are
        // rethrown unchecked and stop caricaFiles.
        FileConfiguration internalConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource(nome))));
        try {
            internalConfig.save(new File(plugin.getDataFolder() + "/" + Folder, nome));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * An existing file is never overwritten, so user edits survive. The bundled copy is read even
     * when it goes unused.
     */
    private void overrideFileIfNotExist(String nome, String Folder) {
        File file = new File(plugin.getDataFolder() + "/" + Folder, nome);
        FileConfiguration internalConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(Objects.requireNonNull(plugin.getResource(nome))));
        try {
            if (file.exists()) {
                Logger.log(LogLevel.INFO, "File exist: " + nome + " not override");
                return;
            } else {
                internalConfig.save(new File(plugin.getDataFolder() + "/" + Folder, nome));
                Logger.log(LogLevel.INFO, "File override: " + nome + " because not exist");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
