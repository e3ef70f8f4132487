// Stands in for the Bukkit API (not the real server): whoever can run commands and be sent messages.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	String getName();

	boolean isOp();

	/** True only for a node set on this sender. */
	boolean isPermissionSet(String node);

	/** The node's set value, else whether the sender is op. */
	boolean hasPermission(String node);
}
