// Stand-in for the Bukkit API (Paper/Spigot): the base class of a plug-in's main class, with its
// data folder, jar resources and config.yml (the jar's copy gives the defaults).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginClassLoader loader;
    private final File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        loader = (PluginClassLoader) getClass().getClassLoader();
        loader.plugin = this;
        dataFolder = new File(loader.file.getParentFile(), loader.description.getName());
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // A class from another loader fails with ClassCastException here; Bukkit throws
        // IllegalArgumentException.
        return clazz.cast(((PluginClassLoader) clazz.getClassLoader()).plugin);
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public String getName() {
        return loader.description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return loader.description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    protected File getFile() {
        return loader.file;
    }

    @Override
    public Logger getLogger() {
        // A plain named logger; Bukkit's PluginLogger also prefixes each message with the
        // plug-in's name.
        return Logger.getLogger(getName());
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Only the flag changes here; in Bukkit this protected method also calls onEnable or
        // onDisable.
        this.enabled = enabled;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }

    public InputStream getResource(String filename) {
        try {
            URL url = loader.findResource(filename);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            Server.print("Could not save config.yml: " + e);
        }
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream in = getResource("config.yml")) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                Server.print("Could not save config.yml: " + e);
            }
        }
    }
}
