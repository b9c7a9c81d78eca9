/*
 * Picks how the quanelin command is registered from the server type reported by Main. On Paper, a
 * QuanelinCommand object is put straight into the server's command map, which is obtained by
 * reflection. On Spigot, the executor and tab completer are attached to the command declared for
 * the plugin. If the server type is neither, nothing is registered.
 */
package quanelin.quanelin.utility;

import quanelin.quanelin.Main;
import quanelin.quanelin.paper.QuanelinCommand;
import quanelin.quanelin.spigot.QuanelinCommandSpigot;

import java.lang.reflect.Field;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;

/**
 * Registers the quanelin command in the form suited to the detected server type.
 */
public class CommandManager {

    /**
     * Resolved when the manager is built, so Main must already be loaded and enabled as a plugin.
     */
    Main plugin = Main.getPlugin(Main.class);

    public void registerCommands(){

        // The Paper path does not need a plugin.yml entry for the command. It registers the object
        // under the fallback prefix "quanelin".
        if(plugin.getServerType() == Main.ServerType.PAPER){
            Command paperCommand = new QuanelinCommand("quanelin");
            Logger.log(LogLevel.SUCCESS, "Paper command registered");
            CommandMap commandMap = getCommandMap();
            // A null map means the reflection failed and was already logged, so registration is
            // skipped.
            if (commandMap != null) {
                commandMap.register("quanelin", paperCommand);
            }
        }else if(plugin.getServerType() == Main.ServerType.SPIGOT){
            // getCommand returns null when the command is not declared for this plugin, which
            // leads to the error branch.
            PluginCommand spigotCommand = plugin.getCommand("quanelin");
            Logger.log(LogLevel.SUCCESS, "Spigot command registered");
            if (spigotCommand != null) {
                // Executor and tab completer are separate QuanelinCommandSpigot instances, so they
                // share no instance fields.
                spigotCommand.setExecutor(new QuanelinCommandSpigot());
                spigotCommand.setTabCompleter(new QuanelinCommandSpigot());
            } else {
                Logger.log(LogLevel.ERROR, "Error during command  (Spigot)");
            }
        }

    }

    /**
     * Reads the server's "commandMap" field by reflection. getDeclaredField looks only at the
     * server's own runtime class, not its superclasses. Returns null on failure instead of
     * throwing.
     */
    private CommandMap getCommandMap() {
        try {
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            return (CommandMap) commandMapField.get(Bukkit.getServer());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.log(LogLevel.ERROR,  "Error during command registration"+e.getMessage());
            return null;
        }
    }
}
