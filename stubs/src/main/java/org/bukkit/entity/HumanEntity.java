// Stands in for the Bukkit API (not the real server): a human with an inventory, an open view, op
// state and permission nodes.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity implements CommandSender {

	private final String name;
	private final PlayerInventory inventory = new PlayerInventory(this);
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private boolean op;
	private InventoryView openView;

	public HumanEntity(String name, Location location) {
		super(0, EntityType.PLAYER, location);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + message);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Sets a permission node on this human, as a permission plugin would. */
	public void setPermission(String node, boolean value) {
		permissions.put(node, value);
	}

	@Override
	public boolean isPermissionSet(String node) {
		return permissions.containsKey(node);
	}

	@Override
	public boolean hasPermission(String node) {
		Boolean value = permissions.get(node);
		return value == null ? isOp() : value;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** The open view, or null when none is open. */
	public InventoryView getOpenInventory() {
		return openView;
	}

	/** Closes a view already open (firing its close event), then opens this one. */
	public InventoryView openInventory(Inventory top) {
		closeInventory();
		openView = new InventoryView(top, inventory, this);
		return openView;
	}

	public void closeInventory() {
		if(openView != null) {
			InventoryView closing = openView;
			openView = null;
			Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closing));
		}
	}
}
