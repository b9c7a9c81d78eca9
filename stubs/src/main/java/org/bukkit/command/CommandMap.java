// Stand-in for the Bukkit API (Paper/Spigot): the server's commands by label, alias and
// "prefix:label"; it runs a command line and completes one.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Server;

public class CommandMap {
    private final Map<String, Command> commands = new HashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        commands.putIfAbsent(command.getName().toLowerCase(Locale.ROOT), command);
        commands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) {
            commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        return true;
    }

    public Command getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    /** False when no command has that label; an exception in the command is reported. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = getCommand(words[0]);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            // Printed here; Bukkit wraps it in a CommandException and throws.
            Server.print("Unhandled exception executing command '" + commandLine + "': " + e);
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = getCommand(words[0]);
        return command == null ? null : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
