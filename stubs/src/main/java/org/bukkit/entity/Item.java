// Stands in for the Bukkit API (not the real server): a dropped item lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

	private final ItemStack itemStack;

	public Item(int id, Location location, ItemStack itemStack) {
		super(id, EntityType.DROPPED_ITEM, location);
		this.itemStack = itemStack;
	}

	public ItemStack getItemStack() {
		return itemStack;
	}

	@Override
	public String toString() {
		return super.toString() + " holding " + itemStack;
	}
}
