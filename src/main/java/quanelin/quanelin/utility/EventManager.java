/*
 * Registers one set of four listeners, kill, config GUI, player death and player quit, with
 * Bukkit's plugin manager. The Paper or Spigot variants are chosen by Main's detected server type.
 * Registering only one set keeps each event from being handled twice.
 */
package quanelin.quanelin.utility;

import quanelin.quanelin.Main;
import quanelin.quanelin.paper.events.ConfigGUIEvents;
import quanelin.quanelin.paper.events.KillMobEvent;
import quanelin.quanelin.paper.events.OnPlayerDeathEvent;
import quanelin.quanelin.paper.events.OnPlayerQuit;
import quanelin.quanelin.spigot.events.ConfigGUIEventsSpigot;
import quanelin.quanelin.spigot.events.KillMobEventSpigot;
import quanelin.quanelin.spigot.events.OnPlayerDeathEventSpigot;
import quanelin.quanelin.spigot.events.OnPlayerQuitSpigot;

public class EventManager {

    /**
     * Looked up when the manager is built; the plugin is also the owner passed to every listener
     * registration.
     */
    Main plugin = Main.getPlugin(Main.class);

    public void registraEventi(){
        if(plugin.getServerType() == Main.ServerType.PAPER){
            Logger.log(LogLevel.SUCCESS, "Paper events registered");
            plugin.getServer().getPluginManager().registerEvents(new KillMobEvent(), plugin);
            plugin.getServer().getPluginManager().registerEvents(new ConfigGUIEvents(), plugin);
            plugin.getServer().getPluginManager().registerEvents(new OnPlayerDeathEvent(),plugin);
            plugin.getServer().getPluginManager().registerEvents(new OnPlayerQuit(),plugin);
        }else if(plugin.getServerType() == Main.ServerType.SPIGOT){
            Logger.log(LogLevel.SUCCESS, "Spigot events registered");
            plugin.getServer().getPluginManager().registerEvents(new KillMobEventSpigot(), plugin);
            plugin.getServer().getPluginManager().registerEvents(new ConfigGUIEventsSpigot(), plugin);
            plugin.getServer().getPluginManager().registerEvents(new OnPlayerDeathEventSpigot(),plugin);
            plugin.getServer().getPluginManager().registerEvents(new OnPlayerQuitSpigot(),plugin);
        }
    }
}
