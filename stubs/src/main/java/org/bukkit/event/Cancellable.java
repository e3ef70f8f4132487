// Stands in for the Bukkit API (not the real server): an event whose effect a handler can stop.
package org.bukkit.event;

public interface Cancellable {

	boolean isCancelled();

	void setCancelled(boolean cancel);
}
