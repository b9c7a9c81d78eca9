// Stand-in for the Paper API: what a bootstrapper is given; the plug-in reads nothing from it.
package io.papermc.paper.plugin.bootstrap;

public interface PluginProviderContext {
}
