// Stand-in for the Bukkit API (Paper/Spigot): what plugin.yml or paper-plugin.yml says of a plug-in.
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
    private final Map<String, Object> values;

    public PluginDescriptionFile(Map<String, Object> values) {
        this.values = values;
    }

    public String getName() {
        return String.valueOf(values.get("name"));
    }

    public String getVersion() {
        return String.valueOf(values.get("version"));
    }

    /** A key of the file as written, such as main, bootstrapper, loader or commands. */
    public Object get(String key) {
        return values.get(key);
    }
}
