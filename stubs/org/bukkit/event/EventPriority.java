// Stand-in for the Paper API's EventPriority, in the order handlers run.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
