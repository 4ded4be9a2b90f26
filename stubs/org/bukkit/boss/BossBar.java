// Stand-in for the Paper API's BossBar: keeps its title, progress, colour, style and players.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {

    private String title;
    private BarColor color;
    private final BarStyle style;
    private double progress = 1.0;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public BarColor getColor() { return color; }
    public void setColor(BarColor color) { this.color = color; }
    public BarStyle getStyle() { return style; }
    public double getProgress() { return progress; }
    /**
     * Any value is stored here, while Bukkit rejects progress outside 0 to 1 with an
     * IllegalArgumentException.
     */
    public void setProgress(double progress) { this.progress = progress; }
    public List<Player> getPlayers() { return new ArrayList<>(players); }
    public void addPlayer(Player player) { players.add(player); }
    public void removePlayer(Player player) { players.remove(player); }
    public void removeAll() { players.clear(); }
}
