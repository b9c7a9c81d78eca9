// Stand-in for the Paper API: lets a plug-in add libraries to its class path before it loads.
package io.papermc.paper.plugin.loader;

public interface PluginLoader {
    void classloader(PluginClasspathBuilder classpathBuilder);
}
