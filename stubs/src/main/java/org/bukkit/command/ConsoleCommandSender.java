// Stands in for the Bukkit API (not the real server): the server console, op with no node set.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class ConsoleCommandSender implements CommandSender {

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[CONSOLE] " + message);
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean isOp() {
		return true;
	}

	@Override
	public boolean isPermissionSet(String node) {
		return false;
	}

	@Override
	public boolean hasPermission(String node) {
		return isOp();
	}
}
