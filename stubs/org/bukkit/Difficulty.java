// Stand-in for the Paper API's Difficulty.
package org.bukkit;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
