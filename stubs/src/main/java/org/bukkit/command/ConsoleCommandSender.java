// Stand-in for the Bukkit API (Paper/Spigot): the server console; its messages are printed.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public void sendMessage(String message) {
        Server.print(message);
    }

    @Override
    public void sendMessage(Component message) {
        Server.print(Server.plain(message));
    }
}
