// Stand-in for the Paper API's YamlConfiguration: loads a YAML file through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration, as on a server. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map) config.map = (Map<String, Object>) loaded;
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }
}
