/*
 * Checks startup and shutdown. Enabling builds the death world with a blackstone platform at y 64
 * and an END_GATEWAY above the saved portal, writes config.yml, and loads seven outcomes while
 * PlaceholderAPI is absent. Stopping removes every player from the boss bar and writes
 * perma-banned.yml.
 */
package dev.dalrara.gamblehearts;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class GambleHeartsTest extends PluginTest {

    @Test
    void startsWithTheDeathWorldAndStopsCleanly() {
        World deathWorld = Bukkit.getWorld("deathworld");
        assertTrue(deathWorld.blocks.containsValue(Material.BLACKSTONE));
        assertNotEquals(Material.AIR, deathWorld.getBlockAt(0, 64, 0).getType());
        YamlConfiguration deaths = YamlConfiguration.loadConfiguration(dataFile("deaths.yml"));
        assertEquals(Material.END_GATEWAY, deathWorld.getBlockAt(deaths.getInt("portal.x"), 66, deaths.getInt("portal.z")).getType());
        assertTrue(dataFile("config.yml").exists());
        // Seven is the number of outcomes in the bundled config.yml.
        assertEquals(7, plugin.outcomes.size());
        assertNull(Bukkit.getPluginManager().getPlugin("PlaceholderAPI"));

        plugin.getDeathWorldManager().sendToDeathWorld(server.join("Alice"));
        BossBar bar = server.bossBars.get(0);
        server.stop();
        assertTrue(bar.getPlayers().isEmpty());
        assertTrue(dataFile("perma-banned.yml").exists());
    }
}
