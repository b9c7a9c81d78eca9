// Stand-in for the Bukkit configuration API (Paper/Spigot): a root section read from and written to
// a YAML file through SnakeYAML, with defaults and a stored Location as its serialized map.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class FileConfiguration extends ConfigurationSection {
    private static final String TYPE_KEY = "==";
    private final YamlConfigurationOptions options = new YamlConfigurationOptions(this);
    private ConfigurationSection defaults;

    protected FileConfiguration() {
        super("");
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    public boolean isSet(String path) {
        return find(path) != null;
    }

    public void addDefault(String path, Object value) {
        if (defaults == null) {
            defaults = new YamlConfiguration();
        }
        defaults.set(path, value);
    }

    /**
     * Null is accepted here and drops the defaults; Bukkit rejects null with
     * IllegalArgumentException.
     */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    protected Object getDefault(String path) {
        return defaults == null ? null : defaults.get(path);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml().load(reader);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        map.clear();
        if (root != null) {
            fill(this, (Map<?, ?>) root);
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            // Every map with a "==" key is read as a Location, whatever that key names; Bukkit
            // builds the serializable class that the key names.
            if (entry.getValue() instanceof Map<?, ?> child && child.containsKey(TYPE_KEY)) {
                section.set(key, readLocation(child));
            } else if (entry.getValue() instanceof Map<?, ?> child) {
                fill(section.createSection(key), child);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    private static Location readLocation(Map<?, ?> values) {
        return new Location(Bukkit.getWorld(String.valueOf(values.get("world"))), number(values.get("x")),
                number(values.get("y")), number(values.get("z")), (float) number(values.get("yaw")), (float) number(values.get("pitch")));
    }

    private static double number(Object value) {
        return value instanceof Number n ? n.doubleValue() : 0;
    }

    public void save(File file) throws IOException {
        // Defaults are copied into this configuration itself, so saving changes its values; Bukkit
        // writes them out without adding them to the section.
        if (options.copyDefaults() && defaults != null) {
            copyMissing(defaults, this);
        }
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumper.setIndent(2);
        String text = map.isEmpty() ? "" : new Yaml(dumper).dump(toPlain(this));
        if (options.header() != null) {
            text = "# " + options.header().replace("\n", "\n# ") + "\n" + text;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }

    private static void copyMissing(ConfigurationSection from, ConfigurationSection to) {
        for (String key : from.getKeys(false)) {
            Object value = from.get(key);
            if (value instanceof ConfigurationSection child) {
                ConfigurationSection target = to.getConfigurationSection(key);
                copyMissing(child, target != null ? target : to.createSection(key));
            } else if (!to.getKeys(false).contains(key)) {
                to.set(key, value);
            }
        }
    }

    private static Map<String, Object> toPlain(ConfigurationSection section) {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            if (value instanceof ConfigurationSection child) {
                value = toPlain(child);
            } else if (value instanceof Location location) {
                Map<String, Object> serialized = new LinkedHashMap<>();
                serialized.put(TYPE_KEY, "org.bukkit.Location");
                serialized.put("world", location.getWorld() == null ? null : location.getWorld().getName());
                serialized.put("x", location.getX());
                serialized.put("y", location.getY());
                serialized.put("z", location.getZ());
                serialized.put("pitch", (double) location.getPitch());
                serialized.put("yaw", (double) location.getYaw());
                value = serialized;
            } else if (value instanceof List<?> list) {
                value = new ArrayList<>(list);
            }
            plain.put(key, value);
        }
        return plain;
    }
}
