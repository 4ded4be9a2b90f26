/*
 * Serves PlaceholderAPI placeholders under the "gamblehearts" prefix, turning a player's base max
 * health, death count and death-world escape progress into text. The plugin handle given at
 * construction supplies the version, the DeathWorldManager and the config. On each request the
 * player is checked for the death world once, then params is matched case-insensitively against a
 * chain of names, and the first match returns. Kill targets and survival time are read from the
 * config on every call rather than cached. Params that match nothing fall through to null.
 */
package dev.dalrara.gamblehearts.placeholders;

import dev.dalrara.gamblehearts.GambleHearts;
import dev.dalrara.gamblehearts.deathworld.DeathWorldManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class GambleHeartsPlaceholders extends PlaceholderExpansion {

    /**
     * Source of the plugin descriptor version, the DeathWorldManager and the config values used by
     * every placeholder.
     */
    private final GambleHearts plugin;

    public GambleHeartsPlaceholders(GambleHearts plugin) {
        this.plugin = plugin;
    }

    @NotNull
    @Override
    public String getIdentifier() {
        // PlaceholderAPI joins this prefix and params, so "hearts" is requested as
        // %gamblehearts_hearts%.
        return "gamblehearts";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return "exampleauthor";
    }

    @NotNull
    @Override
    public String getVersion() {
        // Reports the version from the plugin's own descriptor, so it follows the plugin build.
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // A request without a player renders blank instead of falling through to null like an
        // unknown placeholder.
        if (player == null) {
            return "";
        }

        DeathWorldManager dwm = plugin.getDeathWorldManager();
        // Looked up once before matching, so even branches that ignore it, such as hearts or
        // deaths, pay for the check.
        boolean inVoid = dwm.isInDeathWorld(player);

        // %gamblehearts_hearts% - Hearts from base max health
        if (params.equalsIgnoreCase("hearts")) {
            // Uses the base value, so attribute modifiers are ignored. Two health points make one
            // heart and the int cast truncates: a base of 21 gives "10".
            double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
            return String.valueOf((int)(maxHealth / 2));
        }

        // %gamblehearts_max_hearts% - Max hearts (same as hearts for GambleHearts)
        if (params.equalsIgnoreCase("max_hearts")) {
            // Same calculation as the hearts branch.
            double maxHealth = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
            return String.valueOf((int)(maxHealth / 2));
        }

        // %gamblehearts_deaths% - Death count
        if (params.equalsIgnoreCase("deaths")) {
            // Shown in any world, unlike the kill and time placeholders below.
            return String.valueOf(dwm.getDeathCount(player.getUniqueId()));
        }

        // %gamblehearts_in_void% - Whether player is in death world
        if (params.equalsIgnoreCase("in_void")) {
            return inVoid ? "true" : "false";
        }

        // %gamblehearts_is_last_life% - Whether player is on their last life
        if (params.equalsIgnoreCase("is_last_life")) {
            return dwm.isOnLastLife(player.getUniqueId()) ? "true" : "false";
        }

        // %gamblehearts_zombies_killed% - Zombie kill count
        if (params.equalsIgnoreCase("zombies_killed")) {
            // Outside the death world each escape-progress placeholder renders blank rather than
            // showing zeros.
            if (!inVoid) {
                return "";
            }
            return String.valueOf(dwm.getKillCount(player.getUniqueId(), "zombie"));
        }

        // %gamblehearts_creepers_killed% - Creeper kill count
        if (params.equalsIgnoreCase("creepers_killed")) {
            if (!inVoid) {
                return "";
            }
            return String.valueOf(dwm.getKillCount(player.getUniqueId(), "creeper"));
        }

        // %gamblehearts_skeletons_killed% - Skeleton kill count
        if (params.equalsIgnoreCase("skeletons_killed")) {
            if (!inVoid) {
                return "";
            }
            return String.valueOf(dwm.getKillCount(player.getUniqueId(), "skeleton"));
        }

        // %gamblehearts_zombies_needed% - Zombies remaining to kill
        if (params.equalsIgnoreCase("zombies_needed")) {
            if (!inVoid) {
                return "";
            }
            int killed = dwm.getKillCount(player.getUniqueId(), "zombie");
            // These are the death-world.required-kills.* and survival-time-minutes keys that
            // DeathWorldManager reads for the escape. The keys and their defaults (zombies 10,
            // creepers 5, skeletons 2, survival 60 minutes) are repeated in several branches, so a
            // changed default has to be changed in each one.
            int required = plugin.getConfig().getInt("death-world.required-kills.zombies", 10);
            // Clamped so overkill does not go negative: 12 zombies killed against 10 required
            // gives "0", not "-2".
            int needed = Math.max(0, required - killed);
            return String.valueOf(needed);
        }

        // %gamblehearts_creepers_needed% - Creepers remaining to kill
        if (params.equalsIgnoreCase("creepers_needed")) {
            if (!inVoid) {
                return "";
            }
            int killed = dwm.getKillCount(player.getUniqueId(), "creeper");
            int required = plugin.getConfig().getInt("death-world.required-kills.creepers", 5);
            int needed = Math.max(0, required - killed);
            return String.valueOf(needed);
        }

        // %gamblehearts_skeletons_needed% - Skeletons remaining to kill
        if (params.equalsIgnoreCase("skeletons_needed")) {
            if (!inVoid) {
                return "";
            }
            int killed = dwm.getKillCount(player.getUniqueId(), "skeleton");
            int required = plugin.getConfig().getInt("death-world.required-kills.skeletons", 2);
            int needed = Math.max(0, required - killed);
            return String.valueOf(needed);
        }

        // %gamblehearts_zombies_required% - Total zombie kills required
        if (params.equalsIgnoreCase("zombies_required")) {
            if (!inVoid) {
                return "";
            }
            // Shows the configured target, or the default when the key is absent.
            return String.valueOf(plugin.getConfig().getInt("death-world.required-kills.zombies", 10));
        }

        // %gamblehearts_creepers_required% - Total creeper kills required
        if (params.equalsIgnoreCase("creepers_required")) {
            if (!inVoid) {
                return "";
            }
            return String.valueOf(plugin.getConfig().getInt("death-world.required-kills.creepers", 5));
        }

        // %gamblehearts_skeletons_required% - Total skeleton kills required
        if (params.equalsIgnoreCase("skeletons_required")) {
            if (!inVoid) {
                return "";
            }
            return String.valueOf(plugin.getConfig().getInt("death-world.required-kills.skeletons", 2));
        }

        // %gamblehearts_time_survived% - Time survived in void (formatted M:SS)
        if (params.equalsIgnoreCase("time_survived")) {
            if (!inVoid) {
                return "";
            }
            long start = dwm.getStartTime(player.getUniqueId());
            // A start time of 0 is taken as no recorded start and shows "0:00" instead of the time
            // since the epoch.
            if (start == 0) {
                return "0:00";
            }
            // Both divisions floor. For example, 125000 ms gives 125 s and then "2:05". Minutes
            // are not wrapped into hours, so 75 minutes shows "75:00".
            long elapsed = System.currentTimeMillis() - start;
            long seconds = elapsed / 1000;
            long mins = seconds / 60;
            long secs = seconds % 60;
            return mins + ":" + String.format("%02d", secs);
        }

        // %gamblehearts_time_remaining% - Time remaining to survive (M:SS)
        if (params.equalsIgnoreCase("time_remaining")) {
            if (!inVoid) {
                return "";
            }
            long start = dwm.getStartTime(player.getUniqueId());
            if (start == 0) {
                return "0:00";
            }
            int requiredMins = plugin.getConfig().getInt("death-world.survival-time-minutes", 60);
            // The 1000L literal makes the last multiplication long. At the default of 60 minutes
            // this gives 3,600,000 ms.
            long requiredMs = requiredMins * 60 * 1000L;
            long elapsed = System.currentTimeMillis() - start;
            // Once the required time has passed, this stays at "0:00" instead of counting into
            // negative values.
            long remaining = Math.max(0, requiredMs - elapsed);
            long seconds = remaining / 1000;
            long mins = seconds / 60;
            long secs = seconds % 60;
            return mins + ":" + String.format("%02d", secs);
        }

        // %gamblehearts_time_required% - Total time required to survive
        if (params.equalsIgnoreCase("time_required")) {
            if (!inVoid) {
                return "";
            }
            int requiredMins = plugin.getConfig().getInt("death-world.survival-time-minutes", 60);
            // Whole minutes with a fixed ":00", so 60 renders "60:00" in the same M:SS shape as
            // the other time placeholders.
            return requiredMins + ":00";
        }

        // %gamblehearts_can_escape% - Whether escape requirements are met
        if (params.equalsIgnoreCase("can_escape")) {
            if (!inVoid) {
                return "";
            }
            // Escape eligibility comes from DeathWorldManager itself rather than being recomputed
            // here from the config targets.
            return dwm.canEscape(player.getUniqueId()) ? "true" : "false";
        }

        // %gamblehearts_zombie_progress% - Zombie kill progress (X%)
        if (params.equalsIgnoreCase("zombie_progress")) {
            if (!inVoid) {
                return "";
            }
            int killed = dwm.getKillCount(player.getUniqueId(), "zombie");
            int required = plugin.getConfig().getInt("death-world.required-kills.zombies", 10);
            // Integer division floors and the result is capped, so 3 of 10 gives "30%" and 7 of 5
            // gives "100%" rather than "140%". The divisor is at least 1, so a target configured
            // as 0 does not divide by zero.
            int pct = Math.min(100, (killed * 100) / Math.max(1, required));
            return pct + "%";
        }

        // %gamblehearts_creeper_progress% - Creeper kill progress (X%)
        if (params.equalsIgnoreCase("creeper_progress")) {
            if (!inVoid) {
                return "";
            }
            int killed = dwm.getKillCount(player.getUniqueId(), "creeper");
            int required = plugin.getConfig().getInt("death-world.required-kills.creepers", 5);
            // Same formula as zombie_progress: 2 creepers against the default 5 gives "40%".
            int pct = Math.min(100, (killed * 100) / Math.max(1, required));
            return pct + "%";
        }

        // %gamblehearts_skeleton_progress% - Skeleton kill progress (X%)
        if (params.equalsIgnoreCase("skeleton_progress")) {
            if (!inVoid) {
                return "";
            }
            int killed = dwm.getKillCount(player.getUniqueId(), "skeleton");
            int required = plugin.getConfig().getInt("death-world.required-kills.skeletons", 2);
            // With the default target of 2, a single skeleton gives "50%".
            int pct = Math.min(100, (killed * 100) / Math.max(1, required));
            return pct + "%";
        }

        // %gamblehearts_time_progress% - Time progress (X%)
        if (params.equalsIgnoreCase("time_progress")) {
            if (!inVoid) {
                return "";
            }
            long start = dwm.getStartTime(player.getUniqueId());
            if (start == 0) {
                // As with time_survived, a missing start time reads as no progress.
                return "0%";
            }
            int requiredMins = plugin.getConfig().getInt("death-world.survival-time-minutes", 60);
            long requiredMs = requiredMins * 60 * 1000L;
            long elapsed = System.currentTimeMillis() - start;
            // The product is computed in long before the cast. For example, 30 minutes elapsed
            // against 60 gives 1,800,000 × 100 / 3,600,000 = "50%", capped at 100.
            int pct = Math.min(100, (int)((elapsed * 100) / Math.max(1L, requiredMs)));
            return pct + "%";
        }

        // %gamblehearts_quest_status% - Compact quest status (for scoreboard)
        if (params.equalsIgnoreCase("quest_status")) {
            if (!inVoid) {
                return "";
            }
            // One color-coded mark each for time, zombies, creepers and skeletons
            StringBuilder status = new StringBuilder();

            // Time
            long start = dwm.getStartTime(player.getUniqueId());
            int requiredMins = plugin.getConfig().getInt("death-world.survival-time-minutes", 60);
            long requiredMs = requiredMins * 60 * 1000L;
            // Unlike the other time branches there is no early return. A start of 0 counts as zero
            // elapsed, so the time mark stays unmet unless the required time is 0 or less.
            long elapsed = start > 0 ? System.currentTimeMillis() - start : 0;
            // The "&a"/"&c" color codes are appended untranslated. A player with enough time and
            // skeletons only gets "&a✓&c✗&c✗&a✓".
            status.append(elapsed >= requiredMs ? "&a✓" : "&c✗");

            // Zombies
            int zKilled = dwm.getKillCount(player.getUniqueId(), "zombie");
            int zReq = plugin.getConfig().getInt("death-world.required-kills.zombies", 10);
            // A target met exactly counts as done, so 10 of 10 zombies gives the green mark.
            status.append(zKilled >= zReq ? "&a✓" : "&c✗");

            // Creepers
            int cKilled = dwm.getKillCount(player.getUniqueId(), "creeper");
            int cReq = plugin.getConfig().getInt("death-world.required-kills.creepers", 5);
            status.append(cKilled >= cReq ? "&a✓" : "&c✗");

            // Skeletons
            int sKilled = dwm.getKillCount(player.getUniqueId(), "skeleton");
            int sReq = plugin.getConfig().getInt("death-world.required-kills.skeletons", 2);
            status.append(sKilled >= sReq ? "&a✓" : "&c✗");

            return status.toString();
        }

        // Null tells PlaceholderAPI that the placeholder is unknown, as opposed to the empty
        // string returned for known placeholders outside the death world.
        return null;
    }
}
