// Stand-in for PlaceholderAPI's PlaceholderExpansion: register() records the expansion with the stand-in PlaceholderAPI plug-in.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPIPlugin.register(this);
    }
}
