package dev.dalrara.gamblehearts.listeners;

import dev.dalrara.gamblehearts.GambleHearts;
import dev.dalrara.gamblehearts.deathworld.DeathWorldManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Hands the death world's events to DeathWorldManager: joins and quits, respawns into the void,
 * buffed void mobs and quest kills.
 */
public class DeathWorldListeners implements Listener
{
    private GambleHearts plugin;

    public DeathWorldListeners(GambleHearts plugin)
    {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e)
    {
        // kicks perma banned, gives void players their bar back
        plugin.getDeathWorldManager().handleJoin(e.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e)
    {
        plugin.getDeathWorldManager().handleQuit(e.getPlayer());
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e)
    {
        DeathWorldManager dwm = plugin.getDeathWorldManager();
        Player p = e.getPlayer();

        // second bankruptcy - off to the void
        if(dwm.pendingVoidSend.remove(p.getUniqueId()))
        {
            // a teleport inside the respawn event doesnt hold, so wait a tick
            Bukkit.getScheduler().runTaskLater(plugin, () -> dwm.sendToDeathWorld(p), 1L);
            return;
        }

        // died during the quest - back to the void spawn, kills kept
        if(dwm.isDeathPlayer(p))
        {
            e.setRespawnLocation(Bukkit.getWorld(DeathWorldManager.DEATH_WORLD_NAME).getSpawnLocation());
        }
    }

    @EventHandler
    public void onSpawn(CreatureSpawnEvent e)
    {
        // only monsters in the void get buffed
        if(!(e.getEntity() instanceof Monster)){ return; }
        if(!e.getEntity().getWorld().getName().equals(DeathWorldManager.DEATH_WORLD_NAME)){ return; }

        plugin.getDeathWorldManager().buffMob((Monster) e.getEntity());
    }

    @EventHandler
    public void onMobKill(EntityDeathEvent e)
    {
        // only kills by a player count
        Player killer = e.getEntity().getKiller();
        if(killer == null){ return; }

        plugin.getDeathWorldManager().handleMobKill(killer, e.getEntity().getType());
    }
}
