// Stand-in for the Paper API's PluginCommand: a plug-in's command and the executor it is handed to.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {

    private final JavaPlugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, JavaPlugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() { return plugin; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
