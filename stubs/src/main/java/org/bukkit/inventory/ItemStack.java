// Stands in for the Bukkit API (not the real server): a stack of one material, with durability,
// display name and enchantments; saved in a config as a map marked "==: ItemStack".
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

	private Material type;
	private int amount;
	private short durability;
	private ItemMeta meta;
	private Map<String, Integer> enchantments = new HashMap<String, Integer>();

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	/**
	 * Keys are plain strings here, while Bukkit keys by Enchantment.
	 */
	public Map<String, Integer> getEnchantments() {
		return new HashMap<String, Integer>(enchantments);
	}

	/** A copy of the meta; null for AIR, as Bukkit gives. */
	public ItemMeta getItemMeta() {
		if(type == Material.AIR) {
			return null;
		}
		return meta == null ? new ItemMeta() : meta.clone();
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null ? null : itemMeta.clone();
		return true;
	}

	public boolean hasItemMeta() {
		return meta != null && meta.hasDisplayName();
	}

	/** Equal in all but the amount. */
	public boolean isSimilar(ItemStack other) {
		return other != null && type == other.type && durability == other.durability && enchantments.equals(other.enchantments)
				&& Objects.equals(hasItemMeta() ? meta : null, other.hasItemMeta() ? other.meta : null);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemStack && isSimilar((ItemStack) other) && amount == ((ItemStack) other).amount;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, durability, enchantments, hasItemMeta() ? meta : null);
	}

	@Override
	public ItemStack clone() {
		try {
			ItemStack copy = (ItemStack) super.clone();
			copy.meta = meta == null ? null : meta.clone();
			copy.enchantments = new HashMap<String, Integer>(enchantments);
			return copy;
		}
		catch(CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return amount + " " + type + (durability != 0 ? ":" + durability : "") + (hasItemMeta() ? " \"" + meta.getDisplayName() + "\"" : "")
				+ (enchantments.isEmpty() ? "" : " " + enchantments);
	}

	/**
	 * Puts the "==" marker and the amount into every map, while Bukkit's serialize leaves "==" to
	 * ConfigurationSerialization, omits an amount of 1 and keeps name and enchantments under
	 * "meta".
	 */
	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("==", "ItemStack");
		map.put("type", type.name());
		map.put("amount", amount);
		if(durability != 0) {
			map.put("damage", (int) durability);
		}
		if(hasItemMeta()) {
			map.put("name", meta.getDisplayName());
		}
		if(!enchantments.isEmpty()) {
			map.put("enchants", new LinkedHashMap<String, Integer>(enchantments));
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static ItemStack deserialize(Map<String, Object> map) {
		// A map without "amount" throws NullPointerException here, whereas Bukkit takes 1.
		ItemStack item = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
		if(map.get("damage") != null) {
			item.durability = ((Number) map.get("damage")).shortValue();
		}
		if(map.get("name") != null) {
			item.meta = new ItemMeta();
			item.meta.setDisplayName((String) map.get("name"));
		}
		if(map.get("enchants") != null) {
			item.enchantments.putAll((Map<String, Integer>) map.get("enchants"));
		}
		return item;
	}
}
