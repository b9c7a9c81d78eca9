/*
 * Implements Paper's PluginBootstrap with an empty bootstrap method, so the bootstrap phase
 * performs no work and ignores its context.
 */
package quanelin.quanelin;

import io.papermc.paper.plugin.bootstrap.PluginBootstrap;
import io.papermc.paper.plugin.bootstrap.PluginProviderContext;

import org.jetbrains.annotations.NotNull;

public class Bootstrapper implements PluginBootstrap {
    @Override
    public void bootstrap(@NotNull PluginProviderContext context){

    }
}
