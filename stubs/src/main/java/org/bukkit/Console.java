// Stands in for the console of a Bukkit server (not the real server): loads the plugin jars named on
// the command line, enables them, and reads lines from standard input until "stop" or the end of
// input, letting a person act as players. The server ticks once after each line but "tick".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {

	private final Server server;
	private final World world;

	public Console(Server server) {
		this.server = server;
		this.world = server.getWorlds().get(0);
	}

	public static void main(String[] jars) throws Exception {
		Server server = new Server(new File("."), System.out);
		for(String jar : jars) {
			server.loadPlugin(new File(jar));
		}
		server.enablePlugins();
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")) {
			line = line.trim();
			if(line.isEmpty()) {
				continue;
			}
			server.print("> " + line);
			try {
				console.run(line);
			}
			catch(RuntimeException e) {
				server.print("Cannot do that: " + e);
			}
			// Ticks come only from input lines here, while a real server ticks twenty times a
			// second on its own whether or not anyone types at the console.
			if(!line.split(" ")[0].equals("tick")) {
				server.tick();
			}
		}
		server.disablePlugins();
	}

	private void run(String line) {
		String[] w = line.split(" +");
		if(line.startsWith("/")) {
			server.dispatchCommand(server.getConsoleSender(), line.substring(1));
		}
		else if(w[0].equals("join")) {
			// No PlayerJoinEvent reaches plugins here, since Server.join only adds the player and
			// prints a line, while a real server fires that event on every join.
			server.join(w[1]);
		}
		else if(w[0].equals("op")) {
			player(w[1]).setOp(true);
		}
		else if(w[0].equals("perm")) {
			player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
		}
		else if(w[0].equals("hopper")) {
			Block block = block(w, 1);
			if(block.getType() != Material.HOPPER) {
				block.setType(Material.HOPPER);
			}
			Inventory hopper = ((Hopper) block.getState()).getInventory();
			// The event is built from the item and the hopper alone, while Bukkit's
			// InventoryMoveItemEvent also carries the source inventory and whether the source
			// started the move.
			InventoryMoveItemEvent event = new InventoryMoveItemEvent(new ItemStack(material(w[4]), Integer.parseInt(w[5])), hopper);
			if(call(event)) {
				hopper.addItem(event.getItem());
			}
			server.print(block + " holds " + slots(hopper));
		}
		else if(w[0].equals("block")) {
			Block block = block(w, 1);
			if(w.length > 4) {
				block.setType(material(w[4]));
			}
			server.print(block + (block.getType() == Material.HOPPER ? " holds " + slots(((Hopper) block.getState()).getInventory()) : ""));
		}
		else if(w[0].equals("entities")) {
			for(Entity entity : world.getEntities()) {
				server.print(entity.toString());
			}
		}
		else if(w[0].equals("tick")) {
			for(int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
				server.tick();
			}
		}
		else {
			playerLine(player(w[0]), w, line.substring(w[0].length()).trim());
		}
	}

	private void playerLine(Player player, String[] w, String rest) {
		InventoryView view = player.getOpenInventory();
		if(rest.startsWith("/")) {
			player.performCommand(rest.substring(1));
		}
		else if(w[1].equals("sneak") || w[1].equals("unsneak")) {
			if(call(new PlayerToggleSneakEvent(player, w[1].equals("sneak")))) {
				player.setSneaking(w[1].equals("sneak"));
			}
		}
		else if(w[1].equals("hold")) {
			ItemStack item = new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
			if(w.length > 4) {
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.join(" ", Arrays.copyOfRange(w, 4, w.length))));
				item.setItemMeta(meta);
			}
			player.setItemInHand(item);
		}
		else if(w[1].equals("right") || w[1].equals("left")) {
			ItemStack hand = player.getItemInHand();
			call(new PlayerInteractEvent(player, w[1].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK,
					hand.getType() == Material.AIR ? null : hand, block(w, 2), BlockFace.valueOf(w[5].toUpperCase())));
		}
		else if(w[1].equals("entity")) {
			for(Entity entity : world.getEntities()) {
				if(entity.getEntityId() == Integer.parseInt(w[2])) {
					call(new PlayerInteractAtEntityEvent(player, entity));
				}
			}
		}
		else if(w[1].equals("rename")) {
			if(view == null || !(view.getTopInventory() instanceof AnvilInventory) || view.getTopInventory().getItem(0) == null) {
				throw new IllegalStateException(player.getName() + " has no anvil open with an item in slot 0");
			}
			ItemStack renamed = view.getTopInventory().getItem(0).clone();
			ItemMeta meta = renamed.getItemMeta();
			meta.setDisplayName(rest.substring("rename".length()).trim());
			renamed.setItemMeta(meta);
			// The result slot is filled directly, so no PrepareAnvilEvent reaches plugins and no
			// experience is charged, unlike renaming in an anvil on a real server.
			view.getTopInventory().setItem(2, renamed);
		}
		else if(w[1].equals("put") || w[1].equals("click")) {
			if(view == null) {
				throw new IllegalStateException(player.getName() + " has no inventory open");
			}
			int slot = Integer.parseInt(w[2]);
			InventoryAction action = w[1].equals("put") ? InventoryAction.PLACE_ALL : view.getItem(slot) == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL;
			if(call(new InventoryClickEvent(view, slot, action)) && w[1].equals("put")) {
				view.setItem(slot, new ItemStack(material(w[3]), Integer.parseInt(w[4])));
			}
		}
		else if(w[1].equals("open") && w[2].equals("workbench")) {
			player.openInventory(server.createInventory(player, InventoryType.WORKBENCH));
		}
		else if(w[1].equals("close")) {
			player.closeInventory();
		}
		else if(w[1].equals("show")) {
			server.print(player.getName() + ": health " + player.getHealth() + ", sneaking " + player.isSneaking() + ", op " + player.isOp()
					+ ", hand " + player.getItemInHand());
			server.print("  inventory: " + slots(player.getInventory()));
			if(view != null) {
				server.print("  open: \"" + view.getTitle() + "\" " + slots(view.getTopInventory()));
			}
		}
		else {
			throw new IllegalArgumentException("unknown line");
		}
	}

	/** Calls the event; true when no handler cancelled it. */
	private boolean call(Event event) {
		server.getPluginManager().callEvent(event);
		if(event.isCancelled()) {
			server.print("(" + event.getEventName() + " cancelled)");
		}
		return !event.isCancelled();
	}

	private Player player(String name) {
		Player player = server.getPlayer(name);
		if(player == null) {
			throw new IllegalArgumentException("no player " + name + " online");
		}
		return player;
	}

	private Block block(String[] w, int from) {
		return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
	}

	private static Material material(String name) {
		return Material.valueOf(name.toUpperCase());
	}

	private static String slots(Inventory inventory) {
		StringBuilder text = new StringBuilder("[");
		for(int i = 0; i < inventory.getSize(); i++) {
			if(inventory.getItem(i) != null) {
				text.append(text.length() > 1 ? ", " : "").append(i).append(": ").append(inventory.getItem(i));
			}
		}
		return text.append("]").toString();
	}
}
