package dev.dalrara.gamblehearts;

import static java.util.stream.Collectors.joining;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with GambleHearts loaded from its plugin.yml. */
abstract class PluginTest {

    @TempDir
    File root;
    Server server;
    GambleHearts plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(root);
        plugin = (GambleHearts) server.loadPlugin();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    File dataFile(String name) {
        return new File(root, "plugins/GambleHearts/" + name);
    }

    static double maxHealth(Player player) {
        return player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
    }

    /** The killer kills one freshly spawned mob of each type, in their world. */
    void kill(Player killer, EntityType... types) {
        for (EntityType type : types) {
            // Each mob spawns at the world's spawn and dies with the killer set, which fires the
            // death event.
            server.kill(server.spawn(killer.getWorld(), type), killer);
        }
    }

    static void setMaxHealth(Player player, double health) {
        player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(health);
    }

    static String chat(Player player) {
        return player.messages.stream().map(Server::plain).collect(joining("\n"));
    }
}
