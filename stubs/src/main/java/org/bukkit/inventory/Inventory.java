// Stands in for the Bukkit API (not the real server): numbered slots holding copies of what is put
// in; an empty slot holds null.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {

	private final Object holder;
	private final InventoryType type;
	private final String title;
	private final ItemStack[] slots;

	public Inventory(Object holder, InventoryType type, int size, String title) {
		this.holder = holder;
		this.type = type;
		this.title = title;
		this.slots = new ItemStack[size];
	}

	public Object getHolder() {
		return holder;
	}

	public InventoryType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	/** Puts a copy in the slot; null, AIR or an empty stack clears it. */
	public void setItem(int slot, ItemStack item) {
		slots[slot] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
	}

	/** The first empty slot, or -1 when all are filled. */
	public int firstEmpty() {
		for(int i = 0; i < slots.length; i++) {
			if(slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** Tops up similar stacks to their stack size, then fills empty slots; returns what did not fit. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
		for(int i = 0; i < items.length; i++) {
			int remaining = items[i].getAmount();
			for(ItemStack slot : slots) {
				if(remaining > 0 && items[i].isSimilar(slot) && slot.getAmount() < slot.getMaxStackSize()) {
					int moved = Math.min(remaining, slot.getMaxStackSize() - slot.getAmount());
					slot.setAmount(slot.getAmount() + moved);
					remaining -= moved;
				}
			}
			while(remaining > 0 && firstEmpty() != -1) {
				ItemStack part = items[i].clone();
				part.setAmount(Math.min(remaining, part.getMaxStackSize()));
				remaining -= part.getAmount();
				slots[firstEmpty()] = part;
			}
			if(remaining > 0) {
				ItemStack rest = items[i].clone();
				rest.setAmount(remaining);
				leftover.put(i, rest);
			}
		}
		return leftover;
	}

	/** Takes each stack's amount from similar stacks; returns what could not be taken. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
		HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
		for(int i = 0; i < items.length; i++) {
			int remaining = items[i].getAmount();
			for(int s = 0; s < slots.length && remaining > 0; s++) {
				if(items[i].isSimilar(slots[s])) {
					int taken = Math.min(remaining, slots[s].getAmount());
					slots[s].setAmount(slots[s].getAmount() - taken);
					remaining -= taken;
					if(slots[s].getAmount() == 0) {
						slots[s] = null;
					}
				}
			}
			if(remaining > 0) {
				ItemStack rest = items[i].clone();
				rest.setAmount(remaining);
				leftover.put(i, rest);
			}
		}
		return leftover;
	}
}
