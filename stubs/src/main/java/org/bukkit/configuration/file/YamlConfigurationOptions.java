// Stand-in for the Bukkit configuration API (Paper/Spigot): the options of a YAML configuration.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final FileConfiguration configuration;
    private boolean copyDefaults;
    private String header;

    YamlConfigurationOptions(FileConfiguration configuration) {
        this.configuration = configuration;
    }

    public YamlConfiguration configuration() {
        return (YamlConfiguration) configuration;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    /**
     * Only save uses the header; load never reads it back, unlike Bukkit.
     */
    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
