// Stands in for the Bukkit API (not the real server): the 1.9+ sound names the plugins look up.
package org.bukkit;

public enum Sound {
	ENTITY_HORSE_STEP_WOOD, ENTITY_ITEM_BREAK, ENTITY_ITEM_PICKUP
}
