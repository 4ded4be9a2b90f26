/*
 * Starts a Server in target/example-server and loads the plug-in, then reports the death world's
 * platform size and the portal position read back from deaths.yml. It then plays one kill, an
 * accepted gamble and enough scheduler ticks for the roll to settle, and prints Alice's chat and
 * both players' hearts. The order matters: the offer exists only after kill, and the outcome lands
 * only after the ticks.
 */
package dev.dalrara.gamblehearts.example;

import java.io.File;

import dev.dalrara.gamblehearts.deathworld.DeathWorldManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Plays one kill on the stand-in server: Alice kills Bob, clicks [YES] and rolls for hearts.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("target/example-server"));
        server.loadPlugin();

        File deaths = new File(server.root, "plugins/GambleHearts/deaths.yml");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(deaths);
        // Counts the death world's stored blocks whose material is BLACKSTONE, which is the
        // platform the manager placed on startup.
        long platform = Bukkit.getWorld(DeathWorldManager.DEATH_WORLD_NAME).blocks.values().stream()
            .filter(block -> block == Material.BLACKSTONE).count();
        System.out.println("death world created, its platform has " + platform + " blackstone blocks");
        System.out.println("portal at " + saved.getInt("portal.x") + ", " + saved.getInt("portal.y") + ", "
            + saved.getInt("portal.z") + ", saved in " + deaths);

        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        server.kill(bob, alice);
        server.click(alice, "[YES]");
        // the reel takes 215 ticks, then the result shows for 40
        server.scheduler.tick(260);

        System.out.println("Alice was told:");
        alice.messages.forEach(message -> System.out.println("  " + Server.plain(message)));
        // Max health is kept in half-hearts, so dividing by 2 gives hearts; for example, a base of
        // 22.0 prints as 11.0 hearts.
        System.out.println("Alice has " + alice.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() / 2 + " hearts, Bob has "
            + bob.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue() / 2);
        server.stop();
    }
}
