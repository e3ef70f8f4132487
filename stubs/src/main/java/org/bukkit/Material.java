// Stands in for the Bukkit API (not the real server): a few materials with their pre-1.13 numeric ids
// and stack sizes.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), LOG(17), GLASS(20), GOLD_BLOCK(41),
	IRON_BLOCK(42), CHEST(54), DIAMOND_BLOCK(57), WORKBENCH(58), FURNACE(61), TRAPPED_CHEST(146),
	HOPPER(154), APPLE(260), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), DIAMOND_SWORD(276, 1),
	STICK(280), FEATHER(288), PAPER(339), BOOK(340), EGG(344, 16), ENDER_PEARL(368, 16);

	private final int id;
	private final int maxStackSize;

	Material(int id) {
		this(id, 64);
	}

	Material(int id, int maxStackSize) {
		this.id = id;
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}

	/** The material with that numeric id, or null. */
	public static Material getMaterial(int id) {
		for(Material material : values()) {
			if(material.id == id) {
				return material;
			}
		}
		return null;
	}
}
