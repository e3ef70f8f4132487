// Stands in for the Bukkit API (not the real server): items are about to move into an inventory,
// such as a hopper's.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {

	private final ItemStack item;
	private final Inventory destination;

	public InventoryMoveItemEvent(ItemStack item, Inventory destination) {
		this.item = item.clone();
		this.destination = destination;
	}

	/** A new copy of the moving stack at each call. */
	public ItemStack getItem() {
		return item.clone();
	}

	public Inventory getDestination() {
		return destination;
	}
}
