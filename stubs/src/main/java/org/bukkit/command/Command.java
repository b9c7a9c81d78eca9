// Stand-in for the Bukkit API (Paper/Spigot): a command with a name and aliases.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /**
     * Empty here; Bukkit's default completes the last argument with matching online player names.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }
}
