/*
 * Bukkit entry point. On enable it writes the default config, loads the gamble outcomes, builds
 * the death-world manager, registers both listener classes and the gamblehearts command, and hooks
 * placeholders when PlaceholderAPI is present. The public map, set and list are kept here so other
 * classes and tests can read and change them. The manager is built before the listeners so they
 * can reach it through getDeathWorldManager. The config getters read getConfig() on every call, so
 * a value that is set or reloaded takes effect without a restart.
 */
package dev.dalrara.gamblehearts;

import dev.dalrara.gamblehearts.commands.GambleHeartsCommand;
import dev.dalrara.gamblehearts.deathworld.DeathWorldManager;
import dev.dalrara.gamblehearts.listeners.DeathWorldListeners;
import dev.dalrara.gamblehearts.listeners.GambleListeners;
import dev.dalrara.gamblehearts.placeholders.GambleHeartsPlaceholders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in the server loads. Holds the gamble state shared by the listeners: the pending offers
 * (killer to the time of the offer in ms), the players in the roll GUI and the outcomes from
 * config.yml.
 */
public class GambleHearts extends JavaPlugin {

    public HashMap<UUID, Long> pendingGambles = new HashMap<>();
    public HashSet<UUID> inGambleGui = new HashSet<>();
    public List<GambleOutcome> outcomes = new ArrayList<>();

    private DeathWorldManager deathWorldManager;
    private GambleListeners gambleListeners;
    private Random random = new Random();

    @Override
    public void onEnable() {
        // saveDefaultConfig leaves an existing config.yml alone, so an admin's edits survive a
        // restart while loadOutcomes always has a file to read.
        saveDefaultConfig();
        loadOutcomes();

        // makes the death world and its portal
        deathWorldManager = new DeathWorldManager(this);

        // Kept in a field so GambleHeartsCommand calls handleAccept and handleDecline on the same
        // registered instance.
        gambleListeners = new GambleListeners(this);
        Bukkit.getPluginManager().registerEvents(gambleListeners, this);
        Bukkit.getPluginManager().registerEvents(new DeathWorldListeners(this), this);
        getCommand("gamblehearts").setExecutor(new GambleHeartsCommand(this));

        // placeholders only when PlaceholderAPI is there
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new GambleHeartsPlaceholders(this).register();
        }
    }

    @Override
    public void onDisable() {
        deathWorldManager.cleanup();
    }

    // read the outcomes section of config.yml
    public void loadOutcomes() {
        // Clearing first lets a reload replace the outcomes rather than append duplicates.
        outcomes.clear();
        ConfigurationSection section = getConfig().getConfigurationSection("outcomes");
        if (section == null) return;

        // Only direct child keys are read, and each missing field falls back; for example, a key
        // jackpot with only hearts: 5 gives name jackpot, material PAPER and 5 hearts.
        for (String key : section.getKeys(false)) {
            GambleOutcome outcome = new GambleOutcome();
            outcome.name = section.getString(key + ".name", key);
            outcome.material = section.getString(key + ".material", "PAPER");
            outcome.hearts = section.getInt(key + ".hearts", 0);
            outcomes.add(outcome);
        }
    }

    public GambleOutcome pickRandomOutcome() {
        // Every configured outcome has the same chance, 1/size, such as 1/7 with seven outcomes.
        // nextInt needs a positive bound, so at least one outcome must be loaded.
        return outcomes.get(random.nextInt(outcomes.size()));
    }

    public int getSafeHearts() {
        // The hearts paid for answering NO, 1 when the key is unset.
        return getConfig().getInt("safe-hearts", 1);
    }

    // seconds
    public int getPromptTimeout() {
        // The default of 30 seconds is 600 ticks.
        return getConfig().getInt("prompt-timeout", 30);
    }

    public boolean isProtectionEnabled() {
        return getConfig().getBoolean("gui-damage-protection", true);
    }

    public boolean isFreezeEnabled() {
        return getConfig().getBoolean("gui-freeze", true);
    }

    public DeathWorldManager getDeathWorldManager() {
        return deathWorldManager;
    }

    public GambleListeners getGambleListeners() {
        return gambleListeners;
    }

    // One entry of the outcomes section
    public static class GambleOutcome {
        public String name;
        public String material;
        public int hearts;
    }
}
