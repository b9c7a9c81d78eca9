// Stand-in for the Paper/Spigot server: the state a plug-in reaches through Bukkit (players,
// entities, the command map, plug-ins, the scheduler, the one world) and the console output.
package org.bukkit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * A class holding exactly one world, named "world", whereas Bukkit's Server is an interface that a
 * running server implements and that can hold several worlds.
 */
public class Server {
    // Plug-ins read this field by reflection, as on a real server.
    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final Scheduler scheduler = new Scheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final World world = new World("world");
    private final boolean paper;
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public Server(boolean paper) {
        this.paper = paper;
    }

    public boolean isPaper() {
        return paper;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    public Map<String, Player> getPlayers() {
        return players;
    }

    public Map<UUID, Entity> getEntities() {
        return entities;
    }

    /** Prints one console line, colour codes stripped. */
    public static void print(String text) {
        System.out.println(strip(text));
    }

    public static String strip(String text) {
        return text == null ? "null" : text.replaceAll("§.", "");
    }

    public static String plain(Component component) {
        return component == null ? "null" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static String describe(Location location) {
        return (location.getWorld() == null ? "?" : location.getWorld().getName()) + " " + location.getX() + " " + location.getY() + " " + location.getZ();
    }

    /** Runs tasks by server tick: runTask runs at the next tick, runTaskLater after its delay. */
    public static final class Scheduler implements BukkitScheduler {
        private final List<Task> tasks = new ArrayList<>();
        private long currentTick;

        @Override
        public BukkitTask runTask(Plugin plugin, Runnable runnable) {
            return runTaskLater(plugin, runnable, 1);
        }

        @Override
        public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
            Task task = new Task(runnable, currentTick + Math.max(1, delay));
            tasks.add(task);
            return task;
        }

        /**
         * Time moves only when tick() is called, on the caller's thread; Bukkit's scheduler
         * advances by itself every server tick.
         */
        public void tick() {
            currentTick++;
            List<Task> due = new ArrayList<>();
            for (Iterator<Task> it = tasks.iterator(); it.hasNext(); ) {
                Task task = it.next();
                if (task.cancelled || task.dueTick <= currentTick) {
                    it.remove();
                    if (!task.cancelled) {
                        due.add(task);
                    }
                }
            }
            for (Task task : due) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    // The exception becomes one console line; Bukkit logs it as a plug-in warning
                    // with its stack trace.
                    print("A task raised an exception: " + e);
                }
            }
        }
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long dueTick;
        private boolean cancelled;

        private Task(Runnable runnable, long dueTick) {
            this.runnable = runnable;
            this.dueTick = dueTick;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
