// Stands in for the Bukkit API (not the real server): an anvil's three slots (two inputs, the result
// in slot 2).
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class AnvilInventory extends Inventory {

	public AnvilInventory(Object holder) {
		super(holder, InventoryType.ANVIL, InventoryType.ANVIL.getDefaultSize(), InventoryType.ANVIL.getDefaultTitle());
	}
}
