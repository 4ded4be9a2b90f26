// Stand-in for a Paper server: loads plug-ins from plugin.yml, keeps worlds and players, and lets a host drive ticks, joins, kills and commands.
package org.bukkit;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    public final File root;
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final PluginManager pluginManager = new PluginManager();
    public final Map<String, World> worlds = new LinkedHashMap<>();
    /** Everyone who has played here; online or not. */
    public final Map<UUID, Player> players = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final Map<String, String> permissionDefaults = new HashMap<>();
    public final List<BossBar> bossBars = new ArrayList<>();

    public Server(File root) {
        this.root = root;
        // A new Server replaces the one that Bukkit hands out, whereas Bukkit.setServer refuses to
        // redefine it once it is set.
        Bukkit.server = this;
        createWorld(new WorldCreator("world")).setSpawnLocation(0, 65, 0);
    }

    /** Loads and enables the plug-in whose plugin.yml is on the classpath. */
    public JavaPlugin loadPlugin() throws Exception {
        return loadPlugin(new String(getClass().getResourceAsStream("/plugin.yml").readAllBytes(), StandardCharsets.UTF_8));
    }

    public JavaPlugin loadPlugin(String pluginYml) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(pluginYml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()));
        for (String name : description.commands) {
            commands.put(name, new PluginCommand(name));
        }
        permissionDefaults.putAll(description.permissionDefaults);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        pluginManager.disablePlugins();
    }

    public World createWorld(WorldCreator creator) {
        // Only the creator's name is used, so type, generator and structure settings have no
        // effect, unlike on Paper.
        return worlds.computeIfAbsent(creator.name(), World::new);
    }

    /** A player joins at the main world's spawn the first time, where they left after that. */
    public Player join(String name) {
        UUID uuid = Bukkit.getPlayerUniqueId(name);
        Player player = uuid != null ? players.get(uuid) : new Player(name, Bukkit.getWorlds().get(0).getSpawnLocation());
        players.put(player.getUniqueId(), player);
        player.online = true;
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.online = false;
    }

    /** The victim dies, killed by killer (or by no player when null). */
    public void kill(LivingEntity victim, Player killer) {
        victim.killer = killer;
        victim.setHealth(0);
        pluginManager.callEvent(victim instanceof Player ? new PlayerDeathEvent((Player) victim) : new EntityDeathEvent(victim));
    }

    public void respawn(Player player) {
        Location spawn = player.getBedSpawnLocation() != null ? player.getBedSpawnLocation() : Bukkit.getWorlds().get(0).getSpawnLocation();
        PlayerRespawnEvent event = pluginManager.callEvent(new PlayerRespawnEvent(player, spawn));
        player.teleport(event.getRespawnLocation());
        player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue());
    }

    /** A monster of the given type spawns at the world's spawn. */
    public Monster spawn(World world, EntityType type) {
        Monster monster = new Monster(type, world.getSpawnLocation());
        pluginManager.callEvent(new CreatureSpawnEvent(monster));
        return monster;
    }

    /** Runs a command line as typed in chat, with or without its slash. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        // No permission check runs and a false result from the executor is ignored, while Bukkit
        // checks the command's permission first and sends its usage message on false.
        command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player clicks the text label in their chat: runs the command of its click event. */
    public void click(Player player, String label) {
        for (Component message : player.messages) {
            String command = findClick(message, null, label);
            if (command != null) {
                dispatch(player, command);
                return;
            }
        }
        throw new IllegalStateException(player.getName() + " has no clickable " + label);
    }

    private static String findClick(Component component, ClickEvent inherited, String label) {
        ClickEvent click = component.clickEvent() != null ? component.clickEvent() : inherited;
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND
                && component instanceof TextComponent && ((TextComponent) component).content().contains(label)) {
            return click.value();
        }
        for (Component child : component.children()) {
            String command = findClick(child, click, label);
            if (command != null) return command;
        }
        return null;
    }

    /** The text of a component and its children, without colours. */
    public static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent ? ((TextComponent) component).content() : "");
        component.children().forEach(child -> text.append(plain(child)));
        return text.toString();
    }
}
