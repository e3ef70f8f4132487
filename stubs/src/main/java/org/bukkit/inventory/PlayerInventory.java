// Stands in for the Bukkit API (not the real server): a player's 36 slots; slot 0 is the hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

	public PlayerInventory(HumanEntity holder) {
		super(holder, InventoryType.PLAYER, InventoryType.PLAYER.getDefaultSize(), InventoryType.PLAYER.getDefaultTitle());
	}

	/** The held stack; an AIR stack when the hand is empty. */
	public ItemStack getItemInHand() {
		return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
	}

	public void setItemInHand(ItemStack item) {
		setItem(0, item);
	}
}
