// Stands in for the Bukkit API (not the real server): an online player, with health, sneaking and a
// 36-slot inventory whose slot 0 is the hand.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Player extends HumanEntity {

	private final UUID uniqueId;
	private double health = 20;
	private boolean sneaking;

	public Player(String name, Location location) {
		super(name, location);
		uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		this.health = health;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	/** Runs the command line (without its slash) as this player. */
	public boolean performCommand(String command) {
		return Bukkit.getServer().dispatchCommand(this, command);
	}

	/** The held stack; an AIR stack when the hand is empty. */
	public ItemStack getItemInHand() {
		return getInventory().getItemInHand();
	}

	public void setItemInHand(ItemStack item) {
		getInventory().setItemInHand(item);
	}

	public void playSound(Location location, Sound sound, float volume, float pitch) {
		Bukkit.getServer().print("[" + getName() + "] sound " + sound + " at " + location);
	}

	/** Resends the inventory to the game client; the stand-in has no client, so there is nothing to send. */
	public void updateInventory() {
	}
}
