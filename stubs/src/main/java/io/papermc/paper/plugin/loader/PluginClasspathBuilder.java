// Stand-in for the Paper API: what a plug-in loader is given; the plug-in adds nothing to it.
package io.papermc.paper.plugin.loader;

public interface PluginClasspathBuilder {
}
