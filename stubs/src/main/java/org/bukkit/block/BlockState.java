// Stands in for the Bukkit API (not the real server): the state of a block.
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {

	private final Block block;

	public BlockState(Block block) {
		this.block = block;
	}

	public Location getLocation() {
		return block.getLocation();
	}
}
