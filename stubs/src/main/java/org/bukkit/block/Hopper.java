// Stands in for the Bukkit API (not the real server): a hopper block's state, the holder of its
// 5-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.event.inventory.InventoryType;

public class Hopper extends BlockState {

	private final Inventory inventory;

	public Hopper(Block block) {
		super(block);
		inventory = new Inventory(this, InventoryType.HOPPER, InventoryType.HOPPER.getDefaultSize(), "Item Hopper");
	}

	public Inventory getInventory() {
		return inventory;
	}
}
