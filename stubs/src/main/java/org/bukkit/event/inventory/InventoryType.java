// Stands in for the Bukkit API (not the real server): the kinds of inventory, with their sizes.
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST(27, "Chest"), ANVIL(3, "Repairing"), WORKBENCH(10, "Crafting"), HOPPER(5, "Item Hopper"), PLAYER(36, "Player");

	private final int defaultSize;
	private final String defaultTitle;

	InventoryType(int defaultSize, String defaultTitle) {
		this.defaultSize = defaultSize;
		this.defaultTitle = defaultTitle;
	}

	public int getDefaultSize() {
		return defaultSize;
	}

	public String getDefaultTitle() {
		return defaultTitle;
	}
}
