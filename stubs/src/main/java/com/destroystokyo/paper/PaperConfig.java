// Stand-in for the Paper server: a class only Paper ships, which plug-ins load to tell Paper from
// Spigot. The stand-in server hides it from plug-ins in Spigot mode.
package com.destroystokyo.paper;

public final class PaperConfig {
    private PaperConfig() {
    }
}
