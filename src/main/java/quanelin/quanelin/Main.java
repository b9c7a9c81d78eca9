package quanelin.quanelin;

import quanelin.quanelin.utility.CommandManager;
import quanelin.quanelin.utility.EventManager;
import quanelin.quanelin.utility.FileManager;
import quanelin.quanelin.utility.LogLevel;
import quanelin.quanelin.utility.Logger;
import quanelin.quanelin.worldguard.WGQuanelin;
import quanelin.quanelin.worldguard.WGQuanelinEntry;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.BooleanFlag;
import com.sk89q.worldguard.protection.flags.RegionGroup;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {
    Main plugin;
    EventManager eventManager;
    CommandManager commandManager;
    FileManager fileManager;
    QuanelinFileManager quanelinFileManager;
    public static BooleanFlag QUANELIN_FLAG_;

    public static StateFlag QUANELIN_REQUIREMENTS_FLAG_;

    // Sovrascritto in onEnable con il valore letto dal manifest del JAR
    public boolean ispremiumversion = false;
    String version= "1.1";

    @Override
    public void onEnable() {
        plugin = this;
        this.eventManager = new EventManager();
        this.commandManager = new CommandManager();
        this.fileManager = new FileManager();
        // Files and commands are set up before the manifest and dependency checks, so they are
        // active even if a later step throws.
        this.fileManager.caricaFiles();
        this.commandManager.registerCommands();
        this.eventManager.registraEventi();


        // Recupera il file JAR del tuo plugin
        File pluginFile = getFile();

        // Verifica che la libreria Adventure sia disponibile
        try {
            // Enabling is aborted with an exception when Adventure classes are absent, since
            // messages are parsed with Parser.parseKyori.
            Class.forName("net.kyori.adventure.text.Component");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        try {
            // Apri il JAR del plugin e leggi ispremiumversion dal manifest
            JarFile jarFile = new JarFile(pluginFile);
            // getManifest() returns null for a jar without a manifest, which would throw here
            // before any attribute is read.
            Manifest manifest = jarFile.getManifest();
            Attributes attributes = manifest.getMainAttributes();
            String isPremiumVersion = attributes.getValue("ispremiumversion");
            ispremiumversion = Boolean.parseBoolean(isPremiumVersion);

            // Not reached on an IOException above, so the jar is left open in that case.
            jarFile.close();

        } catch (IOException e) {
            Logger.log(LogLevel.ERROR, "Something went wrong with the plugin.yml file." + e.getMessage());
        }

        if (ispremiumversion) {
            Logger.log(LogLevel.SUCCESS, "Quanelin premium version enabled");
        } else {
            Logger.log(LogLevel.SUCCESS, "Quanelin free version enabled");
        }

        int pluginId = 18487; // id del plugin su bStats

        try {
            // Any failure while setting up metrics is logged and does not stop the plugin from
            // enabling.
            Metrics metrics = new Metrics(this, pluginId);
            // ispremiumversion questa variabile ci indica che stiamo lavorando su un plugin premium
            metrics.addCustomChart(new SimplePie("is_premium", () -> {return String.valueOf(ispremiumversion);}));
            // versione del plugin
            metrics.addCustomChart(new  SimplePie("version", () -> {return version;}));
            Logger.log(LogLevel.SUCCESS, "Bstats Metrics loaded successfully.");
        } catch (Exception e) {
            Logger.log(LogLevel.ERROR, "Something went wrong with Bstats Metrics.");
            Logger.log(LogLevel.ERROR, e.getMessage());
        }



        // Controlla se MythicMobs è presente sul server
        Plugin mythicMobsPlugin = Bukkit.getPluginManager().getPlugin("MythicMobs");
        boolean isMythicMobsEnabled = mythicMobsPlugin != null && mythicMobsPlugin.isEnabled();

        // Segnala se MythicMobs è presente o meno
        if (isMythicMobsEnabled) {
            Logger.log(LogLevel.SUCCESS, "MythicMobs found, enabling support");
        } else {
            // Only logged; enabling continues without MythicMobs.
            Logger.log(LogLevel.ERROR, "MythicMobs not found, Please download it for proper functionality.");
        }
        // Controlla se WorldGuard è presente sul server
        Plugin worldGuardPlugin = Bukkit.getPluginManager().getPlugin("WorldGuard");
        boolean isWorldGuardEnabled = worldGuardPlugin != null && worldGuardPlugin.isEnabled();
        // Segnala se WorldGuard è presente o meno
        if (isWorldGuardEnabled) {
            Logger.log(LogLevel.SUCCESS, "WorldGuard found, enabling support");
        } else {
            // Only logged; the WorldGuard calls below run anyway and depend on the WorldGuard
            // classes being available.
            Logger.log(LogLevel.ERROR, "WorldGuard not found, Please download it for proper functionality.");
        }

        // Initialize WorldGuard support
        SessionManager sessionManager = WorldGuard.getInstance().getPlatform().getSessionManager();
        // Passing null as the second argument registers each handler at the end of WorldGuard's
        // handler list.
        sessionManager.registerHandler(WGQuanelinEntry.FACTORY, null);
        sessionManager.registerHandler(WGQuanelin.FACTORY, null);
        // Let's load the quanelin module!

        this.quanelinFileManager = new QuanelinFileManager();
        // Runs last, so the file check happens after the commands, events and WorldGuard handlers
        // are registered.
        this.quanelinFileManager.consoleReload();
    }

    @Override
    public void onDisable() {
        plugin = null;
    }
    @Override
    public void onLoad() {
        // Flags have to be registered in onLoad, before WorldGuard loads its regions; registering
        // them later is rejected.
        FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
        try {
            // create the quanelin region flags
            BooleanFlag QUANELIN_FLAG = new BooleanFlag("quanelin-system", RegionGroup.ALL);
            // Second argument false makes the flag's default state deny.
            StateFlag QUANELIN_REQUIREMENTS_FLAG = new StateFlag("quanelin-join-requirement",false);
            registry.register(QUANELIN_FLAG);
            registry.register(QUANELIN_REQUIREMENTS_FLAG);
            // The static fields are set only after both registrations succeed; after a conflict
            // they stay null.
            QUANELIN_FLAG_ = QUANELIN_FLAG;
            QUANELIN_REQUIREMENTS_FLAG_ = QUANELIN_REQUIREMENTS_FLAG;
            // only set our field if there was no error
        } catch (FlagConflictException e) {
            // some other plugin registered a flag by the same name already.
            Logger.log(LogLevel.ERROR,"Something went wrong with the flag registry." + e.getMessage());
        }
    }


    // Metodo per verificare se la versione è la versione premium o gratuita
    public Boolean isPremiumVersion() {
        return ispremiumversion;
    }

    public enum ServerType {
        PAPER, SPIGOT
    }

    /**
     * Detected by whether a class that only Paper ships can be loaded; any other server is
     * reported as SPIGOT.
     */
    public ServerType getServerType() {
        ServerType type;
        try {
            Class.forName("com.destroystokyo.paper.PaperConfig");
            type = ServerType.PAPER;
        } catch (ClassNotFoundException e) {
            type = ServerType.SPIGOT;
        }
        return type;
    }




}
