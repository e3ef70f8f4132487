// Stands in for the Bukkit API (not the real server): one flat world of blocks (AIR where none was
// set) and the entities in it. No generation, physics or rendering.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Hopper;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * World kept in memory; unlike Bukkit, spawnEntity spawns only armor stands and throws
 * IllegalArgumentException for other types.
 */
public class World {

	private final String name;
	private final Map<String, Material> blocks = new HashMap<String, Material>();
	private final Map<String, Hopper> hoppers = new HashMap<String, Hopper>();
	private final List<Entity> entities = new ArrayList<Entity>();
	private int lastEntityId = 0;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getTypeAt(int x, int y, int z) {
		Material type = blocks.get(x + "," + y + "," + z);
		return type == null ? Material.AIR : type;
	}

	public void setTypeAt(int x, int y, int z, Material type) {
		String key = x + "," + y + "," + z;
		if(type == Material.AIR) {
			blocks.remove(key);
		}
		else {
			blocks.put(key, type);
		}
		if(type != Material.HOPPER) {
			hoppers.remove(key);
		}
	}

	/** The hopper state (with its inventory) of the hopper block there, kept while the block stays. */
	public Hopper getHopperAt(Block block) {
		String key = block.getX() + "," + block.getY() + "," + block.getZ();
		if(!hoppers.containsKey(key)) {
			hoppers.put(key, new Hopper(block));
		}
		return hoppers.get(key);
	}

	public List<Entity> getEntities() {
		return new ArrayList<Entity>(entities);
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity);
	}

	public Entity spawnEntity(Location location, EntityType type) {
		if(type != EntityType.ARMOR_STAND) {
			throw new IllegalArgumentException("The stand-in spawns only armor stands, not " + type);
		}
		return add(new ArmorStand(++lastEntityId, location));
	}

	/**
	 * Drops exactly at the location, where Bukkit offsets the item randomly.
	 */
	public Item dropItemNaturally(Location location, ItemStack item) {
		return add(new Item(++lastEntityId, location, item.clone()));
	}

	/**
	 * Only prints the effect, where Bukkit shows it to nearby players.
	 */
	public void playEffect(Location location, Effect effect, Object data) {
		Bukkit.getServer().print("effect " + effect + " (" + data + ") at " + location);
	}

	private <T extends Entity> T add(T entity) {
		entities.add(entity);
		return entity;
	}
}
