// Stand-in for the Paper API's Event; here every event can be cancelled, where on a server only the Cancellable ones can.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
