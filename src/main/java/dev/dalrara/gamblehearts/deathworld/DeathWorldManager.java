/*
 * Runs a banishment cycle for players who run out of lives. It counts deaths, decides when a
 * player is sent to a separate void world, and tracks their survival time and mob kills there.
 * From there it either returns them to the main world on a final life or marks them permanently
 * banned. All state lives in maps and sets keyed by player UUID, which are read from deaths.yml
 * and perma-banned.yml at construction and written back by saveData after each change. The
 * constructor must load data before building the world, because portal placement reads the loaded
 * YAML, and the once-a-second task then reads the portal location and each player's quest data.
 */
package dev.dalrara.gamblehearts.deathworld;

import dev.dalrara.gamblehearts.GambleHearts;
import dev.dalrara.gamblehearts.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class DeathWorldManager {

    private GambleHearts plugin;
    /**
     * The world is looked up by this name on every use rather than held as a field, so
     * createOrLoadWorld, sendToDeathWorld, isInDeathWorld, handleJoin and regeneratePortal all
     * depend on it matching.
     */
    public static final String DEATH_WORLD_NAME = "deathworld";

    // Death tracking
    private HashMap<UUID, Integer> deathCounts = new HashMap<>();
    /**
     * Presence of a UUID here is what marks a player as "in the void" for isDeathPlayer,
     * handleLifestealBankruptcy, the update task and the getters, whatever world they stand in.
     * saveData never writes these entries, so they exist only in memory.
     */
    private HashMap<UUID, DeathPlayerData> deathPlayers = new HashMap<>();
    /**
     * Persisted to its own file, perma-banned.yml; no method in this class ever removes a UUID
     * from it.
     */
    private HashSet<UUID> permaBanned = new HashSet<>();
    private HashSet<UUID> lastLife = new HashSet<>(); // Players on their last life (escaped the death world)
    /**
     * A UUID is added on the first life-steal bankruptcy and removed on the second, when the
     * player is banished instead.
     */
    private HashSet<UUID> wentBankruptOnce = new HashSet<>(); // Players who went bankrupt once (for life-steal)

    // Players pending a send to the void
    public HashSet<UUID> pendingVoidSend = new HashSet<>();

    // Active players in death world
    private HashMap<UUID, BossBar> bossBars = new HashMap<>();
    /**
     * Kept only so cleanup can cancel the repeating task.
     */
    private BukkitTask updateTask;

    // Portal location
    private Location portalLocation;

    // Files
    private File deathDataFile;
    /**
     * One YAML document holds the death counts, the lastlife and bankrupt lists, and the portal
     * coordinates under "portal".
     */
    private FileConfiguration deathData;
    private File permaBanFile;
    private FileConfiguration permaBanData;

    /**
     * Order matters: loadDataFiles must fill deathData before createOrLoadWorld looks for saved
     * portal coordinates, and the timer starts last so its first tick sees the portal location.
     */
    public DeathWorldManager(GambleHearts plugin) {
        this.plugin = plugin;
        loadDataFiles();
        createOrLoadWorld();
        startUpdateTask();
    }

    /**
     * A missing file is created empty. If creation fails, the warning is logged and loading still
     * goes ahead, so every collection simply stays empty.
     */
    private void loadDataFiles() {
        // Load death data
        deathDataFile = new File(plugin.getDataFolder(), "deaths.yml");
        if (!deathDataFile.exists()) {
            try {
                deathDataFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("couldnt create deaths.yml: " + e.getMessage());
            }
        }
        deathData = YamlConfiguration.loadConfiguration(deathDataFile);

        // Load death counts
        if (deathData.contains("deaths")) {
            // Keys under "deaths" are UUID strings. Any key that is not a valid UUID throws inside
            // the try and is skipped without a message.
            for (String key : deathData.getConfigurationSection("deaths").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(key);
                    // A non-numeric value reads as getInt's default of 0, which is stored as zero
                    // deaths.
                    int deaths = deathData.getInt("deaths." + key);
                    deathCounts.put(uuid, deaths);
                } catch (Exception e) {
                    // ignore bad entries
                }
            }
        }

        // Load last-life players
        if (deathData.contains("lastlife")) {
            // getStringList returns only the string entries of the list; each one that fails UUID
            // parsing is dropped.
            for (String key : deathData.getStringList("lastlife")) {
                try {
                    lastLife.add(UUID.fromString(key));
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // Load bankrupt-once players (life-steal)
        if (deathData.contains("bankrupt")) {
            for (String key : deathData.getStringList("bankrupt")) {
                try {
                    wentBankruptOnce.add(UUID.fromString(key));
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // Load perma bans
        permaBanFile = new File(plugin.getDataFolder(), "perma-banned.yml");
        if (!permaBanFile.exists()) {
            try {
                permaBanFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("couldnt create perma-banned.yml: " + e.getMessage());
            }
        }
        permaBanData = YamlConfiguration.loadConfiguration(permaBanFile);

        if (permaBanData.contains("banned")) {
            for (String key : permaBanData.getStringList("banned")) {
                try {
                    permaBanned.add(UUID.fromString(key));
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        plugin.getLogger().info("loaded " + deathCounts.size() + " death records, " + permaBanned.size() + " perma bans");
    }

    /**
     * Each section is rebuilt completely from memory, so a UUID removed from a set also disappears
     * from the file. The "portal" section is never touched here, so it survives every save.
     */
    public void saveData() {
        // Save death counts (clear first so removed entries don't persist)
        deathData.set("deaths", null);
        for (Map.Entry<UUID, Integer> entry : deathCounts.entrySet()) {
            deathData.set("deaths." + entry.getKey().toString(), entry.getValue());
        }

        // Save last-life players
        ArrayList<String> lastLifeList = new ArrayList<>();
        for (UUID uuid : lastLife) {
            lastLifeList.add(uuid.toString());
        }
        deathData.set("lastlife", lastLifeList);

        // Save bankrupt-once players
        ArrayList<String> bankruptList = new ArrayList<>();
        for (UUID uuid : wentBankruptOnce) {
            bankruptList.add(uuid.toString());
        }
        deathData.set("bankrupt", bankruptList);

        // A failed write is only logged; memory still holds the state, and the next saveData call
        // rewrites the whole file.
        try {
            deathData.save(deathDataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("couldnt save deaths.yml");
        }

        // Save perma bans
        ArrayList<String> banList = new ArrayList<>();
        for (UUID uuid : permaBanned) {
            banList.add(uuid.toString());
        }
        permaBanData.set("banned", banList);

        try {
            permaBanData.save(permaBanFile);
        } catch (IOException e) {
            plugin.getLogger().warning("couldnt save perma-banned.yml");
        }
    }

    /**
     * If the world is already loaded, only the portal is read or created and no terrain is placed.
     * If createWorld returns null, portalLocation stays null, and the update task's escape checks
     * then never fire.
     */
    private void createOrLoadWorld() {
        World existing = Bukkit.getWorld(DEATH_WORLD_NAME);
        if (existing != null) {
            plugin.getLogger().info("death world already loaded");
            loadOrGeneratePortal(existing);
            return;
        }

        // create the void world
        WorldCreator creator = new WorldCreator(DEATH_WORLD_NAME);
        creator.type(WorldType.FLAT);
        creator.generator(new VoidWorldGenerator());
        creator.generateStructures(false);

        World world = creator.createWorld();
        if (world != null) {
            world.setDifficulty(Difficulty.HARD);
            world.setTime(18000); // midnight
            world.setStorm(true);
            world.setThundering(true);
            // With DO_WEATHER_CYCLE off as well, the thunderstorm set here never clears on its
            // own.
            world.setWeatherDuration(Integer.MAX_VALUE);
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
            world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
            // Players in this world heal only through other means, such as the sixteen bread
            // handed out in sendToDeathWorld.
            world.setGameRule(GameRule.NATURAL_REGENERATION, false); // no free hp
            world.setGameRule(GameRule.SHOW_DEATH_MESSAGES, false);

            // spawn platform near origin
            world.setSpawnLocation(0, 65, 0);

            plugin.getLogger().info("created death world");

            // generate initial terrain
            generateTerrain(world);

            // generate portal
            loadOrGeneratePortal(world);
        }
    }

    /**
     * Everything is placed on the single layer y = 64: a 41 by 41 blackstone square around the
     * origin, deepslate discs, and log columns above them. The Random is unseeded, so each run
     * gives a different layout.
     */
    private void generateTerrain(World world) {
        // create some basic terrain - blackstone platform
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) {
                world.getBlockAt(x, 64, z).setType(Material.BLACKSTONE);
            }
        }

        // scatter some terrain features
        Random rand = new Random();
        for (int i = 0; i < 500; i++) {
            // nextInt(400) - 200 gives a centre from -200 to 199 on each axis.
            int x = rand.nextInt(400) - 200;
            int z = rand.nextInt(400) - 200;
            // The radius runs from 3 to 7. The disc test keeps offsets with dx*dx + dz*dz <=
            // size*size; for size 3 that is 29 blocks.
            int size = rand.nextInt(5) + 3;

            for (int dx = -size; dx <= size; dx++) {
                for (int dz = -size; dz <= size; dz++) {
                    if (dx*dx + dz*dz <= size*size) {
                        world.getBlockAt(x + dx, 64, z + dz).setType(Material.DEEPSLATE);
                    }
                }
            }
        }

        // some dead trees
        for (int i = 0; i < 100; i++) {
            int x = rand.nextInt(400) - 200;
            int z = rand.nextInt(400) - 200;
            Block base = world.getBlockAt(x, 64, z);
            // A tree is placed only when its base is stone from the steps above. A column over
            // empty void is skipped, so no log floats in the air.
            if (base.getType() == Material.DEEPSLATE || base.getType() == Material.BLACKSTONE) {
                // Each tree is a single column of 3 to 6 logs starting at y = 65.
                int height = rand.nextInt(4) + 3;
                for (int y = 0; y < height; y++) {
                    world.getBlockAt(x, 65 + y, z).setType(Material.DARK_OAK_LOG);
                }
            }
        }
    }

    /**
     * Saved coordinates are reused as they are, with no rebuilding of blocks. Only the branch that
     * generates new coordinates builds the structure and writes the location back to deaths.yml.
     */
    private void loadOrGeneratePortal(World world) {
        // check if portal exists in config
        if (deathData.contains("portal")) {
            int x = deathData.getInt("portal.x");
            int y = deathData.getInt("portal.y");
            int z = deathData.getInt("portal.z");
            portalLocation = new Location(world, x, y, z);
            plugin.getLogger().info("loaded portal at " + x + ", " + y + ", " + z);
        } else {
            // generate new portal location - use portal-radius for bounds
            int radius = plugin.getConfig().getInt("death-world.portal-radius", 200);
            // Example: portal-radius 200 gives minDistance max(50, 50) = 50, so the distance is
            // nextInt(150) + 50, from 50 to 199. For radius 400 it is 100 to 399. The radius must
            // be larger than minDistance, or nextInt gets a non-positive bound and throws
            // IllegalArgumentException.
            int minDistance = Math.max(50, radius / 4); // at least 50 blocks from spawn, or 1/4 of radius
            Random rand = new Random();
            int distance = rand.nextInt(radius - minDistance) + minDistance;
            double angle = rand.nextDouble() * 2 * Math.PI;
            // The casts truncate toward zero. An angle of 0 and a distance of 120 give x = 120, z
            // = 0, so the portal sits at 120, 65, 0.
            int x = (int) (Math.cos(angle) * distance);
            int z = (int) (Math.sin(angle) * distance);

            portalLocation = new Location(world, x, 65, z);

            // save to config
            deathData.set("portal.x", x);
            // y is fixed at 65, one block above the y = 64 ground layer, so the floor built at y -
            // 1 replaces ground level.
            deathData.set("portal.y", 65);
            deathData.set("portal.z", z);

            // build portal structure
            buildPortalStructure(portalLocation);

            plugin.getLogger().info("generated portal at " + x + ", 65, " + z + " (radius was " + radius + ")");

            try {
                // This saves straight away so that a restart finds the same portal even if
                // saveData has not run since.
                deathData.save(deathDataFile);
            } catch (IOException e) {
                plugin.getLogger().warning("couldnt save portal location");
            }
        }
    }

    /**
     * The 9 by 9 crying obsidian floor is centred one block below loc. The frame stands in the x-y
     * plane at loc's z: five blocks wide and six high, with a 3 by 4 interior of twelve end
     * gateway blocks.
     */
    private void buildPortalStructure(Location loc) {
        World world = loc.getWorld();
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();

        // basic portal frame - large and impressive
        // floor
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                world.getBlockAt(x + dx, y - 1, z + dz).setType(Material.CRYING_OBSIDIAN);
            }
        }

        // nether portal frame
        // bottom row
        for (int dx = -1; dx <= 1; dx++) {
            // Together with the corner blocks set below, this makes a five-block bottom row from x
            // - 2 to x + 2.
            world.getBlockAt(x + dx, y, z).setType(Material.OBSIDIAN);
        }
        // sides
        for (int dy = 1; dy <= 4; dy++) {
            world.getBlockAt(x - 2, y + dy, z).setType(Material.OBSIDIAN);
            world.getBlockAt(x + 2, y + dy, z).setType(Material.OBSIDIAN);
        }
        // top
        for (int dx = -1; dx <= 1; dx++) {
            world.getBlockAt(x + dx, y + 5, z).setType(Material.OBSIDIAN);
        }

        // corners
        world.getBlockAt(x - 2, y, z).setType(Material.OBSIDIAN);
        world.getBlockAt(x + 2, y, z).setType(Material.OBSIDIAN);
        world.getBlockAt(x - 2, y + 5, z).setType(Material.OBSIDIAN);
        world.getBlockAt(x + 2, y + 5, z).setType(Material.OBSIDIAN);

        // center is end gateway
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = 1; dy <= 4; dy++) {
                world.getBlockAt(x + dx, y + dy, z).setType(Material.END_GATEWAY);
            }
        }
    }

    /**
     * The task first runs after 20 ticks and then every 20 ticks, about once a second. It reads
     * config on every run, so changed times or kill counts apply to players already in the void.
     */
    private void startUpdateTask() {
        updateTask = new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Minutes become milliseconds: the default 60 gives 3,600,000.
                int requiredTime = plugin.getConfig().getInt("death-world.survival-time-minutes", 60) * 60 * 1000;

                // The loop runs over a copy because rescuePlayer removes the entry from
                // deathPlayers during this same loop.
                for (Map.Entry<UUID, DeathPlayerData> entry : new HashMap<>(deathPlayers).entrySet()) {
                    UUID uuid = entry.getKey();
                    DeathPlayerData data = entry.getValue();
                    Player player = Bukkit.getPlayer(uuid);

                    // Offline players are skipped but keep their data. elapsed is measured from
                    // the wall-clock joinTime, so time spent offline still counts toward survival.
                    if (player == null || !player.isOnline()) continue;

                    long elapsed = now - data.joinTime;
                    // Progress is clamped at 1.0. For example, 30 of 60 minutes elapsed gives 0.5.
                    double progress = Math.min(1.0, (double) elapsed / requiredTime);

                    // update boss bar
                    BossBar bar = bossBars.get(uuid);
                    if (bar != null) {
                        // Example: with 3,600,000 required and 1,234,000 elapsed, 2,366,000 ms
                        // remain, so 2366 seconds shows as "39m 26s".
                        int secondsLeft = (int) ((requiredTime - elapsed) / 1000);
                        int minutes = secondsLeft / 60;
                        int seconds = secondsLeft % 60;

                        // This branch runs again on every tick after the time is reached, so the
                        // portal coordinates in the action bar are resent each second.
                        if (elapsed >= requiredTime) {
                            bar.setTitle(Util.colorLegacy("&a&lSURVIVED! &fFind the portal to escape!"));
                            bar.setProgress(1.0);
                            bar.setColor(BarColor.GREEN);

                            // show portal coordinates once survival complete
                            if (portalLocation != null) {
                                String coords = "&e&lPORTAL: &f" + portalLocation.getBlockX() + ", "
                                    + portalLocation.getBlockY() + ", " + portalLocation.getBlockZ();
                                player.sendActionBar(Util.color(coords));
                            }
                        } else {
                            bar.setTitle(Util.colorLegacy("&c&lSURVIVE: &f" + minutes + "m " + seconds + "s remaining"));
                            bar.setProgress(progress);
                        }
                    }

                    // check if they can escape once survival time is done and they are near the portal
                    // (distance throws across worlds, so a player elsewhere is skipped)
                    if (elapsed >= requiredTime && portalLocation != null) {
                        // The distance is measured from the portal's base block, so the player
                        // must stand within five blocks of it.
                        if (player.getWorld().equals(portalLocation.getWorld()) && player.getLocation().distance(portalLocation) < 5) {
                            if (hasCompletedKills(data)) {
                                rescuePlayer(player);
                            } else {
                                // tell them what they still need
                                int zombies = plugin.getConfig().getInt("death-world.required-kills.zombies", 10) - data.zombieKills;
                                int creepers = plugin.getConfig().getInt("death-world.required-kills.creepers", 5) - data.creeperKills;
                                int skeletons = plugin.getConfig().getInt("death-world.required-kills.skeletons", 2) - data.skeletonKills;

                                String msg = "&c&lNEED: ";
                                if (zombies > 0) msg += "&f" + zombies + " zombies ";
                                if (creepers > 0) msg += "&f" + creepers + " creepers ";
                                if (skeletons > 0) msg += "&f" + skeletons + " skeletons";

                                player.sendActionBar(Util.color(msg));
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // every second
    }

    /**
     * All three thresholds must be met. A requirement of 0 in config means that mob type is not
     * needed.
     */
    private boolean hasCompletedKills(DeathPlayerData data) {
        int reqZombies = plugin.getConfig().getInt("death-world.required-kills.zombies", 10);
        int reqCreepers = plugin.getConfig().getInt("death-world.required-kills.creepers", 5);
        int reqSkeletons = plugin.getConfig().getInt("death-world.required-kills.skeletons", 2);

        return data.zombieKills >= reqZombies
            && data.creeperKills >= reqCreepers
            && data.skeletonKills >= reqSkeletons;
    }

    /**
     * Handle bankruptcy for life-steal mode.
     * Returns: 0 = first bankruptcy (player stays in lifesteal with 0 hearts)
     *          1 = second bankruptcy (player goes to death world)
     *          2 = perma-banned, on last life, or already in death world
     */
    public int handleLifestealBankruptcy(Player player) {
        UUID uuid = player.getUniqueId();

        // already perma-banned?
        if (permaBanned.contains(uuid)) {
            // The checks run in a fixed order: ban, then last life, then active void player. None
            // of these early returns changes state or saves.
            return 2;
        }

        // on their last life (already went through death world once)
        // their hearts go to 0, they die, and then perma-banned
        if (lastLife.contains(uuid)) {
            return 2; // signals they should be perma-banned after this death
        }

        // already in death world?
        if (deathPlayers.containsKey(uuid)) {
            return 2; // signals they should be perma-banned after this death
        }

        // Example: the first bankruptcy adds the flag and returns 0. The next one removes it and
        // returns 1, so the flag is clear again once the player is banished.
        if (!wentBankruptOnce.contains(uuid)) {
            // first time going bankrupt in life-steal
            wentBankruptOnce.add(uuid);
            saveData();
            return 0; // let them continue with 0 hearts
        } else {
            // second time going bankrupt - they go to death world
            wentBankruptOnce.remove(uuid);
            saveData();
            return 1;
        }
    }

    /**
     * Mark player as perma-banned when they die on their "last life" from bankruptcy.
     */
    public void handleLastLifeDeath(Player player) {
        // Moves the player from last life to banned in a single save, so the two sets never both
        // hold them on disk.
        UUID uuid = player.getUniqueId();
        permaBanned.add(uuid);
        lastLife.remove(uuid);
        saveData();
    }

    /**
     * Check if player is on their "last life" (escaped the death world).
     */
    public boolean isOnLastLife(UUID uuid) {
        return lastLife.contains(uuid);
    }

    /**
     * Check if player has gone bankrupt once (first time in life-steal).
     */
    public boolean hasBankruptOnce(UUID uuid) {
        return wentBankruptOnce.contains(uuid);
    }

    // returns true if the player should be banished to the death world
    public boolean handleDeath(Player player) {
        // Returns false without counting when the player is already banned. On a last life it bans
        // and kicks in the same call, and still returns false so the caller does not also banish
        // them.
        UUID uuid = player.getUniqueId();

        // already perma banned?
        if (permaBanned.contains(uuid)) {
            return false;
        }

        // on their last life?
        if (lastLife.contains(uuid)) {
            permaBanned.add(uuid);
            lastLife.remove(uuid);
            saveData();
            player.kickPlayer(Util.colorLegacy("&4&lPERMANENTLY BANNED\n\n&cYou have died on your last life.\n&7Wait for the next season."));
            return false;
        }

        // increment death count
        int deaths = deathCounts.getOrDefault(uuid, 0) + 1;
        deathCounts.put(uuid, deaths);

        int maxDeaths = plugin.getConfig().getInt("death-world.deaths-before-banish", 3);
        // Example with respawn-hearts 10 and deaths-before-banish 3: the first death leaves 9
        // hearts and returns false, and the third returns true. With respawn-hearts 2, the second
        // death already gives 0 hearts and banishes.
        int newHearts = plugin.getConfig().getInt("respawn-hearts", 10) - deaths;

        if (deaths >= maxDeaths || newHearts <= 0) {
            saveData();
            return true; // get banished
        }

        saveData();
        return false; // just lose hearts
    }

    /**
     * Get the player's current heart count for respawning in normal mode.
     */
    public int getHeartsForRespawn(Player player) {
        // This uses the same subtraction as handleDeath but floors the result at 1. With a base of
        // 10 and 12 deaths it returns 1 instead of a negative value.
        int deaths = deathCounts.getOrDefault(player.getUniqueId(), 0);
        int baseHearts = plugin.getConfig().getInt("respawn-hearts", 10);
        return Math.max(1, baseHearts - deaths);
    }

    public void sendToDeathWorld(Player player) {
        UUID uuid = player.getUniqueId();
        World deathWorld = Bukkit.getWorld(DEATH_WORLD_NAME);

        // When the world is missing, the player is left untouched: no inventory is cleared and no
        // data is created.
        if (deathWorld == null) {
            plugin.getLogger().severe("death world doesnt exist???");
            return;
        }

        // clear everything
        player.getInventory().clear();
        player.setExp(0);
        player.setLevel(0);

        // teleport to spawn platform
        Location spawn = deathWorld.getSpawnLocation().add(0.5, 1, 0.5);
        player.teleport(spawn);

        // reset their stats
        DeathPlayerData data = new DeathPlayerData();
        data.joinTime = System.currentTimeMillis();
        data.zombieKills = 0;
        data.creeperKills = 0;
        data.skeletonKills = 0;
        // put replaces any earlier entry, so sending a player again restarts both the timer and
        // all kill counts.
        deathPlayers.put(uuid, data);

        // reset their max health to 10 hearts
        player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20);
        player.setHealth(20);
        player.setFoodLevel(20);

        // create boss bar
        BarColor barColor = getBarColorFromConfig();
        BarStyle barStyle = getBarStyleFromConfig();
        // This placeholder title is replaced by the update task on its next run.
        BossBar bar = Bukkit.createBossBar(Util.colorLegacy("&c&lSURVIVE: &fCalculating..."),
            barColor, barStyle);
        bar.addPlayer(player);
        bossBars.put(uuid, bar);

        // give them basic gear
        player.getInventory().addItem(new ItemStack(Material.STONE_SWORD));
        player.getInventory().addItem(new ItemStack(Material.BREAD, 16));

        player.sendTitle(
            Util.colorLegacy("&4&lTHE VOID"),
            Util.colorLegacy("&7Survive. Kill. Escape."),
            20, 80, 20
        );

        // This value only fills the chat message; the timer reads the same config key again every
        // second.
        int minutes = plugin.getConfig().getInt("death-world.survival-time-minutes", 60);

        player.sendMessage("");
        player.sendMessage(Util.color("&8&m                                        "));
        player.sendMessage(Util.color("&4&lYOU HAVE BEEN BANISHED"));
        player.sendMessage("");
        player.sendMessage(Util.color("&7You lost all your hearts. Complete the quest to return:"));
        player.sendMessage(Util.color("&8 • &fSurvive for &e" + minutes + " minutes"));
        player.sendMessage(Util.color("&8 • &fKill &c" + plugin.getConfig().getInt("death-world.required-kills.zombies", 10) + " zombies"));
        player.sendMessage(Util.color("&8 • &fKill &a" + plugin.getConfig().getInt("death-world.required-kills.creepers", 5) + " creepers"));
        player.sendMessage(Util.color("&8 • &fKill &7" + plugin.getConfig().getInt("death-world.required-kills.skeletons", 2) + " skeletons"));
        player.sendMessage(Util.color("&8 • &fFind and enter the &5escape portal"));
        player.sendMessage("");
        player.sendMessage(Util.color("&4&lWARNING: &cThis is your last chance. Die after escaping = permanent ban."));
        player.sendMessage(Util.color("&8&m                                        "));
        player.sendMessage("");

        player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1f, 0.5f);
    }

    /**
     * The player is taken out of every tracking structure and put on lastLife before the teleport.
     * From then on handleDeath bans them on their next death, and the update task no longer sees
     * them.
     */
    private void rescuePlayer(Player player) {
        UUID uuid = player.getUniqueId();

        // remove from death system
        deathPlayers.remove(uuid);
        // Clearing the count makes getHeartsForRespawn start again from the full base.
        deathCounts.remove(uuid); // reset death count
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) bar.removePlayer(player);

        // they're on their last life
        lastLife.add(uuid);
        saveData();

        // teleport to overworld spawn
        World overworld = Bukkit.getWorlds().get(0);
        Location spawn = overworld.getSpawnLocation();

        // check for bed spawn
        if (player.getBedSpawnLocation() != null) {
            spawn = player.getBedSpawnLocation();
        }

        player.teleport(spawn);

        // give them final hearts
        int hearts = plugin.getConfig().getInt("death-world.rescue-hearts", 10);
        // The config value is in hearts and max health is in half-hearts, so 10 hearts becomes 20.
        player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(hearts * 2);
        player.setHealth(hearts * 2);
        player.setFoodLevel(20);

        // clear their void gear
        player.getInventory().clear();

        player.sendTitle(
            Util.colorLegacy("&a&lFREEDOM"),
            Util.colorLegacy("&7You have escaped the void."),
            20, 80, 20
        );

        player.sendMessage("");
        player.sendMessage(Util.color("&a&lYOU ESCAPED THE VOID!"));
        player.sendMessage("");
        player.sendMessage(Util.color("&7You now have &c" + hearts + " hearts&7."));
        player.sendMessage(Util.color("&4&lWARNING: &cIf you die again, you will be &4&lPERMANENTLY BANNED&c."));
        player.sendMessage("");

        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
    }

    /**
     * Kills by players without void data are ignored. Zombie variants count as zombies, and strays
     * and wither skeletons count as skeletons; any other type changes nothing.
     */
    public void handleMobKill(Player player, EntityType type) {
        UUID uuid = player.getUniqueId();
        DeathPlayerData data = deathPlayers.get(uuid);
        if (data == null) return;

        if (type == EntityType.ZOMBIE || type == EntityType.ZOMBIE_VILLAGER || type == EntityType.HUSK || type == EntityType.DROWNED) {
            data.zombieKills++;
            player.sendMessage(Util.color("&8[&c☠&8] &7Zombie kill: &f" + data.zombieKills + "/" + plugin.getConfig().getInt("death-world.required-kills.zombies", 10)));
        } else if (type == EntityType.CREEPER) {
            data.creeperKills++;
            player.sendMessage(Util.color("&8[&a☠&8] &7Creeper kill: &f" + data.creeperKills + "/" + plugin.getConfig().getInt("death-world.required-kills.creepers", 5)));
        } else if (type == EntityType.SKELETON || type == EntityType.STRAY || type == EntityType.WITHER_SKELETON) {
            data.skeletonKills++;
            player.sendMessage(Util.color("&8[&7☠&8] &7Skeleton kill: &f" + data.skeletonKills + "/" + plugin.getConfig().getInt("death-world.required-kills.skeletons", 2)));
        }
    }

    /**
     * Each call reads the current base value again, so buffing the same mob twice compounds: with
     * 2.0, a max health of 20 becomes 40 and then 80. Health is set to the new maximum, so the mob
     * starts at full health.
     */
    public void buffMob(Monster mob) {
        double healthMult = plugin.getConfig().getDouble("death-world.mob-health-multiplier", 2.0);
        double damageMult = plugin.getConfig().getDouble("death-world.mob-damage-multiplier", 1.5);

        // buff health
        double baseHealth = mob.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
        mob.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(baseHealth * healthMult);
        mob.setHealth(baseHealth * healthMult);

        // buff damage
        if (mob.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE) != null) {
            double baseDamage = mob.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue();
            mob.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(baseDamage * damageMult);
        }

        // make them glow
        mob.setGlowing(true);
    }

    /**
     * This checks only the player's current world, whereas isDeathPlayer checks whether quest data
     * is being tracked; the two can disagree.
     */
    public boolean isInDeathWorld(Player player) {
        return player.getWorld().getName().equals(DEATH_WORLD_NAME);
    }

    public boolean isDeathPlayer(Player player) {
        return deathPlayers.containsKey(player.getUniqueId());
    }

    public boolean isPermaBanned(UUID uuid) {
        return permaBanned.contains(uuid);
    }

    // Parse BarColor from config with fallback
    private BarColor getBarColorFromConfig() {
        // getString returns "RED" only when the key is absent. Uppercasing lets "red" parse, and
        // any other unknown name falls back to RED with a warning.
        String colorStr = plugin.getConfig().getString("death-world.bossbar.color", "RED");
        try {
            return BarColor.valueOf(colorStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("invalid bossbar color: " + colorStr + ", using RED");
            return BarColor.RED;
        }
    }

    // Parse BarStyle from config with fallback
    private BarStyle getBarStyleFromConfig() {
        String styleStr = plugin.getConfig().getString("death-world.bossbar.style", "SOLID");
        try {
            return BarStyle.valueOf(styleStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("invalid bossbar style: " + styleStr + ", using SOLID");
            return BarStyle.SOLID;
        }
    }

    // Regenerate portal to a new random location
    public void regeneratePortal() {
        World world = Bukkit.getWorld(DEATH_WORLD_NAME);
        if (world == null) return;

        // clear the old frame and gateway so they are not left standing as a fake exit
        if (portalLocation != null) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = 0; dy <= 5; dy++) {
                    // The cleared box spans x ± 2 and y to y + 5 at the portal's z, which is
                    // exactly the frame and gateway. The crying obsidian floor at y - 1 stays in
                    // place.
                    world.getBlockAt(portalLocation.getBlockX() + dx, portalLocation.getBlockY() + dy, portalLocation.getBlockZ()).setType(Material.AIR);
                }
            }
        }

        // clear old portal from config so it generates a new one
        deathData.set("portal", null);

        // generate new portal (will use portal-radius internally)
        loadOrGeneratePortal(world);
    }

    // Refresh all active boss bars with current config settings
    public void refreshBossBars() {
        BarColor newColor = getBarColorFromConfig();
        BarStyle newStyle = getBarStyleFromConfig();

        // Offline players are skipped and keep their old bar in the map.
        for (Map.Entry<UUID, BossBar> entry : bossBars.entrySet()) {
            BossBar oldBar = entry.getValue();
            Player player = Bukkit.getPlayer(entry.getKey());

            if (player == null) continue;

            // remove old bar
            oldBar.removePlayer(player);

            // create new bar with updated settings
            BossBar newBar = Bukkit.createBossBar(oldBar.getTitle(), newColor, newStyle);
            newBar.setProgress(oldBar.getProgress());
            newBar.addPlayer(player);

            // put on a key that already exists does not change the map's structure, so the
            // iteration over entrySet can continue.
            bossBars.put(entry.getKey(), newBar);
        }

        plugin.getLogger().info("refreshed boss bars with new config settings");
    }

    /**
     * The task is cancelled first so no tick runs against bars that are being removed. The data is
     * saved last.
     */
    public void cleanup() {
        if (updateTask != null) {
            updateTask.cancel();
        }
        for (BossBar bar : bossBars.values()) {
            bar.removeAll();
        }
        bossBars.clear();
        saveData();
    }

    /**
     * A banned player is kicked before any void setup. A player rejoining inside the void keeps
     * their existing data and original joinTime. Someone with no data, as after a restart, gets a
     * fresh timer and zero kills.
     */
    public void handleJoin(Player player) {
        UUID uuid = player.getUniqueId();

        // perma banned check
        if (permaBanned.contains(uuid)) {
            player.kickPlayer(Util.colorLegacy("&4&lPERMANENTLY BANNED\n\n&cYou died on your last life.\n&7Wait for the next season."));
            return;
        }

        // if they're in death world, make sure they have data and a boss bar
        if (player.getWorld().getName().equals(DEATH_WORLD_NAME)) {
            if (!deathPlayers.containsKey(uuid)) {
                // new data
                DeathPlayerData data = new DeathPlayerData();
                data.joinTime = System.currentTimeMillis();
                deathPlayers.put(uuid, data);
            }

            if (!bossBars.containsKey(uuid)) {
                BarColor barColor = getBarColorFromConfig();
                BarStyle barStyle = getBarStyleFromConfig();
                BossBar bar = Bukkit.createBossBar(Util.colorLegacy("&c&lSURVIVE: &fCalculating..."),
                    barColor, barStyle);
                bar.addPlayer(player);
                bossBars.put(uuid, bar);
            }
        }
    }

    /**
     * Only the bar is removed; the quest data stays, so handleJoin can rebuild the bar with the
     * progress kept.
     */
    public void handleQuit(Player player) {
        UUID uuid = player.getUniqueId();

        // remove boss bar
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) {
            bar.removePlayer(player);
        }
    }

    // remove player from void by admin - return them to overworld normally
    public void removePlayerFromVoid(Player player) {
        UUID uuid = player.getUniqueId();

        // remove from death tracking
        deathPlayers.remove(uuid);
        deathCounts.remove(uuid);
        lastLife.remove(uuid);

        // remove boss bar
        BossBar bar = bossBars.remove(uuid);
        if (bar != null) {
            bar.removePlayer(player);
        }

        // teleport to overworld spawn
        World overworld = Bukkit.getWorlds().get(0);
        Location spawn = overworld.getSpawnLocation();

        // check for bed spawn
        if (player.getBedSpawnLocation() != null) {
            spawn = player.getBedSpawnLocation();
        }

        player.teleport(spawn);

        // give them normal health
        int hearts = plugin.getConfig().getInt("death-world.hearts.escape-hearts", 10);
        player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(hearts * 2);
        player.setHealth(hearts * 2);
        player.setFoodLevel(20);

        saveData();
        player.sendMessage(Util.color("&aYou have been removed from the void by an admin."));
    }

    // getters for command access
    public int getDeathCount(UUID uuid) {
        return deathCounts.getOrDefault(uuid, 0);
    }

    /**
     * mobType is matched case-insensitively. Unknown names and players with no void data both give
     * 0.
     */
    public int getKillCount(UUID uuid, String mobType) {
        DeathPlayerData data = deathPlayers.get(uuid);
        if (data == null) return 0;

        switch (mobType.toLowerCase()) {
            case "zombie": return data.zombieKills;
            case "creeper": return data.creeperKills;
            case "skeleton": return data.skeletonKills;
            default: return 0;
        }
    }

    /**
     * Returns 0 for players with no void data, and otherwise epoch milliseconds from
     * System.currentTimeMillis.
     */
    public long getStartTime(UUID uuid) {
        DeathPlayerData data = deathPlayers.get(uuid);
        return data != null ? data.joinTime : 0;
    }

    /**
     * Applies the same time and kill tests as the update task but ignores distance to the portal.
     * The 1000L makes the product a long.
     */
    public boolean canEscape(UUID uuid) {
        DeathPlayerData data = deathPlayers.get(uuid);
        if (data == null) return false;

        int requiredMins = plugin.getConfig().getInt("death-world.survival-time-minutes", 60);
        long requiredMs = requiredMins * 60 * 1000L;
        long elapsed = System.currentTimeMillis() - data.joinTime;

        if (elapsed < requiredMs) return false;
        return hasCompletedKills(data);
    }

    // Inner class for void world player data
    public static class DeathPlayerData {
        public long joinTime;
        public int zombieKills;
        public int creeperKills;
        public int skeletonKills;
    }
}
