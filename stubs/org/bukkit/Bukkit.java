// Stand-in for the Paper API's Bukkit: static access to the stand-in Server, for running the plug-in without Minecraft.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static World getWorld(String name) {
        return server.worlds.get(name);
    }

    public static List<World> getWorlds() {
        return new ArrayList<>(server.worlds.values());
    }

    public static Player getPlayer(UUID uuid) {
        Player player = server.players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    public static Player getPlayerExact(String name) {
        UUID uuid = getPlayerUniqueId(name);
        return uuid == null ? null : getPlayer(uuid);
    }

    /** The UUID of a player who has played here, online or not. */
    public static UUID getPlayerUniqueId(String name) {
        for (Player player : server.players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player.getUniqueId();
        }
        return null;
    }

    /**
     * The owner is ignored here, while Bukkit makes it the inventory's holder.
     */
    public static Inventory createInventory(Object owner, int size, Component title) {
        return new Inventory(size, title);
    }

    /**
     * The flags are dropped here, unlike Bukkit, which applies them to the bar.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        BossBar bar = new BossBar(title, color, style);
        server.bossBars.add(bar);
        return bar;
    }
}
