// Stand-in for the Paper API's GameRule: the rules that the plug-in sets.
package org.bukkit;

public final class GameRule<T> {

    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> NATURAL_REGENERATION = new GameRule<>();
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = new GameRule<>();
}
