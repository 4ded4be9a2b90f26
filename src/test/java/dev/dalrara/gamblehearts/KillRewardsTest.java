/*
 * Tests the player-kill side of the plug-in. A kill steals a heart and offers a gamble; YES opens
 * a rolling GUI that holds the player until it settles, NO pays the safe hearts, and unanswered
 * offers expire. Other cases cover the lifesteal floor and switch, bankruptcy leading to the void,
 * rolls to zero hearts and bans on a last life. Events are fired straight through the plugin
 * manager to see whether the listeners cancel them. onlyOutcome replaces the outcome list so a
 * roll's result is fixed.
 */
package dev.dalrara.gamblehearts;

import static org.junit.jupiter.api.Assertions.*;

import dev.dalrara.gamblehearts.util.Util;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class KillRewardsTest extends PluginTest {

    /**
     * Past the 215-tick reel but inside the 40-tick result pause, so slot 13 shows the final
     * outcome and nothing has been applied yet.
     */
    static final int ROLL_TICKS = 230;

    boolean cancelled(Event event) {
        // Fires the event through the registered listeners and reports whether any of them
        // cancelled it.
        return Bukkit.getPluginManager().callEvent(event).isCancelled();
    }

    void onlyOutcome(int hearts) {
        GambleHearts.GambleOutcome outcome = new GambleHearts.GambleOutcome();
        outcome.name = "&4Doom";
        outcome.material = "BONE";
        outcome.hearts = hearts;
        // With a single outcome, every roll lands on it.
        plugin.outcomes = List.of(outcome);
    }

    @Test
    void killStealsHeartsAndOffersTheGamble() {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        server.kill(bob, alice);

        // Losing one heart takes Bob from 20 to 18 max health.
        assertEquals(18, maxHealth(bob));
        assertTrue(chat(alice).contains("You stole 1 heart(s) from Bob!\n\nYou killed Bob! Gamble for hearts?\n[YES]  [NO]"));
        // Bob's notice is checked only after a few ticks have run.
        server.scheduler.tick(5);
        assertTrue(chat(bob).contains("You lost 1 heart(s) to Alice!"));
        // The fourth message is the button line: its own click runs accept, and its last child
        // runs decline.
        Component buttons = alice.messages.get(3);
        assertEquals("/gamblehearts accept", buttons.clickEvent().value());
        assertEquals("/gamblehearts decline", buttons.children().get(buttons.children().size() - 1).clickEvent().value());
    }

    @Test
    void yesRollsTheReelAndAppliesTheOutcomeItShows() {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        server.kill(bob, alice);
        server.click(alice, "[YES]");
        Inventory gui = alice.getOpenInventory().getTopInventory();
        assertEquals("Gamble Your Hearts", Server.plain(gui.title()));

        // while it rolls
        assertTrue(cancelled(new InventoryClickEvent(alice.getOpenInventory())));
        alice.closeInventory();
        server.scheduler.tick(1);
        assertSame(gui, alice.getOpenInventory().getTopInventory());
        assertTrue(cancelled(new EntityDamageEvent(alice)));
        Location here = alice.getLocation();
        // Moving a block is cancelled, while turning the head in place passes.
        assertTrue(cancelled(new PlayerMoveEvent(alice, here, here.clone().add(1, 0, 0))));
        assertFalse(cancelled(new PlayerMoveEvent(alice, here, new Location(here.getWorld(), here.getX(), here.getY(), here.getZ(), 90, 30))));
        server.kill(server.join("Carol"), alice);
        // A second kill during the roll makes no second offer, so the prompt appears exactly once.
        assertEquals(1, chat(alice).split("Gamble for hearts\\?").length - 1);

        server.scheduler.tick(ROLL_TICKS);
        // Slot 13 holds the item the reel stopped on, and its plain name identifies the outcome.
        String shown = Server.plain(gui.getItem(13).getItemMeta().displayName());
        GambleHearts.GambleOutcome outcome = plugin.outcomes.stream()
            .filter(o -> Server.plain(Util.color(o.name)).equals(shown)).findFirst().orElseThrow();
        server.scheduler.tick(40);

        assertNull(alice.getOpenInventory());
        // Each outcome heart is 2 health; for example, hearts 3 gives 26.
        assertEquals(20 + outcome.hearts * 2, maxHealth(alice));
        String told = outcome.hearts > 0 ? "You won " + outcome.hearts : outcome.hearts < 0 ? "You lost " + -outcome.hearts : "You got nothing";
        assertTrue(chat(alice).contains(told), chat(alice));
        // Once the result is applied, damage is no longer cancelled.
        assertFalse(cancelled(new EntityDamageEvent(alice)));
    }

    @Test
    void protectionAndFreezeCanBeTurnedOff() {
        plugin.getConfig().set("gui-damage-protection", false);
        plugin.getConfig().set("gui-freeze", false);
        Player alice = server.join("Alice");
        server.kill(server.join("Bob"), alice);
        server.click(alice, "[YES]");

        // With both switches off, damage and movement pass even with the GUI open.
        assertFalse(cancelled(new EntityDamageEvent(alice)));
        assertFalse(cancelled(new PlayerMoveEvent(alice, alice.getLocation(), alice.getLocation().add(1, 0, 0))));
    }

    @Test
    void noTakesTheSafeHearts() {
        Player alice = server.join("Alice");
        server.kill(server.join("Bob"), alice);
        server.click(alice, "[NO]");

        // 22 is two health above her starting 20, the one safe heart she is told of.
        assertEquals(22, maxHealth(alice));
        assertTrue(chat(alice).contains("You played it safe and got 1 heart(s)."));
    }

    @Test
    void offersExpireByTaskAndByTime() throws Exception {
        Player alice = server.join("Alice");
        server.dispatch(alice, "/gamblehearts accept");
        assertTrue(chat(alice).endsWith("You dont have a pending gamble!"));

        server.kill(server.join("Bob"), alice);
        // The default 30-second timeout is 600 ticks, after which the expiry task tells her and
        // drops the offer.
        server.scheduler.tick(30 * 20);
        assertTrue(chat(alice).endsWith("Your gamble offer expired."));
        server.click(alice, "[YES]");
        assertTrue(chat(alice).endsWith("You dont have a pending gamble!"));

        // the task has not run yet, the time has passed
        server.kill(server.join("Carol"), alice);
        // Backdating the offer by 30 001 ms puts it just past the 30-second timeout. So accept
        // rejects it by time even though the task has not fired.
        plugin.pendingGambles.put(alice.getUniqueId(), System.currentTimeMillis() - 30_001);
        server.click(alice, "[YES]");
        assertTrue(chat(alice).endsWith("Your gamble offer has expired!"));
        assertNull(alice.getOpenInventory());

        // the answered offer's task leaves a newer offer alone
        server.scheduler.tick(100);
        // Carol's offer task fires at its 600th tick, during the 500 ticks below. The sleep gives
        // Dave's offer a different time, and his offer must survive that task.
        Thread.sleep(2);
        server.kill(server.join("Dave"), alice);
        server.scheduler.tick(500);
        server.click(alice, "[YES]");
        assertNotNull(alice.getOpenInventory());
    }

    @Test
    void noOfferWithoutAnotherPlayerWithPermission() {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        // No offer and no lost heart follow a death without a killer, a self-kill, or a killer
        // lacking gamblehearts.use.
        server.kill(bob, null);
        server.kill(alice, alice);
        alice.permissions.put("gamblehearts.use", false);
        server.kill(bob, alice);

        assertTrue(plugin.pendingGambles.isEmpty());
        assertEquals(20, maxHealth(bob));
    }

    @Test
    void lifestealKeepsOneHeartAndCanBeSwitchedOff() {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        setMaxHealth(bob, 3);
        server.kill(bob, alice);
        // From 3 health, losing a full heart would leave 1, so lifesteal stops at 2, one whole
        // heart.
        assertEquals(2, maxHealth(bob));

        plugin.getConfig().set("lifesteal.enabled", false);
        // With lifesteal off, Bob keeps his 2 health but still gets the offer.
        server.kill(server.join("Carol"), bob);
        assertEquals(2, maxHealth(bob));
        assertTrue(plugin.pendingGambles.containsKey(bob.getUniqueId()));
    }

    @Test
    void bankruptcyWarnsFirstAndMarksForTheVoidSecond() {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        // Each round a kill from one heart bankrupts Bob. Rounds 1 and 3 reset him to 18 with a
        // warning, and round 2 resets him to 20 and marks him for the void. The mark is still
        // there in round 3 because no respawn removed it.
        for (int round = 1; round <= 3; round++) {
            setMaxHealth(bob, 2);
            server.kill(bob, alice);
            server.scheduler.tick(5);
            boolean second = round == 2;
            assertEquals(second ? 20 : 18, maxHealth(bob));
            assertEquals(round >= 2, plugin.getDeathWorldManager().pendingVoidSend.contains(bob.getUniqueId()));
            assertTrue(chat(bob).endsWith(second ? "SECOND BANKRUPTCY - YOU ARE BEING SENT TO THE VOID !!"
                : "If you reach 0 hearts again, you will be sent to the VOID.\n"));
            assertTrue(chat(alice).contains(second ? "Bob is being banished to the void!" : "Bob went bankrupt!"));
        }
    }

    @Test
    void rollingToZeroHeartsCostsARespawnHeartThenBanishes() {
        onlyOutcome(-5);
        plugin.getConfig().set("death-world.deaths-before-banish", 2);
        Player alice = server.join("Alice");

        // leaving in the pause after the reel stops forfeits the roll
        setMaxHealth(alice, 2);
        server.kill(server.join("Bob"), alice);
        server.click(alice, "[YES]");
        server.scheduler.tick(ROLL_TICKS);
        server.quit(alice);
        server.scheduler.tick(40);
        server.join("Alice");
        assertEquals(2, maxHealth(alice));
        assertEquals(0, plugin.getDeathWorldManager().getDeathCount(alice.getUniqueId()));

        server.kill(server.join("Bob"), alice);
        server.click(alice, "[YES]");
        // From one heart, a -5 roll hits zero. She is killed, with health 0, and keeps 18 max
        // health, the first of the two deaths deaths-before-banish allows.
        server.scheduler.tick(ROLL_TICKS + 40);
        assertTrue(chat(alice).endsWith("You gambled all your hearts away!"));
        assertEquals(18, maxHealth(alice));
        assertEquals(0, alice.getHealth());

        setMaxHealth(alice, 2);
        server.kill(server.join("Carol"), alice);
        server.click(alice, "[YES]");
        server.scheduler.tick(ROLL_TICKS + 40);
        // The second zero-heart death sends her to the void on a later tick, not at the roll.
        assertEquals("world", alice.getWorld().getName());
        server.scheduler.tick(20);
        assertEquals("deathworld", alice.getWorld().getName());
    }

    @Test
    void lastLifeEndsInAPermanentBan() throws Exception {
        Player alice = server.join("Alice"), bob = server.join("Bob");
        // The plug-in is stopped and reloaded after both UUIDs are written under lastlife, so both
        // start on their last life.
        server.stop();
        YamlConfiguration deaths = YamlConfiguration.loadConfiguration(dataFile("deaths.yml"));
        deaths.set("lastlife", List.of(alice.getUniqueId().toString(), bob.getUniqueId().toString()));
        deaths.save(dataFile("deaths.yml"));
        plugin = (GambleHearts) server.loadPlugin();

        // Dying on a last life bans Bob, saves him under banned in perma-banned.yml, and leaves
        // his max health at 20.
        server.kill(bob, alice);
        assertTrue(plugin.getDeathWorldManager().isPermaBanned(bob.getUniqueId()));
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("perma-banned.yml")).getStringList("banned").contains(bob.getUniqueId().toString()));
        assertEquals(20, maxHealth(bob));

        // the offer still follows; a roll to 0 on a last life bans and kicks
        onlyOutcome(-10);
        server.click(alice, "[YES]");
        server.scheduler.tick(ROLL_TICKS + 40);
        assertTrue(plugin.getDeathWorldManager().isPermaBanned(alice.getUniqueId()));
        assertFalse(alice.isOnline());
        assertTrue(alice.kickMessage.contains("PERMANENTLY BANNED"));
    }
}
