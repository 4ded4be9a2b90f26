// Stand-in for the Paper API's PluginDescriptionFile: what a plugin.yml says.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final String name, version, main;
    public final Set<String> commands = new LinkedHashSet<>();
    /** Each permission's default: true, false or op. */
    public final Map<String, String> permissionDefaults = new HashMap<>();

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(String pluginYml) {
        // A missing name, version or main passes silently here, where Bukkit throws
        // InvalidDescriptionException.
        Map<String, Object> yaml = new Yaml().load(pluginYml);
        name = (String) yaml.get("name");
        version = String.valueOf(yaml.get("version"));
        main = (String) yaml.get("main");
        commands.addAll(((Map<String, Object>) yaml.getOrDefault("commands", Map.of())).keySet());
        ((Map<String, Map<String, Object>>) yaml.getOrDefault("permissions", Map.of()))
                .forEach((permission, entry) -> permissionDefaults.put(permission, String.valueOf(entry.getOrDefault("default", "op"))));
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
}
