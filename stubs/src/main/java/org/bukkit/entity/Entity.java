// Stands in for the Bukkit API (not the real server): something that stands in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

	private final int id;
	private final EntityType type;
	private final Location location;
	private String customName;
	private boolean customNameVisible;

	public Entity(int id, EntityType type, Location location) {
		this.id = id;
		this.type = type;
		this.location = location;
	}

	public int getEntityId() {
		return id;
	}

	public EntityType getType() {
		return type;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public boolean isCustomNameVisible() {
		return customNameVisible;
	}

	public void setCustomNameVisible(boolean customNameVisible) {
		this.customNameVisible = customNameVisible;
	}

	/** Takes the entity out of its world. */
	public void remove() {
		getWorld().removeEntity(this);
	}

	@Override
	public String toString() {
		return "#" + id + " " + type + " at " + location + (customName == null ? "" : " named " + customName);
	}
}
