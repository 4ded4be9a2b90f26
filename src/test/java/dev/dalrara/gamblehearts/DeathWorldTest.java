/*
 * Exercises DeathWorldManager through the loaded plug-in. The tests cover banishment after a
 * second bankruptcy, quest kill counting, mob buffs in the void, the three-part rescue condition,
 * persistence across quit and restart, and the admin subcommands. Each test drives the server with
 * joins, kills, respawns, teleports and scheduler ticks. It then checks worlds, inventories, boss
 * bars, chat and the saved YAML files. The helpers look up the world, the portal and the bar fresh
 * on every call, so they reflect changes such as regenportal.
 */
package dev.dalrara.gamblehearts;

import static org.junit.jupiter.api.Assertions.*;

import dev.dalrara.gamblehearts.deathworld.DeathWorldManager;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DeathWorldTest extends PluginTest {

    World voidWorld() {
        return Bukkit.getWorld(DeathWorldManager.DEATH_WORLD_NAME);
    }

    DeathWorldManager dwm() {
        return plugin.getDeathWorldManager();
    }

    Location portal() {
        // Reads deaths.yml on every call, so after regenportal or a restart it returns the new or
        // reloaded position.
        YamlConfiguration deaths = YamlConfiguration.loadConfiguration(dataFile("deaths.yml"));
        return new Location(voidWorld(), deaths.getInt("portal.x"), deaths.getInt("portal.y"), deaths.getInt("portal.z"));
    }

    BossBar barOf(Player player) {
        // Returns the first bar that lists the player, or null when no bar does.
        return server.bossBars.stream().filter(bar -> bar.getPlayers().contains(player)).findFirst().orElse(null);
    }

    @Test
    void secondBankruptcyBanishesToThePlatformWithGearAndABar() {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        // Each kill starts Bob at 2 health, one heart. The first kill only warns, and the second
        // marks him for the void.
        for (int i = 0; i < 2; i++) {
            setMaxHealth(bob, 2);
            server.kill(bob, alice);
        }
        // The move waits one tick after the respawn, so Bob stays in the overworld until tick(1).
        server.respawn(bob);
        assertEquals("world", bob.getWorld().getName());
        server.scheduler.tick(1);

        assertSame(voidWorld(), bob.getWorld());
        // The block at y 64 under Bob is solid, so he landed on the platform and not in empty
        // void.
        assertNotEquals(Material.AIR, voidWorld().getBlockAt(bob.getLocation().getBlockX(), 64, bob.getLocation().getBlockZ()).getType());
        assertEquals(Material.STONE_SWORD, bob.getInventory().getItem(0).getType());
        assertEquals(16, bob.getInventory().getItem(1).getAmount());
        // Banishment restores max health to 20, which is 10 hearts.
        assertEquals(20, maxHealth(bob));
        assertEquals(BarColor.RED, barOf(bob).getColor());
        server.scheduler.tick(20);
        // After 20 ticks the 60-minute timer has run about one second; the pattern accepts either
        // 59m 59s or 60m 0s.
        assertTrue(barOf(bob).getTitle().matches(".*(59m 59s|60m 0s) remaining"), barOf(bob).getTitle());
    }

    @Test
    void questKillsCountByFamilyOnlyInTheQuest() {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        // Outside the quest a kill neither counts nor sends a message.
        kill(bob, EntityType.ZOMBIE);
        assertEquals(0, dwm().getKillCount(bob.getUniqueId(), "zombie"));
        assertTrue(bob.messages.isEmpty());

        dwm().sendToDeathWorld(alice);
        // Zombie, husk, drowned and zombie villager count as zombie (4). Creeper counts as creeper
        // (1). Skeleton, stray and wither skeleton count as skeleton (3). The spider counts toward
        // none.
        kill(alice, EntityType.ZOMBIE, EntityType.HUSK, EntityType.DROWNED, EntityType.ZOMBIE_VILLAGER, EntityType.CREEPER,
            EntityType.SKELETON, EntityType.STRAY, EntityType.WITHER_SKELETON, EntityType.SPIDER);
        assertEquals(4, dwm().getKillCount(alice.getUniqueId(), "zombie"));
        assertEquals(1, dwm().getKillCount(alice.getUniqueId(), "creeper"));
        assertEquals(3, dwm().getKillCount(alice.getUniqueId(), "skeleton"));
        // Progress reads kills/required, with defaults 10, 5 and 2, and keeps counting past the
        // target, as 3/2 shows.
        assertTrue(chat(alice).contains("Zombie kill: 4/10\n[☠] Creeper kill: 1/5\n[☠] Skeleton kill: 1/2"));
        assertTrue(chat(alice).endsWith("Skeleton kill: 3/2"));
    }

    @Test
    void onlyVoidMonstersAreBuffed() {
        Monster buffed = server.spawn(voidWorld(), EntityType.ZOMBIE);
        Monster plain = server.spawn(Bukkit.getWorld("world"), EntityType.ZOMBIE);

        assertEquals(40, buffed.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        assertEquals(40, buffed.getHealth());
        assertEquals(4.5, buffed.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue());
        assertTrue(buffed.isGlowing());
        assertEquals(20, plain.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
        assertEquals(3, plain.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue());
        assertFalse(plain.isGlowing());
    }

    @Test
    void rescueTakesTimeKillsAndThePortalTogether() {
        for (String family : new String[] {"zombies", "creepers", "skeletons"}) {
            // Setting every family's requirement to 1 lets the three kills below meet it.
            plugin.getConfig().set("death-world.required-kills." + family, 1);
        }
        Player alice = server.join("Alice");
        Location bed = new Location(Bukkit.getWorld("world"), 40, 65, 40);
        alice.setBedSpawnLocation(bed);
        dwm().sendToDeathWorld(alice);
        kill(alice, EntityType.ZOMBIE, EntityType.CREEPER, EntityType.SKELETON);

        // kills and portal, not the time
        alice.teleport(portal());
        server.scheduler.tick(20);
        assertTrue(dwm().isDeathPlayer(alice));

        // time and kills, not the portal
        plugin.getConfig().set("death-world.survival-time-minutes", 0);
        // Five blocks off the portal is out of reach. With time and kills met, the bar turns green
        // and the action bar shows the portal at y 65.
        alice.teleport(portal().add(5, 0, 0));
        server.scheduler.tick(20);
        assertTrue(dwm().isDeathPlayer(alice));
        assertEquals(BarColor.GREEN, barOf(alice).getColor());
        Location portal = portal();
        assertEquals("PORTAL: " + portal.getBlockX() + ", 65, " + portal.getBlockZ(), Server.plain(alice.actionBars.get(0)));

        // time and portal, not the kills
        plugin.getConfig().set("death-world.required-kills.zombies", 3);
        plugin.getConfig().set("death-world.required-kills.skeletons", 2);
        // Four blocks off counts as at the portal, unlike five above.
        alice.teleport(portal().add(4, 0, 0));
        server.scheduler.tick(20);
        assertTrue(dwm().isDeathPlayer(alice));
        assertEquals("NEED: 2 zombies 1 skeletons", Server.plain(alice.actionBars.get(alice.actionBars.size() - 1)));

        // another banished player who is in another world does not stop the rescue
        Player bob = server.join("Bob");
        dwm().sendToDeathWorld(bob);
        bob.teleport(bed);
        // Husk, drowned and stray bring zombies to 3 and skeletons to 2, so every condition is met
        // while Bob waits in another world.
        kill(alice, EntityType.HUSK, EntityType.DROWNED, EntityType.STRAY);
        server.scheduler.tick(20);
        assertFalse(dwm().isDeathPlayer(alice));
        // On rescue Alice goes to her bed, gets 20 max health back and loses her bar. She is also
        // put on her last life, which is saved under lastlife in deaths.yml.
        assertEquals(bed.getBlockX(), alice.getLocation().getBlockX());
        assertSame(bed.getWorld(), alice.getWorld());
        assertEquals(20, maxHealth(alice));
        assertNull(barOf(alice));
        assertTrue(dwm().isOnLastLife(alice.getUniqueId()));
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("deaths.yml")).getStringList("lastlife").contains(alice.getUniqueId().toString()));
    }

    @Test
    void theQuestOutlastsDeathQuitAndRestart() throws Exception {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        dwm().sendToDeathWorld(alice);
        kill(alice, EntityType.ZOMBIE);

        // A null killer stands for a death that no player caused.
        server.kill(alice, null);
        server.respawn(alice);
        // The ticks cover the one-tick delayed handling; she is back in the void with her zombie
        // kill kept.
        server.scheduler.tick(20);
        assertSame(voidWorld(), alice.getWorld());
        assertEquals(1, dwm().getKillCount(alice.getUniqueId(), "zombie"));

        // Quitting removes her from the bar, and rejoining adds her back with her kill count
        // intact.
        server.quit(alice);
        assertNull(barOf(alice));
        server.join("Alice");
        assertNotNull(barOf(alice));
        assertEquals(1, dwm().getKillCount(alice.getUniqueId(), "zombie"));

        // deaths.yml is read back after a restart; the quest starts over
        dwm().handleDeath(bob);
        Location portal = portal();
        server.quit(alice);
        server.stop();
        // A fresh plug-in rebuilds the manager from deaths.yml. The banishment, Bob's death count
        // and the portal position come back, while kill counts reset to 0.
        plugin = (GambleHearts) server.loadPlugin();
        server.join("Alice");
        assertTrue(dwm().isDeathPlayer(alice));
        assertEquals(0, dwm().getKillCount(alice.getUniqueId(), "zombie"));
        assertNotNull(barOf(alice));
        assertEquals(1, dwm().getDeathCount(bob.getUniqueId()));
        assertEquals(0, portal.distance(portal()));
    }

    @Test
    void adminCommands() throws Exception {
        Player admin = server.join("Admin"), alice = server.join("Alice"), bob = server.join("Bob");
        // op lets Admin pass the gamblehearts.admin check, while Alice fails it.
        admin.op = true;
        dwm().sendToDeathWorld(alice);
        dwm().sendToDeathWorld(bob);
        kill(alice, EntityType.ZOMBIE);

        server.dispatch(alice, "gamblehearts reload");
        assertTrue(chat(alice).endsWith("You don't have permission to do that."));
        server.dispatch(admin, "gamblehearts status Alice");
        assertTrue(chat(admin).contains("Deaths: 0 Last life: false Bankrupt once: false Perma-banned: false\n"
            + "Kills: 1 zombies, 0 creepers, 0 skeletons Can escape: false"));
        server.quit(bob);
        // bob, in lower case and offline, still resolves to a UUID.
        server.dispatch(admin, "gamblehearts status bob");
        assertTrue(chat(admin).endsWith("Kills: 0 zombies, 0 creepers, 0 skeletons Can escape: false"));
        server.dispatch(admin, "gamblehearts status Nobody");
        assertTrue(chat(admin).endsWith("Nobody has never played here."));
        server.dispatch(admin, "gamblehearts removevoid");
        assertTrue(chat(admin).endsWith("Usage: /gamblehearts removevoid <player>"));
        server.dispatch(admin, "gamblehearts removevoid Bob");
        assertTrue(chat(admin).endsWith("Bob is not online."));
        server.dispatch(admin, "gamblehearts spin");
        assertTrue(chat(admin).endsWith("Usage: /gamblehearts <accept|decline|reload|regenportal|removevoid|status>"));

        server.dispatch(admin, "gamblehearts removevoid Alice");
        assertEquals("world", alice.getWorld().getName());
        assertFalse(dwm().isDeathPlayer(alice));
        assertEquals(20, maxHealth(alice));

        Location old = portal();
        server.dispatch(admin, "gamblehearts regenportal");
        Location moved = portal();
        // regenportal moves the portal and places END_GATEWAY at y 66 above the new spot.
        assertNotEquals(0, old.distance(moved));
        assertEquals(Material.END_GATEWAY, voidWorld().getBlockAt(moved.getBlockX(), 66, moved.getBlockZ()).getType());

        // Bob rejoins so he has a bar again for the reload to recolour.
        server.join("Bob");
        File config = dataFile("config.yml");
        // The edit is made on disk, so only the reload's reloadConfig brings the new colour in,
        // turning Bob's bar from red to blue.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("color: RED", "color: BLUE"));
        server.dispatch(admin, "gamblehearts reload");
        assertEquals(BarColor.BLUE, barOf(bob).getColor());
    }
}
