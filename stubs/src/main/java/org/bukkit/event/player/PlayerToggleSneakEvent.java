// Stands in for the Bukkit API (not the real server): a player starts or stops sneaking.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerToggleSneakEvent extends Event implements Cancellable {

	private final Player player;
	private final boolean sneaking;

	public PlayerToggleSneakEvent(Player player, boolean sneaking) {
		this.player = player;
		this.sneaking = sneaking;
	}

	public Player getPlayer() {
		return player;
	}

	/** True when the player starts sneaking. */
	public boolean isSneaking() {
		return sneaking;
	}
}
