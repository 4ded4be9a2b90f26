package dev.dalrara.gamblehearts.listeners;

import dev.dalrara.gamblehearts.GambleHearts;
import dev.dalrara.gamblehearts.deathworld.DeathWorldManager;
import dev.dalrara.gamblehearts.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles kill rewards: lifesteal, the gamble offer sent to the killer, and the roll GUI. A player
 * stays in inGambleGui from the moment the GUI opens until the outcome is applied. A player stays
 * in spinning only while the reel is running, so closing is blocked during the roll but not during
 * the final 40-tick pause.
 */
public class GambleListeners implements Listener
{
    private GambleHearts plugin;
    private final String GUI_TITLE = "§8§lGamble Your Hearts";
    private List<UUID> spinning = new ArrayList<>();

    public GambleListeners(GambleHearts plugin)
    {
        this.plugin = plugin;
    }

    /**
     * Runs at MONITOR, after other handlers, and is skipped for cancelled deaths.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKill(PlayerDeathEvent e)
    {
        Player dead = e.getEntity();
        // Lifesteal below runs before the pending and GUI checks. A killer who already has an
        // offer or is mid-roll still drains the victim; only the new offer is skipped.
        Player killer = dead.getKiller();

        // no killer = dont care
        if(killer == null)
            return;

        // self kill doesnt count
        if(killer.equals(dead))
            return;

        // check perm
        if(!killer.hasPermission("gamblehearts.use"))
            return;

        // LIFESTEAL - do this before the pending/gui checks
        handleLifesteal(dead, killer);

        // already has a pending gamble?
        if(plugin.pendingGambles.containsKey(killer.getUniqueId()))
            return;

        // already in gui?
        if(plugin.inGambleGui.contains(killer.getUniqueId()))
            return;

        // add to pending
        long offered = System.currentTimeMillis();
        plugin.pendingGambles.put(killer.getUniqueId(), offered);

        // send the prompt messages
        String yesText = plugin.getConfig().getString("messages.yes-button", "&a&l[YES]");
        String noText = plugin.getConfig().getString("messages.no-button", "&c&l[NO]");
        // %player% is replaced with the victim's name, not the killer's.
        String promptText = plugin.getConfig().getString("messages.prompt", "&eYou killed &c%player%&e! Gamble for hearts?");

        // swap out the placeholder with actual player name
        promptText = promptText.replace("%player%", dead.getName());

        // build the messages with clickable buttons
        Component prompt = Util.color(promptText);

        Component yes = Util.color(yesText)
                .clickEvent(ClickEvent.runCommand("/gamblehearts accept"))
                .hoverEvent(HoverEvent.showText(Util.color("&aClick to gamble!")));

        Component no = Util.color(noText)
                .clickEvent(ClickEvent.runCommand("/gamblehearts decline"))
                .hoverEvent(HoverEvent.showText(Util.color("&7Take safe " + plugin.getSafeHearts() + " heart(s)")));

        // send to killer
        killer.sendMessage(Component.empty());
        killer.sendMessage(prompt);
        // Both buttons are sent on one line, joined by two spaces.
        killer.sendMessage(yes.append(Component.text("  ")).append(no));
        killer.sendMessage(Component.empty());

        // play sound
        killer.playSound(killer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);

        // auto-expire after timeout
        int timeout = plugin.getPromptTimeout();
        // The timeout is in seconds and is converted to server ticks, so 30 seconds becomes 600
        // ticks. This task removes only the offer it was started for, matched by its timestamp.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if(plugin.pendingGambles.remove(killer.getUniqueId(), offered))
            {
                // The entry is removed even if the killer is offline. The message goes only to an
                // online player.
                if(killer.isOnline())
                {
                    killer.sendMessage(Util.color("&7Your gamble offer expired."));
                }
            }
        }, timeout * 20L);
    }

    @EventHandler
    public void onInvClick(InventoryClickEvent e)
    {
        // stop people from taking items out the gui
        if(e.getView().title().toString().contains("Gamble Your Hearts"))
        {
            e.setCancelled(true);
        }
    }

    /**
     * Opening an inventory from inside the close event is not supported by Bukkit, which is why
     * the reopen waits one tick.
     */
    @EventHandler
    public void onInvClose(InventoryCloseEvent e)
    {
        // player closed mid-roll? bring em back
        if(!(e.getPlayer() instanceof Player)){ return; }

        Player p = (Player) e.getPlayer();

        if(spinning.contains(p.getUniqueId()))
        {
            // reopen on the next tick
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // This is checked again because the roll may finish or the player may leave within
                // that tick.
                if(spinning.contains(p.getUniqueId()) && p.isOnline())
                {
                    p.openInventory(e.getInventory());
                    p.sendMessage(Util.color("&cYou can't close this while the roll is happening!"));
                }
            }, 1L);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent e)
    {
        // Protection covers the whole inGambleGui period, including the 40-tick pause after the
        // reel stops.
        if(!plugin.isProtectionEnabled()){ return; }

        // protect people in the gui from damage
        if(e.getEntity() instanceof Player)
        {
            Player p = (Player) e.getEntity();
            if(plugin.inGambleGui.contains(p.getUniqueId()))
            {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e)
    {
        if(!plugin.isFreezeEnabled()){ return; }

        // prevent movement while theyre in the gui
        Player p = e.getPlayer();

        if(plugin.inGambleGui.contains(p.getUniqueId()))
        {
            // only cancel if theyre actually moving location, not just looking around
            if(e.getFrom().getX() != e.getTo().getX() ||
               e.getFrom().getY() != e.getTo().getY() ||
               e.getFrom().getZ() != e.getTo().getZ())
            {
                e.setCancelled(true);
            }
        }
    }

    /**
     * A running reel also cleans up on its own when it sees the player offline.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent e)
    {
        // cleanup pending stuff when player leaves
        plugin.pendingGambles.remove(e.getPlayer().getUniqueId());
        plugin.inGambleGui.remove(e.getPlayer().getUniqueId());
        spinning.remove(e.getPlayer().getUniqueId());
    }

    /**
     * Handles lifesteal mechanic on player death
     */
    private void handleLifesteal(Player dead, Player killer)
    {
        // Check if lifesteal is enabled
        if(!plugin.getConfig().getBoolean("lifesteal.enabled", true)){ return; }

        // Don't lifesteal if they died in deathworld
        // The world name is compared exactly and is case-sensitive.
        if(dead.getWorld().getName().equals(DeathWorldManager.DEATH_WORLD_NAME)){ return; }

        // Check if victim is on last life
        DeathWorldManager dwm = plugin.getDeathWorldManager();
        // This is checked before any heart math. The victim's max health is left as is, and the
        // killer gets no lifesteal message, but the gamble offer still follows.
        if(dwm.isOnLastLife(dead.getUniqueId()))
        {
            // Permanent ban
            dwm.handleLastLifeDeath(dead);
            dead.sendMessage(Util.color("&4&lYou have died on your last life. You are permanently banned."));
            return;
        }

        // Get how many hearts to steal (1 heart = 2 health)
        int heartsLost = plugin.getConfig().getInt("lifesteal.hearts-lost-on-death", 1);

        // Check notification settings
        boolean notifyVictim = plugin.getConfig().getBoolean("lifesteal.notify-victim", true);
        boolean notifyKiller = plugin.getConfig().getBoolean("lifesteal.notify-killer", true);

        // Get current max health of victim
        double currentMax = dead.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();

        // Calculate new max health (subtract hearts * 2 since each heart is 2 health)
        double newMax = currentMax - (heartsLost * 2.0);

        // STEP 1 - Check if they go to 0 hearts and starts bankruptcy
        if(newMax <= 0)
        {
            // 0 means a first bankruptcy and 1 means a second. Any other value changes nothing and
            // just returns.
            int bankruptResult = dwm.handleLifestealBankruptcy(dead);

            if(bankruptResult == 0){
                // First bankruptcy - respawn with X hearts from config
                int bankruptHearts = plugin.getConfig().getInt("lifesteal.first-bankruptcy-hearts", 9);
                // With the default of 9 hearts, the base becomes 18.0.
                dead.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(bankruptHearts * 2.0);

                // Warn them shortly after death
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if(dead.isOnline()){
                        dead.sendMessage(Util.color(""));
                        dead.sendMessage(Util.color("&4&l! BANKRUPTCY WARNING !"));
                        dead.sendMessage(Util.color("&cYou went to 0 hearts. You respawned with &e" + bankruptHearts + " hearts."));
                        dead.sendMessage(Util.color("&cIf you reach 0 hearts again, &4&lyou will be sent to the VOID&c."));
                        dead.sendMessage(Util.color(""));
                    }
                }, 5L);

                // Notify killer
                if(notifyKiller){
                    killer.sendMessage(Util.color("&a" + dead.getName() + " &7went bankrupt! They lost all their hearts."));
                }
            }
            else if(bankruptResult == 1){
                // Second bankruptcy - reset to 20 health then send to void
                dead.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20.0);

                // Flag for void send instead of normal respawn
                dwm.pendingVoidSend.add(dead.getUniqueId());

                dead.sendMessage(Util.color("&4&l!! SECOND BANKRUPTCY - YOU ARE BEING SENT TO THE VOID !!"));

                if(notifyKiller){
                    killer.sendMessage(Util.color("&a" + dead.getName() + " &7is being banished to the void!"));
                }
            }

            return;
        }

        // STEP 2 - Normal lifesteal

        // Minimum 1 heart (2 health)
        if(newMax < 2.0){
            // Here newMax is above 0, so only values between 0 and 2 are raised. For example, 3.0
            // minus 2.0 gives 1.0, which becomes 2.0.
            newMax = 2.0;
        }

        // Set victim's new max health
        dead.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(newMax);

        // Notify victim with delay
        if(notifyVictim){
            String msg = plugin.getConfig().getString("messages.lifesteal-victim",
                    "&cYou lost &4%hearts% &cheart(s) to &4%killer%&c!");
            msg = msg.replace("%hearts%", String.valueOf(heartsLost));
            msg = msg.replace("%killer%", killer.getName());
            msg = msg.replace("%victim%", dead.getName());

            // use a new final variable for the lambda
            String finalMsg = msg;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if(dead.isOnline()){
                    dead.sendMessage(Util.color(finalMsg));
                }
            }, 5L);
        }

        // Notify killer
        if(notifyKiller){
            String msg = plugin.getConfig().getString("messages.lifesteal-killer",
                    "&aYou stole &2%hearts% &aheart(s) from &2%victim%&a!");
            msg = msg.replace("%hearts%", String.valueOf(heartsLost));
            msg = msg.replace("%killer%", killer.getName());
            msg = msg.replace("%victim%", dead.getName());
            killer.sendMessage(Util.color(msg));
        }
    }

    // open the gamble gui
    public void openGambleGui(Player player)
    {
        // add to active gui list
        plugin.inGambleGui.add(player.getUniqueId());

        // create 27 slot inventory (three rows)
        Inventory gui = Bukkit.createInventory(null, 27, Util.color(GUI_TITLE));

        // fill with some glass panes for the "roulette" feel
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        // The same ItemStack is placed in all 27 slots.
        ItemMeta glassMeta = glass.getItemMeta();
        glassMeta.displayName(Component.text(" "));
        glass.setItemMeta(glassMeta);

        for(int i = 0; i < 27; i++)
        {
            gui.setItem(i, glass);
        }

        // put arrow in middle of the top row
        ItemStack arrow = new ItemStack(Material.ARROW);
        ItemMeta arrowMeta = arrow.getItemMeta();
        arrowMeta.displayName(Util.color("&e&lRolling..."));
        arrow.setItemMeta(arrowMeta);
        // Slot 4 is the centre of the top row, above reel slot 13.
        gui.setItem(4, arrow);

        // open for player
        player.openInventory(gui);

        // play opening sound
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);

        // start the rolling animation
        startRollingAnimation(player, gui);
    }

    /**
     * The outcome is fixed before any animation runs. The reel items are for display only and
     * never affect the result.
     */
    private void startRollingAnimation(Player player, Inventory gui)
    {
        // pick the final outcome NOW (server authoritative)
        GambleHearts.GambleOutcome finalOutcome = plugin.pickRandomOutcome();

        // mark as spinning so we know not to let them close the gui
        spinning.add(player.getUniqueId());

        // slots in the middle row that will cycle through
        int[] slots = {10, 11, 12, 13, 14, 15, 16};

        // This runs every server tick. delay is the number of server ticks between reel steps.
        // The steps take 31×2 + 12×3 + 9×5 + 6×8 + 2×12 = 215 server ticks before the 40-tick
        // pause.
        new BukkitRunnable()
        {
            int steps = 0;
            int maxSteps = 60; // how many reel steps the animation runs
            int delay = 2;
            int tickCounter = 0;

            public void run()
            {
                // safety - if player left, stop
                if(!player.isOnline())
                {
                    plugin.inGambleGui.remove(player.getUniqueId());
                    spinning.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                tickCounter++;

                // slow down as we get closer to the end
                if(steps > maxSteps * 0.5){ delay = 3; }
                if(steps > maxSteps * 0.7){ delay = 5; }
                if(steps > maxSteps * 0.85){ delay = 8; }
                if(steps > maxSteps * 0.95){ delay = 12; }

                if(tickCounter >= delay)
                {
                    tickCounter = 0;
                    steps++;

                    // shift items along (reel animation)
                    for(int i = 0; i < slots.length - 1; i++)
                    {
                        gui.setItem(slots[i], gui.getItem(slots[i + 1]));
                    }

                    // add new random item at the end (or the final one if near the end)
                    GambleHearts.GambleOutcome randomOutcome;
                    // Steps 57 to 60 feed finalOutcome, so slots 13 to 16 all show it when the
                    // reel stops.
                    if(steps >= maxSteps - 3)
                    {
                        // near the end, show what we picked
                        randomOutcome = finalOutcome;
                    }
                    else
                    {
                        // just show random stuff during the spin
                        randomOutcome = plugin.outcomes.get((int)(Math.random() * plugin.outcomes.size()));
                    }
                    gui.setItem(slots[slots.length - 1], createOutcomeItem(randomOutcome));

                    // play tick sound
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1f);
                }

                // done spinning?
                if(steps >= maxSteps)
                {
                    // cancel only stops future runs; the rest of this run still executes.
                    cancel();

                    // show the final result in the arrow position
                    ItemStack resultArrow = new ItemStack(Material.ARROW);
                    ItemMeta meta = resultArrow.getItemMeta();
                    meta.displayName(Util.color("&6&lResult!"));
                    resultArrow.setItemMeta(meta);
                    gui.setItem(4, resultArrow);

                    // put the final item in center of the rolling area
                    gui.setItem(13, createOutcomeItem(finalOutcome));

                    // wait a bit then apply and close
                    Bukkit.getScheduler().runTaskLater(plugin, () -> {
                        // spinning is cleared before closeInventory so onInvClose does not reopen
                        // the GUI. inGambleGui is cleared last so damage protection and the freeze
                        // last until the outcome has been applied.
                        spinning.remove(player.getUniqueId());
                        // a player who left during the pause gets nothing, as when leaving mid-roll
                        if(player.isOnline())
                        {
                            applyOutcome(player, finalOutcome);
                            player.closeInventory();
                        }
                        plugin.inGambleGui.remove(player.getUniqueId());
                    }, 40L);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private ItemStack createOutcomeItem(GambleHearts.GambleOutcome outcome)
    {
        // get the material from config
        Material mat;
        try{
            // Config names are upper-cased to match enum constants. Any unknown or invalid name
            // falls back to PAPER.
            mat = Material.valueOf(outcome.material.toUpperCase());
        }catch(Exception e){
            mat = Material.PAPER;
        }

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Util.color(outcome.name));

        // add description as lore
        List<Component> lore = new ArrayList<>();
        if(outcome.hearts > 0)
        {
            lore.add(Util.color("&7You will gain &a" + outcome.hearts + " &7heart(s)"));
        }
        else if(outcome.hearts < 0)
        {
            lore.add(Util.color("&7You will lose &c" + Math.abs(outcome.hearts) + " &7heart(s)"));
        }
        else
        {
            lore.add(Util.color("&7Nothing happens"));
        }
        meta.lore(lore);

        item.setItemMeta(meta);
        return item;
    }

    private void applyOutcome(Player player, GambleHearts.GambleOutcome outcome)
    {
        // calculate the heart change in game units (1 heart = 2 life)
        double currentMax = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
        // Integer hearts are doubled into health points, so an outcome of -3 gives -6.0.
        double change = outcome.hearts * 2; // heart to life conversion
        double newMax = currentMax + change;

        // check for death (hearts <= 0)
        if(newMax <= 0)
        {
            // send death message
            String deathMsg = plugin.getConfig().getString("messages.death-by-gamble", "&4&lYou gambled all your hearts away!");
            player.sendMessage(Util.color(deathMsg));
            player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 1f);

            // check death mode
            boolean sendToDeathWorld = plugin.getDeathWorldManager().handleDeath(player);

            // On this branch max health is not changed here. The teleport runs 20 ticks later.
            if(sendToDeathWorld){
                // Send to death world after a short delay
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    plugin.getDeathWorldManager().sendToDeathWorld(player);
                }, 20L);
            } else {
                // Respawn normally with appropriate hearts
                int respawnHearts = plugin.getDeathWorldManager().getHeartsForRespawn(player);

                // Set their max health BEFORE killing them, so when they respawn they keep the hearts
                player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(respawnHearts * 2.0);

                // kill the player
                player.setHealth(0);
            }
            return;
        }

        // dont go below 2 life (1 heart minimum)
        if(newMax < 2)
        {
            // Here newMax is above 0, so only results between 0 and 2 are raised to one heart.
            newMax = 2;
        }

        // apply the new max health
        player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(newMax);

        // heal them a bit if they gained hearts
        if(change > 0)
        {
            // This heals by the amount gained, but never above the new max.
            player.setHealth(Math.min(player.getHealth() + change, newMax));
        }

        // cap current health to max
        if(player.getHealth() > newMax)
        {
            player.setHealth(newMax);
        }

        // send message
        String msg;
        if(outcome.hearts > 0)
        {
            msg = plugin.getConfig().getString("messages.won", "&aYou won &e%hearts% &aheart(s)!");
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
        }
        else if(outcome.hearts < 0)
        {
            msg = plugin.getConfig().getString("messages.lost", "&cYou lost &e%hearts% &cheart(s)!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 0.8f);
        }
        else
        {
            msg = plugin.getConfig().getString("messages.nothing", "&7You got nothing...");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
        }

        // replace placeholder
        msg = msg.replace("%hearts%", String.valueOf(Math.abs(outcome.hearts)));
        player.sendMessage(Util.color(msg));
    }

    // handle accepting a gamble
    public void handleAccept(Player player)
    {
        // check if they have a pending gamble
        if(!plugin.pendingGambles.containsKey(player.getUniqueId()))
        {
            player.sendMessage(Util.color("&cYou dont have a pending gamble!"));
            return;
        }

        // check if it expired
        long timestamp = plugin.pendingGambles.get(player.getUniqueId());
        long now = System.currentTimeMillis();
        int timeout = plugin.getPromptTimeout();

        // The timeout is checked again in milliseconds because the expiry task may not have run
        // yet. With 30 seconds, an offer older than 30000 ms is refused.
        if(now - timestamp > timeout * 1000L)
        {
            plugin.pendingGambles.remove(player.getUniqueId());
            player.sendMessage(Util.color("&cYour gamble offer has expired!"));
            return;
        }

        // remove from pending and open gui
        plugin.pendingGambles.remove(player.getUniqueId());
        openGambleGui(player);
    }

    // handle declining a gamble - gives safe hearts
    public void handleDecline(Player player)
    {
        // check if they have a pending gamble
        if(!plugin.pendingGambles.containsKey(player.getUniqueId()))
        {
            player.sendMessage(Util.color("&cYou dont have a pending gamble!"));
            return;
        }

        plugin.pendingGambles.remove(player.getUniqueId());

        // give them the safe hearts
        int safeHearts = plugin.getSafeHearts();
        // Unlike gamble outcomes, the safe reward has no clamp. With 1 safe heart, the max rises
        // by 2.0.
        double change = safeHearts * 2; // convert to life
        double currentMax = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();

        player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(currentMax + change);
        // Current health rises by the same amount, capped at the new max.
        player.setHealth(Math.min(player.getHealth() + change, currentMax + change));

        String msg = plugin.getConfig().getString("messages.declined", "&7You played it safe and got &e%hearts% &7heart(s).");
        msg = msg.replace("%hearts%", String.valueOf(safeHearts));
        player.sendMessage(Util.color(msg));
        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1f, 1f);
    }
}
