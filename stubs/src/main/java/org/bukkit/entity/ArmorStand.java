// Stands in for the Bukkit API (not the real server): an armor stand with a hand item, pose and flags.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/**
 * Armor stand whose setters only record values for toString; its right-arm pose starts at zero,
 * unlike the game's default tilted arm pose.
 */
public class ArmorStand extends Entity {

	private ItemStack itemInHand;
	private EulerAngle rightArmPose = new EulerAngle(0, 0, 0);
	private boolean visible = true;
	private boolean basePlate = true;
	private boolean gravity = true;
	private boolean removeWhenFarAway = true;
	private boolean canPickupItems = false;
	private boolean arms = false;

	public ArmorStand(int id, Location location) {
		super(id, EntityType.ARMOR_STAND, location);
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item == null ? null : item.clone();
	}

	public void setRightArmPose(EulerAngle pose) {
		rightArmPose = pose;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setBasePlate(boolean basePlate) {
		this.basePlate = basePlate;
	}

	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	public void setRemoveWhenFarAway(boolean removeWhenFarAway) {
		this.removeWhenFarAway = removeWhenFarAway;
	}

	public void setCanPickupItems(boolean canPickupItems) {
		this.canPickupItems = canPickupItems;
	}

	public void setArms(boolean arms) {
		this.arms = arms;
	}

	@Override
	public String toString() {
		return super.toString() + " holding " + itemInHand + (visible ? "" : ", invisible") + (arms ? ", arms " + rightArmPose : "")
				+ (basePlate ? ", base plate" : "") + (gravity ? ", gravity" : "") + (removeWhenFarAway ? ", despawns" : "")
				+ (canPickupItems ? ", picks up items" : "");
	}
}
