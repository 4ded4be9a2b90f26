// Stand-in for the Paper API's JavaPlugin: the data folder, config.yml, logger and commands of a plug-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Host side: called by the stand-in Server before onEnable. */
    public void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(description.getName());
    }

    public void onEnable() { }
    public void onDisable() { }

    public String getName() { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) {
        // Returns any plug-in's command, where Bukkit gives null for another plug-in's command.
        return Bukkit.getServer().commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Sets no defaults from the jar's config.yml, unlike Bukkit.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Copies the jar's config.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        // A missing resource gives a NullPointerException here, where Bukkit throws
        // IllegalArgumentException.
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
