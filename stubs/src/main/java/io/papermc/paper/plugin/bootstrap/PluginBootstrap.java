// Stand-in for the Paper API: run by a Paper server before the plug-in is loaded.
package io.papermc.paper.plugin.bootstrap;

public interface PluginBootstrap {
    void bootstrap(PluginProviderContext context);
}
