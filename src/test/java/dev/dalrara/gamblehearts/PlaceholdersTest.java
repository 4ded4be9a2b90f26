package dev.dalrara.gamblehearts;

import static org.junit.jupiter.api.Assertions.*;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlaceholdersTest extends PluginTest {

    /**
     * JUnit runs the superclass's start first, so this stops the plug-in loaded there and loads it
     * again on the same server.
     */
    @BeforeEach
    void withPlaceholderAPI() throws Exception {
        server.stop();
        server.loadPlugin(PlaceholderAPIPlugin.PLUGIN_YML);
        plugin = (GambleHearts) server.loadPlugin();
    }

    String resolve(Player player, String params) {
        return PlaceholderAPIPlugin.setPlaceholders(player, "%gamblehearts_" + params + "%");
    }

    @Test
    void overworldPlayerHasNoQuest() {
        Player alice = server.join("Alice");
        // With 19 health points, the hearts placeholder below shows 9.
        setMaxHealth(alice, 19);

        // The unknown nonsense parameter is left as written, and zombies_needed is empty outside
        // the death world.
        assertEquals("9 0 false false [] %gamblehearts_nonsense%", PlaceholderAPIPlugin.setPlaceholders(alice,
            "%gamblehearts_hearts% %gamblehearts_deaths% %gamblehearts_in_void% %gamblehearts_is_last_life% [%gamblehearts_zombies_needed%] %gamblehearts_nonsense%"));
    }

    @Test
    void questPlaceholdersFollowTheKillsAndTime() {
        plugin.getConfig().set("death-world.required-kills.zombies", 2);
        Player alice = server.join("Alice");
        plugin.getDeathWorldManager().sendToDeathWorld(alice);
        kill(alice, EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.CREEPER);

        assertEquals("true", resolve(alice, "in_void"));
        // With 2 zombies required, 3 kills give 0 needed and 100%. The single creeper kill leaves
        // 4 needed at 20%, which means 5 creepers are required by default.
        assertEquals("3 0 2 100% 4 20%", resolve(alice, "zombies_killed") + " " + resolve(alice, "zombies_needed") + " "
            + resolve(alice, "zombies_required") + " " + resolve(alice, "zombie_progress") + " "
            + resolve(alice, "creepers_needed") + " " + resolve(alice, "creeper_progress"));
        assertEquals("0:00 60:00 0%", resolve(alice, "time_survived") + " " + resolve(alice, "time_required") + " "
            + resolve(alice, "time_progress"));
        // A second may pass between entering the death world and resolving the placeholder, so
        // either value is accepted.
        assertTrue(resolve(alice, "time_remaining").matches("59:59|60:00"));
        // Only one of the four marks is a check, so escape is refused.
        assertEquals("&c✗&a✓&c✗&c✗ false", resolve(alice, "quest_status") + " " + resolve(alice, "can_escape"));

        // These settings change after the player entered the death world, and the placeholders on
        // the next line already show the new values.
        plugin.getConfig().set("death-world.survival-time-minutes", 0);
        plugin.getConfig().set("death-world.required-kills.creepers", 1);
        plugin.getConfig().set("death-world.required-kills.skeletons", 0);
        assertEquals("0:00 100% &a✓&a✓&a✓&a✓ true", resolve(alice, "time_remaining") + " " + resolve(alice, "time_progress") + " "
            + resolve(alice, "quest_status") + " " + resolve(alice, "can_escape"));
    }
}
