// Stands in for the Bukkit API (not the real server): something that happened, passed to the
// plugins' handlers. Events that implement Cancellable use the cancelled flag kept here.
package org.bukkit.event;

public class Event {

	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getEventName() {
		return getClass().getSimpleName();
	}
}
