// Stand-in for a Paper or Spigot server (with WorldGuard and MythicMobs): started from a server
// folder, it loads the jars in plugins/ and reads console lines (see the README) until `stop` or the
// end of input. Paper mode is the default; --spigot starts it in Spigot mode.
package standin;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.RegionGroup;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.session.MoveType;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.core.mobs.ActiveMob;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.bootstrap.PluginProviderContext;
import io.papermc.paper.plugin.loader.PluginClasspathBuilder;
import io.papermc.paper.plugin.loader.PluginLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;
import org.yaml.snakeyaml.Yaml;

public final class StandinServer {
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    private StandinServer(boolean paper) {
        server = new Server(paper);
        Bukkit.setServer(server);
    }

    public static void main(String[] args) throws Exception {
        StandinServer standin = new StandinServer(!Arrays.asList(args).contains("--spigot"));
        standin.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.equals("stop")) {
            try {
                standin.handle(line);
            } catch (RuntimeException e) {
                Server.print("Error while running '" + line + "': " + e);
            }
        }
        standin.stop();
    }

    private void start() throws Exception {
        Server.print("Starting stand-in " + Bukkit.getName() + " server");
        server.getPluginManager().addPlugin(new HostPlugin("WorldGuard"));
        server.getPluginManager().addPlugin(new HostPlugin("MythicMobs"));
        File bStats = new File("plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            // The owner's opt-out: the stand-in server has no network.
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        // Jars load in file-name order here, whereas a real server orders plug-ins by their
        // depend, softdepend and loadbefore entries.
        Arrays.sort(jars == null ? new File[0] : jars);
        for (File jar : jars == null ? new File[0] : jars) {
            load(jar);
        }
        for (JavaPlugin plugin : plugins) {
            Server.print("Loading " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.onLoad();
        }
        for (JavaPlugin plugin : plugins) {
            Server.print("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.setEnabled(true);
            try {
                plugin.onEnable();
            } catch (RuntimeException | LinkageError e) {
                Server.print("Error occurred while enabling " + plugin.getName() + ": " + e);
                plugin.setEnabled(false);
            }
        }
        Server.print("Done");
    }

    @SuppressWarnings("unchecked")
    private void load(File jar) throws Exception {
        Map<String, Object> yaml;
        String source;
        try (JarFile file = new JarFile(jar)) {
            ZipEntry entry = server.isPaper() && file.getEntry("paper-plugin.yml") != null
                    ? file.getEntry("paper-plugin.yml") : file.getEntry("plugin.yml");
            // A jar with neither descriptor throws here and stops start-up, whereas a real server
            // logs the bad jar and goes on loading the rest.
            source = entry.getName();
            try (InputStream in = file.getInputStream(entry)) {
                yaml = new Yaml().load(in);
            }
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        PluginClassLoader loader = new PluginClassLoader(jar, description, server.isPaper(), StandinServer.class.getClassLoader());
        if (source.equals("paper-plugin.yml")) {
            if (description.get("bootstrapper") != null) {
                ((PluginBootstrap) instantiate(loader, description.get("bootstrapper"))).bootstrap(new PluginProviderContext() { });
            }
            // The classpath builder is dropped after the call, so libraries a Paper loader adds
            // never reach the plug-in's class path, unlike on Paper.
            if (description.get("loader") != null) {
                ((PluginLoader) instantiate(loader, description.get("loader"))).classloader(new PluginClasspathBuilder() { });
            }
        } else if (description.get("commands") instanceof Map<?, ?> commands) {
            for (Map.Entry<?, ?> command : commands.entrySet()) {
                PluginCommand pluginCommand = new PluginCommand(String.valueOf(command.getKey()));
                if (command.getValue() instanceof Map<?, ?> options && options.get("aliases") instanceof List<?> aliases) {
                    pluginCommand.setAliases((List<String>) aliases);
                }
                server.getCommandMap().register(description.getName(), pluginCommand);
            }
        }
        JavaPlugin plugin = (JavaPlugin) instantiate(loader, description.get("main"));
        server.getPluginManager().addPlugin(plugin);
        plugins.add(plugin);
    }

    private static Object instantiate(ClassLoader loader, Object className) throws Exception {
        return Class.forName(String.valueOf(className), true, loader).getDeclaredConstructor().newInstance();
    }

    private void stop() {
        // Plug-ins are disabled in load order and an exception from onDisable is not caught,
        // whereas Bukkit disables in reverse order and logs such errors.
        for (JavaPlugin plugin : plugins) {
            Server.print("Disabling " + plugin.getName());
            plugin.onDisable();
            plugin.setEnabled(false);
        }
        Server.print("Server stopped");
    }

    /** One console line, then one tick (`tick N` runs N ticks instead). */
    private void handle(String line) {
        String[] words = line.split(" ");
        int ticks = 1;
        switch (words[0]) {
            case "" -> { }
            case "join" -> {
                Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(server.getWorld(), 0, 64, 0));
                server.getPlayers().put(player.getName(), player);
                Server.print(player.getName() + " joined the game");
                WorldGuard.getInstance().getPlatform().getSessionManager().join(player);
            }
            case "perm" -> player(words[1]).addPermission(words[2]);
            case "as" -> {
                Player player = player(words[1]);
                String command = rest(line, 2);
                Server.print(player.getName() + " issued server command: /" + command);
                Bukkit.dispatchCommand(player, command);
            }
            case "tab" -> {
                List<String> completions = server.getCommandMap().tabComplete(player(words[1]), rest(line, 2));
                Server.print("Completions: " + (completions == null ? "none" : String.join(", ", completions)));
            }
            case "chat" -> {
                Player player = player(words[1]);
                String text = rest(line, 2);
                // The chat event is called on the console thread, not asynchronously as on a real
                // server.
                Event event = server.isPaper() ? new AsyncChatEvent(player, Component.text(text)) : new AsyncPlayerChatEvent(player, text);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    Server.print("<" + player.getName() + "> " + text);
                }
            }
            case "click" -> {
                Player player = player(words[1]);
                if (player.getOpenView() == null) {
                    Server.print(player.getName() + " has no inventory open");
                } else {
                    ClickType click = words.length > 3 && words[3].equals("right") ? ClickType.RIGHT : ClickType.LEFT;
                    server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenView(), Integer.parseInt(words[2]), click));
                }
            }
            case "move" -> player(words[1]).moveTo(new Location(server.getWorld(), Double.parseDouble(words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4])), MoveType.MOVE);
            case "die" -> {
                Server.print(words[1] + " died");
                server.getPluginManager().callEvent(new PlayerDeathEvent(player(words[1])));
            }
            case "quit" -> {
                Player player = player(words[1]);
                server.getPluginManager().callEvent(new PlayerQuitEvent(player));
                WorldGuard.getInstance().getPlatform().getSessionManager().quit(player);
                server.getPlayers().remove(player.getName());
                Server.print(player.getName() + " left the game");
            }
            case "rg" -> region(words);
            case "mob" -> {
                MythicBukkit.inst().getMobManager().define(words[1]);
                Server.print("Mob type " + words[1] + " defined");
            }
            case "kill" -> kill(words[1]);
            case "tick" -> ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            default -> Bukkit.dispatchCommand(server.getConsoleSender(), line);
        }
        // Ticks run only after a console line, not twenty times a second as on a real server, so
        // scheduled tasks wait for input or a tick command.
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
    }

    private Player player(String name) {
        Player player = Bukkit.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return player;
    }

    private static String rest(String line, int words) {
        String rest = line;
        for (int i = 0; i < words; i++) {
            rest = rest.substring(rest.indexOf(' ') + 1);
        }
        return rest;
    }

    private void region(String[] words) {
        Map<String, ProtectedRegion> regions = WorldGuard.getInstance().getRegions();
        switch (words[1]) {
            case "define" -> {
                double[] numbers = Arrays.stream(words, 3, 9).mapToDouble(Double::parseDouble).toArray();
                regions.put(words[2], new ProtectedRegion(words[2], Arrays.copyOfRange(numbers, 0, 3), Arrays.copyOfRange(numbers, 3, 6)));
                Server.print("Region " + words[2] + " defined");
            }
            case "flag" -> {
                Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(words[3]);
                if (flag == null) {
                    throw new IllegalArgumentException("no flag " + words[3]);
                }
                RegionGroup group = words.length > 6 && words[5].equals("-g")
                        ? RegionGroup.valueOf(words[6].toUpperCase().replace("NONMEMBERS", "NON_MEMBERS")) : RegionGroup.ALL;
                setFlag(regions.get(words[2]), flag, words[4], group);
                Server.print("Region " + words[2] + ": flag " + words[3] + " set to " + words[4] + " for " + group);
            }
            case "addmember" -> {
                regions.get(words[2]).addMember(words[3]);
                Server.print("Region " + words[2] + ": member " + words[3] + " added");
            }
            default -> Server.print("Unknown region command: " + words[1]);
        }
    }

    private static <T> void setFlag(ProtectedRegion region, Flag<T> flag, String value, RegionGroup group) {
        region.setFlag(flag, flag.parse(value), group);
    }

    /** One live mob of that type dies: it leaves the world, then MythicMobs reports its death. */
    private void kill(String type) {
        for (ActiveMob mob : MythicBukkit.inst().getMobManager().getActiveMobs()) {
            if (mob.getEntity().getType().equals(type) && server.getEntities().remove(mob.getUniqueId()) != null) {
                MythicBukkit.inst().getMobManager().getActiveMobs().remove(mob);
                Server.print("Mob " + type + " " + mob.getUniqueId() + " died at " + Server.describe(mob.getEntity().getLocation()));
                server.getPluginManager().callEvent(new MythicMobDeathEvent(mob));
                return;
            }
        }
        Server.print("No live mob " + type);
    }
}
