// Stands in for the Bukkit API (not the real server): an item's extra data, here its display name.
package org.bukkit.inventory.meta;

import java.util.Objects;

public class ItemMeta implements Cloneable {

	private String displayName;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	@Override
	public ItemMeta clone() {
		try {
			return (ItemMeta) super.clone();
		}
		catch(CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemMeta && Objects.equals(displayName, ((ItemMeta) other).displayName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(displayName);
	}
}
