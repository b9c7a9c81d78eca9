// Stand-in for the Bukkit server (Paper/Spigot): the class loader of one plug-in jar. On a Spigot
// server the Paper-only class com.destroystokyo.paper.PaperConfig can't be loaded.
package org.bukkit.plugin.java;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.plugin.PluginDescriptionFile;

public class PluginClassLoader extends URLClassLoader {
    final File file;
    final PluginDescriptionFile description;
    private final boolean paper;
    JavaPlugin plugin;

    public PluginClassLoader(File file, PluginDescriptionFile description, boolean paper, ClassLoader parent) throws MalformedURLException {
        super(new URL[]{file.toURI().toURL()}, parent);
        this.file = file;
        this.description = description;
        this.paper = paper;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!paper && name.startsWith("com.destroystokyo.paper.")) {
            throw new ClassNotFoundException(name);
        }
        return super.loadClass(name, resolve);
    }
}
