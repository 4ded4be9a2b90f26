/*
 * Executor for the gamblehearts command. It routes accept and decline from players to the shared
 * GambleListeners, and checks gamblehearts.admin before calling DeathWorldManager for the admin
 * subcommands. The checks run in a fixed order: gamble answers, then unknown names, then
 * permission, then the player argument. So a non-admin who types an unknown word gets the usage
 * line, not a permission error. Every path sends feedback and returns true, so Bukkit never prints
 * its own usage text.
 */
package dev.dalrara.gamblehearts.commands;

import dev.dalrara.gamblehearts.GambleHearts;
import dev.dalrara.gamblehearts.deathworld.DeathWorldManager;
import dev.dalrara.gamblehearts.util.Util;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /gamblehearts: accept and decline answer a gamble offer (the chat buttons run them); reload,
 * regenportal, removevoid and status are for admins.
 */
public class GambleHeartsCommand implements CommandExecutor {

    /**
     * Only these names reach the permission check; any other word gets the usage line.
     */
    private static final List<String> ADMIN_COMMANDS = List.of("reload", "regenportal", "removevoid", "status");

    private GambleHearts plugin;

    public GambleHeartsCommand(GambleHearts plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-casing lets ACCEPT or Accept match. With no argument the empty string matches
        // nothing and falls to the usage message.
        String sub = args.length > 0 ? args[0].toLowerCase() : "";
        DeathWorldManager dwm = plugin.getDeathWorldManager();

        // accept and decline skip the admin permission check, since any player answers their own
        // offer.
        if (sub.equals("accept") || sub.equals("decline")) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Util.color("&cOnly players can gamble."));
            } else if (sub.equals("accept")) {
                plugin.getGambleListeners().handleAccept((Player) sender);
            } else {
                plugin.getGambleListeners().handleDecline((Player) sender);
            }
            return true;
        }

        if (!ADMIN_COMMANDS.contains(sub)) {
            sender.sendMessage(Util.color("&7Usage: /" + label + " <accept|decline|reload|regenportal|removevoid|status>"));
            return true;
        }
        if (!sender.hasPermission("gamblehearts.admin")) {
            sender.sendMessage(Util.color("&cYou don't have permission to do that."));
            return true;
        }

        if (sub.equals("reload")) {
            // The order matters: reloadConfig replaces the in-memory config, loadOutcomes rebuilds
            // the list from it, and refreshBossBars then applies settings such as the bar colour
            // to bars already shown.
            plugin.reloadConfig();
            plugin.loadOutcomes();
            dwm.refreshBossBars();
            sender.sendMessage(Util.color("&aGambleHearts reloaded."));
            return true;
        }
        if (sub.equals("regenportal")) {
            dwm.regeneratePortal();
            sender.sendMessage(Util.color("&aThe escape portal was moved."));
            return true;
        }

        // the rest take a player
        if (args.length < 2) {
            sender.sendMessage(Util.color("&cUsage: /" + label + " " + sub + " <player>"));
            return true;
        }

        if (sub.equals("removevoid")) {
            // removePlayerFromVoid takes a Player, so the target must be online; an offline name
            // is reported instead.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(Util.color("&c" + args[1] + " is not online."));
                return true;
            }
            dwm.removePlayerFromVoid(target);
            sender.sendMessage(Util.color("&a" + target.getName() + " was removed from the void."));
            return true;
        }

        // status, also for players who are offline
        UUID uuid = Bukkit.getPlayerUniqueId(args[1]);
        // A null UUID means the server has no record of the name.
        if (uuid == null) {
            sender.sendMessage(Util.color("&c" + args[1] + " has never played here."));
            return true;
        }
        sender.sendMessage(Util.color("&e&l" + args[1] + "&7:"));
        // Every value is looked up by UUID, so the report works while the player is offline.
        sender.sendMessage(Util.color("&7Deaths: &f" + dwm.getDeathCount(uuid)
            + " &7Last life: &f" + dwm.isOnLastLife(uuid)
            + " &7Bankrupt once: &f" + dwm.hasBankruptOnce(uuid)
            + " &7Perma-banned: &f" + dwm.isPermaBanned(uuid)));
        // Kill counts are stored under the family keys zombie, creeper and skeleton.
        sender.sendMessage(Util.color("&7Kills: &f" + dwm.getKillCount(uuid, "zombie") + " zombies, "
            + dwm.getKillCount(uuid, "creeper") + " creepers, " + dwm.getKillCount(uuid, "skeleton") + " skeletons"
            + " &7Can escape: &f" + dwm.canEscape(uuid)));
        return true;
    }
}
