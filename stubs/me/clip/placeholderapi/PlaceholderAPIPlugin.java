// Stand-in for the PlaceholderAPI plug-in: keeps the registered expansions and resolves %identifier_params% through them.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    /** Its plugin.yml, for the stand-in Server's loadPlugin. */
    public static final String PLUGIN_YML = "name: PlaceholderAPI\nversion: stand-in\nmain: " + PlaceholderAPIPlugin.class.getName() + "\n";
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static PlaceholderAPIPlugin instance;

    private final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    @Override
    public void onEnable() {
        instance = this;
    }

    @Override
    public void onDisable() {
        instance = null;
    }

    /** Fails while PlaceholderAPI is not enabled. */
    public static boolean register(PlaceholderExpansion expansion) {
        instance.expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    /** An unknown identifier, or an expansion that answers null, leaves the placeholder as written. */
    public static String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            PlaceholderExpansion expansion = instance.expansions.get(matcher.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
