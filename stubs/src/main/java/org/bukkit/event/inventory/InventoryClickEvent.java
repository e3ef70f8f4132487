// Stands in for the Bukkit API (not the real server): a click on a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {

	private final InventoryView view;
	private final int rawSlot;
	private final InventoryAction action;

	public InventoryClickEvent(InventoryView view, int rawSlot, InventoryAction action) {
		this.view = view;
		this.rawSlot = rawSlot;
		this.action = action;
	}

	public InventoryView getView() {
		return view;
	}

	/** The top inventory of the view. */
	public Inventory getInventory() {
		return view.getTopInventory();
	}

	public HumanEntity getWhoClicked() {
		return view.getPlayer();
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public InventoryAction getAction() {
		return action;
	}

	/** The top inventory or the player's, whichever holds the raw slot. */
	public Inventory getClickedInventory() {
		return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
	}

	public ItemStack getCurrentItem() {
		return view.getItem(rawSlot);
	}
}
