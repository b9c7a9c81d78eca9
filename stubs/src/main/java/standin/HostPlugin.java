// Stand-in for the WorldGuard and MythicMobs plug-ins as the server lists them: enabled, by name.
package standin;

import java.io.File;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

final class HostPlugin implements Plugin {
    private final String name;

    HostPlugin(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public File getDataFolder() {
        return new File("plugins", name);
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return new PluginDescriptionFile(Map.of("name", name, "version", "stand-in"));
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    @Override
    public boolean isEnabled() {
        // Always true in this stub, whereas a real server reports whether each plug-in is actually
        // enabled.
        return true;
    }
}
