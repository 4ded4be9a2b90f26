// Stand-in for the Paper API's Player: keeps what the plug-in sets and sends, for the host to read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {

    private final String name;
    public boolean online;
    public boolean op;
    public final Map<String, Boolean> permissions = new HashMap<>();
    public final List<Component> messages = new ArrayList<>();
    public final List<Component> actionBars = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    public String kickMessage;
    private int foodLevel = 20;
    private float exp;
    private int level;
    private Location bedSpawn;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void sendMessage(String message) { messages.add(Component.text(message)); }
    public void sendMessage(Component message) { messages.add(message); }
    public void sendActionBar(Component message) { actionBars.add(message); }
    /**
     * Only the title is kept, and the subtitle and the three timings are ignored.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { titles.add(title); }
    /**
     * Plays nothing and records nothing.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { }
    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public Location getBedSpawnLocation() { return bedSpawn; }
    public void setBedSpawnLocation(Location location) { bedSpawn = location; }

    /** A permission set on the player wins; else plugin.yml's default (true, false or op; op when not declared). */
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        // A default of not op is false here for every player, where Bukkit grants it to players
        // who are not op.
        String def = Bukkit.getServer().permissionDefaults.getOrDefault(permission, "op");
        return def.equals("true") || (op && def.equals("op"));
    }

    /** Quits the player, as a server does. */
    public void kickPlayer(String message) {
        kickMessage = message;
        Bukkit.getServer().quit(this);
    }
}
