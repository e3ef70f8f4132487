// Stands in for the Bukkit API (not the real server): what a click in an inventory does.
package org.bukkit.event.inventory;

public enum InventoryAction {
	NOTHING, PICKUP_ALL, PLACE_ALL
}
