// Stands in for the Bukkit API (not the real server): what a player sees, a top inventory above his
// own. Raw slots count the top's slots first, then the player's (raw top size + n is his slot n).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class InventoryView {

	private final Inventory top;
	private final Inventory bottom;
	private final HumanEntity player;

	public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
		this.top = top;
		this.bottom = bottom;
		this.player = player;
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Inventory getBottomInventory() {
		return bottom;
	}

	public HumanEntity getPlayer() {
		return player;
	}

	public String getTitle() {
		return top.getTitle();
	}

	/** The slot number within the inventory that holds the raw slot. */
	public int convertSlot(int rawSlot) {
		return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
	}

	public ItemStack getItem(int rawSlot) {
		return (rawSlot < top.getSize() ? top : bottom).getItem(convertSlot(rawSlot));
	}

	public void setItem(int rawSlot, ItemStack item) {
		(rawSlot < top.getSize() ? top : bottom).setItem(convertSlot(rawSlot), item);
	}
}
