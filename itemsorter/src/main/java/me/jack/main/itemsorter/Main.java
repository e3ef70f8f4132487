/*
 * Turns a configured block into a numbered item store. Players place it with a named sorter item,
 * put held items or hopper input into it, search it through an anvil text field, and take items
 * back from a 54-slot results view. Each system lives in the plugin config under systems.<n>.
 * Every handler finds a system by scanning n upward from 1 until a number has no placer key, and
 * placement always takes that first free number. Per-player maps carry state between steps: a
 * right click records the system in lastopened and opens the anvil, a click on the anvil's named
 * item calls openinv, and openinv records the search text and marks the results view open; clicks
 * there remove items and rebuild the view. Optional parts add a hovering armor stand per system, a
 * crafting-grid recipe that yields the sorter item, and admin commands under itso or itemsorter.
 */
package me.jack.main.itemsorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Hopper;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.EulerAngle;

public class Main extends JavaPlugin implements Listener {

	/**
	 * System number the player last opened, set by a right click on a system block or its stand.
	 * openinv and clickinopenedsearch read it to pick which systems.<n>.items list to show or
	 * change. Entries are only ever put, never removed, so the value stays until the next open.
	 */
	public HashMap<Player, Integer> lastopened = new HashMap<Player, Integer>();
	/**
	 * Search text last passed to openinv, kept so the results view can be rebuilt with the same
	 * filter after an item is taken or a hopper adds one.
	 */
	public HashMap<Player, String> lastsearched = new HashMap<Player, String>();
	/**
	 * True from openAnvilInv until the anvil closes or a search starts. onInventoryClick treats
	 * anvil clicks as search input only while it is true, and invclose uses it to empty the
	 * anvil's first slot.
	 */
	public HashMap<Player, Boolean> anvilopen = new HashMap<Player, Boolean>();
	/**
	 * True while the results inventory built by openinv is shown. It makes clickinopenedsearch
	 * cancel clicks, and it tells hoppertransfer whose view to rebuild.
	 */
	public HashMap<Player, Boolean> resultsopen = new HashMap<Player, Boolean>();
	/**
	 * Toggled per player by the recipe command. While true, clicks in a crafting grid save the
	 * grid as the recipe instead of checking it against the recipe.
	 */
	public HashMap<Player, Boolean> doingrecipe = new HashMap<Player, Boolean>();
	
	/**
	 * Set to true when the server version contains "1.8", and used to choose the 1.8 sound names.
	 * Nothing sets it back to false.
	 */
	Boolean einsacht = false;
	/**
	 * Read from the debug key in onEnable and on reload; when true, most steps broadcast a trace
	 * message to the server. A missing key reads as false.
	 */
	Boolean debug = false;
	
	/**
	 * Called when a player right-clicks a system block or its stand, after lastopened has been
	 * set. It marks the anvil as open first, so that onInventoryClick accepts its clicks, then
	 * opens the anvil GUI class that suits the server version. The flag stays true even when no
	 * branch below matches and nothing opens.
	 */
	public void openAnvilInv(Player p) {
		
		anvilopen.put(p, true);
		
		// Branches are tested top to bottom with contains(), which also matches a shorter prefix,
		// so each longer version string is tested before the prefix it contains. A 1.9.4 server
		// also contains "1.9" and would get AnvilGUI_1_9_R1 if that test came first. The resulting
		// map is: 1.9.3 and 1.9.4 to 1_9_R2, other 1.9 strings to 1_9_R1, 1.8.4 to 1.8.9 to R3,
		// and 1.8.1 to 1.8.3 to R2.
		if(Bukkit.getVersion().contains("1.12")) {
			
			AnvilGUI_1_12_R1 avi = new AnvilGUI_1_12_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.12 and is using class: AnvilGUI_1_12_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.11.2")) {
			
			AnvilGUI_1_11_R1 avi = new AnvilGUI_1_11_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.11.2 and is using class: AnvilGUI_1_11_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.11.1")) {
			
			AnvilGUI_1_11_R1 avi = new AnvilGUI_1_11_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.11.1 and is using class: AnvilGUI_1_11_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.11")) {
			
			AnvilGUI_1_11_R1 avi = new AnvilGUI_1_11_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.11 and is using class: AnvilGUI_1_11_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.10.2")) {
			
			AnvilGUI_1_10_R1 avi = new AnvilGUI_1_10_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.10.2 and is using class: AnvilGUI_1_10_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.10.1")) {
			
			AnvilGUI_1_10_R1 avi = new AnvilGUI_1_10_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.10.1 and is using class: AnvilGUI_1_10_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.10")) {
			
			AnvilGUI_1_10_R1 avi = new AnvilGUI_1_10_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.10 and is using class: AnvilGUI_1_10_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.9.4")) {
			
			AnvilGUI_1_9_R2 avi = new AnvilGUI_1_9_R2();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.9.4 and is using class: AnvilGUI_1_9_R2");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.9.3")) {
			
			AnvilGUI_1_9_R2 avi = new AnvilGUI_1_9_R2();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.9.3 and is using class: AnvilGUI_1_9_R2");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.9.2")) {
			
			AnvilGUI_1_9_R1 avi = new AnvilGUI_1_9_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.9.2 and is using class: AnvilGUI_1_9_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.9.1")) {
			
			AnvilGUI_1_9_R1 avi = new AnvilGUI_1_9_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.9.1 and is using class: AnvilGUI_1_9_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.9")) {
			
			AnvilGUI_1_9_R1 avi = new AnvilGUI_1_9_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.9 and is using class: AnvilGUI_1_9_R1");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.9")) {
			
			AnvilGUI_1_8_R3 avi = new AnvilGUI_1_8_R3();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.9 and is using class: AnvilGUI_1_8_R3");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.8")) {
			
			AnvilGUI_1_8_R3 avi = new AnvilGUI_1_8_R3();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.8 and is using class: AnvilGUI_1_8_R3");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.7")) {
			
			AnvilGUI_1_8_R3 avi = new AnvilGUI_1_8_R3();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.7 and is using class: AnvilGUI_1_8_R3");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.6")) {
			
			AnvilGUI_1_8_R3 avi = new AnvilGUI_1_8_R3();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.6 and is using class: AnvilGUI_1_8_R3");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.5")) {
			
			AnvilGUI_1_8_R3 avi = new AnvilGUI_1_8_R3();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.5 and is using class: AnvilGUI_1_8_R3");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.4")) {
			
			AnvilGUI_1_8_R3 avi = new AnvilGUI_1_8_R3();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.4 and is using class: AnvilGUI_1_8_R3");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.3")) {
			
			AnvilGUI_1_8_R2 avi = new AnvilGUI_1_8_R2();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.3 and is using class: AnvilGUI_1_8_R2");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.2")) {
			
			AnvilGUI_1_8_R2 avi = new AnvilGUI_1_8_R2();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.2 and is using class: AnvilGUI_1_8_R2");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8.1")) {
			
			AnvilGUI_1_8_R2 avi = new AnvilGUI_1_8_R2();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8.1 and is using class: AnvilGUI_1_8_R2");
			}
			
		}
		else if(Bukkit.getVersion().contains("1.8")) {
			
			// Fallback for any version string that contains 1.8 but none of the longer 1.8.x
			// strings tested above.
			AnvilGUI_1_8_R1 avi = new AnvilGUI_1_8_R1();
			
			avi.open(p, this);
			
			if(debug) {
				this.getServer().broadcastMessage("ItemSorter detected server version: 1.8 and is using class: AnvilGUI_1_8_R1");
			}
			
		}
		
	}
	
	/**
	 * The order matters here. saveDefaultConfig writes the plugin's default config.yml only when
	 * none exists on disk. einsacht is set before any sound can be played, and
	 * itemsorteritemupdate re-equips existing stands from the hoveritem key. updatecfg then adds
	 * any missing keys and saves, and debug is read last.
	 */
	public void onEnable() {
		
		System.out.println("ItemSorter is activated! Coded for the Blockhaven.example network!");
		
		// Registers this same object as the listener, so the event handlers and the command
		// handler share one set of per-player maps.
		getServer().getPluginManager().registerEvents(this, this);
		
		saveDefaultConfig();
		
		if(Bukkit.getVersion().contains("1.8")) {
			einsacht = true;
		}
		
		itemsorteritemupdate();
		
		updatecfg();
		
		debug = getConfig().getBoolean("debug");
		
	}
	
	public void onDisable() {
		System.out.println("ItemSorter is deactivated! Coded for the Blockhaven.example network!");
	}
	
	/**
	 * Walks every entity in every world's loaded chunks and finds armor stands whose custom name
	 * contains ITEMSORTERSTAND, the name given to each hover stand at placement. A stand's held
	 * item is replaced when its material differs from the one the hoveritem id resolves to. nmb
	 * counts only the stands that were replaced, so a second call with the same config reports 0.
	 * Called on enable and after the reload command.
	 */
	public void itemsorteritemupdate() {

		int nmb = 0;
		
		for(World world : Bukkit.getWorlds()) {
			
			for(Entity ent : world.getEntities()) {
				
				if(ent instanceof ArmorStand) {
					
					ArmorStand as = (ArmorStand) ent;
					
					if(as.getCustomName() != null) {
						
						if(as.getCustomName().contains("ITEMSORTERSTAND")) {
							
							if(as.getItemInHand() != null) {
								
								if(as.getItemInHand().getType() != Material.getMaterial(getConfig().getInt("hoveritem"))) {
									
									nmb++;
									
									as.setItemInHand(new ItemStack(Material.getMaterial(getConfig().getInt("hoveritem"))));
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		// Sent only to senders who hold the ItemSorter.Admin permission, and sent even when nmb is
		// 0.
		this.getServer().broadcast(ChatColor.GOLD + "Updated " + ChatColor.GREEN + nmb + ChatColor.GOLD + " ItemSorters to a new hover Item!", "ItemSorter.Admin");
		
	}
	
	
	/**
	 * Builds the results view for the system in lastopened. Each stored stack whose display name
	 * contains displayName, ignoring case, is copied into a fresh 54-slot inventory; a stack
	 * without a display name is matched on its material name instead. The showall or papername
	 * texts match every stack. The text is stored in lastsearched first, so later rebuilds reuse
	 * the same filter. Example: with showall set to all, the search All lists everything, while
	 * dia lists unnamed DIAMOND and DIAMOND_SWORD stacks.
	 */
	public void openinv(Player p, String displayName) {
		
		lastsearched.put(p, displayName);
		
		// Next results slot to fill. It advances only for non-AIR stacks, so an AIR entry written
		// into a slot is overwritten by the next match.
		int counter = 0;
		
		// getList gives null when the key is missing, when it holds the empty section a new system
		// gets, or when it was set to null after the last item was taken. A null or empty list
		// skips the loop, and the view opens with no items.
		List<ItemStack> stacks = (List<ItemStack>) getConfig().getList("systems." + lastopened.get(p) + ".items");
		
		Inventory invtoopen = Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', getConfig().getString("resulttitle")));
		
		if(stacks != null && stacks.size() > 0) {
			if(debug) {
				this.getServer().broadcastMessage("List was != null!");
			}
			for(ItemStack i : stacks) {
				if(debug) {
					this.getServer().broadcastMessage("Checking ItemStacks!");
				}
				if(i == null) {
					if(debug) {
						this.getServer().broadcastMessage("ItemStack was null!");
					}
				}
				if(debug) {
					this.getServer().broadcastMessage("ItemStack: " + i);
				}
				// Unnamed stacks are matched on the material's enum name, which is upper case: the
				// search ingot matches IRON_INGOT and GOLD_INGOT.
				if(i != null && (!i.hasItemMeta() || i.getItemMeta().getDisplayName() == null || !i.getItemMeta().hasDisplayName())) {
					if(debug) {
						this.getServer().broadcastMessage("Item got no custom Name!");
					}
					if(debug) {
						this.getServer().broadcastMessage("Compared: " + i.getType().toString() + " with: " + displayName);
					}
					// The upper-casing changes displayName for all later iterations too. Every
					// comparison below ignores case, so this does not change which stacks match.
					displayName = displayName.toUpperCase();
					if(StringUtils.containsIgnoreCase(i.getType().toString(), displayName) || displayName.equalsIgnoreCase(getConfig().getString("showall")) || displayName.equalsIgnoreCase(getConfig().getString("papername"))) {
						
						// firstEmpty() is -1 once all 54 slots hold something. Each further match
						// is skipped, and the toomuchitems message is sent again for each skipped
						// match.
						if(invtoopen.firstEmpty() == -1) {
							
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("toomuchitems")));
							
							if(debug) {
								this.getServer().broadcastMessage("Too much Items to display them all!");
							}
							
							continue;
							
						}
						
						invtoopen.setItem(counter, i);
						
						if(i.getType() != Material.AIR) {
							counter++;
						}
						if(debug) {
							this.getServer().broadcastMessage("ItemStack added!");
						}
						
					}
				}
				else if(i != null && i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
					
					if(debug) {
						this.getServer().broadcastMessage("Item got custom Name!");
					}
					
					if(debug) {
						this.getServer().broadcastMessage("Compared: " + i.getItemMeta().getDisplayName() + " with: " + displayName);
					}
					
					// Named stacks are compared against their full display name string, including
					// any colour codes stored in it.
					if(StringUtils.containsIgnoreCase(i.getItemMeta().getDisplayName(), displayName) || displayName.equalsIgnoreCase(getConfig().getString("showall")) || displayName.equalsIgnoreCase(getConfig().getString("papername"))) {
						
						if(invtoopen.firstEmpty() == -1) {
							
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("toomuchitems")));
							
							continue;
							
						}
						else {
							
							if(debug) {
								this.getServer().broadcastMessage("Too much Items to display them all!");
							}
							
						}
						
						invtoopen.setItem(counter, i);
						
						if(i.getType() != Material.AIR) {
							counter++;
						}
						if(debug) {
							this.getServer().broadcastMessage("ItemStack added!");
						}
						
					}
					
				}
				
			}
		}
		else {
			if(debug) {
				this.getServer().broadcastMessage("List was null!");
			}
		}
		
		// The anvil flag is cleared before the new view opens, and resultsopen is set only after
		// openInventory. Opening a view first closes the current one, which runs invclose and
		// would reset a flag set any earlier. This matters when the results are rebuilt while they
		// are already open, as clickinopenedsearch and hoppertransfer do.
		anvilopen.put(p, false);
		
		p.openInventory(invtoopen);
		
		resultsopen.put(p, true);
		
	}
	
	/**
	 * Handles clicks in a crafting table, and only while the crafting key is true. In recipe mode
	 * the grid is saved as the recipe. Otherwise, once any recipe slot is stored, the grid is
	 * compared with the recipe, and a match consumes the ingredients and gives the player one
	 * sorter item. Grid cells are slots 1 to 9 of the workbench inventory; slot 0 is its result
	 * slot and is never read.
	 */
	@EventHandler
	public void recipe(InventoryClickEvent e) {
		
		if(debug) {
			this.getServer().broadcastMessage("InvType: " + e.getInventory().getType());
			this.getServer().broadcastMessage("PlayerHash: " + doingrecipe.get(e.getWhoClicked()));
		}
		
		// Only clicks with a real action inside a WORKBENCH inventory count. Clicks in the
		// player's own part of the view, or in the player's 2x2 crafting grid, have another
		// clicked-inventory type and are ignored.
		if(e.getAction() != null && e.getClickedInventory() != null && e.getClickedInventory().getType() != null && e.getAction() != InventoryAction.NOTHING) {
			
			if(e.getClickedInventory().getType() == InventoryType.WORKBENCH) {
				
				if(doingrecipe.get(e.getWhoClicked()) != null && doingrecipe.get(e.getWhoClicked()) == true) {
					
					if(getConfig().getBoolean("crafting")) {
						
						if(debug) {
							this.getServer().broadcastMessage("Recipe mode is activated for this player!");
						}
						
						// store the crafting grid one tick later, after the click has been applied
						this.getServer().getScheduler().runTaskLater(this, new Runnable() {
							
							@Override
							public void run() {
								
								// An empty grid cell gives null. Setting a config key to null
								// deletes it, so that recipe slot then reads back as null, and the
								// match test expects that cell to stay empty.
								ItemStack one = e.getInventory().getItem(1);
								ItemStack two = e.getInventory().getItem(2);
								ItemStack three = e.getInventory().getItem(3);
								ItemStack four = e.getInventory().getItem(4);
								ItemStack five = e.getInventory().getItem(5);
								ItemStack six = e.getInventory().getItem(6);
								ItemStack seven = e.getInventory().getItem(7);
								ItemStack eight = e.getInventory().getItem(8);
								ItemStack nine = e.getInventory().getItem(9);
								
								getConfig().set("recipe.one", one);
								getConfig().set("recipe.two", two);
								getConfig().set("recipe.three", three);
								getConfig().set("recipe.four", four);
								getConfig().set("recipe.five", five);
								getConfig().set("recipe.six", six);
								getConfig().set("recipe.seven", seven);
								getConfig().set("recipe.eight", eight);
								getConfig().set("recipe.nine", nine);
								
								saveConfig();
								
								e.getWhoClicked().sendMessage(ChatColor.GREEN + "Saved this Inventory as recipe!");
								
								if(debug) {
									Main.this.getServer().broadcastMessage("Saved Inventory to Config!");
								}
								
							}
							
						}, 1);
						
						// Runs at once, before the scheduled task. The task therefore writes its
						// values into the freshly loaded config and saves them from there.
						this.reloadConfig();
						
					}
					
					
				}
				else if(doingrecipe.get(e.getWhoClicked()) == null || doingrecipe.get(e.getWhoClicked()) == false) {
					
					if(getConfig().getBoolean("crafting")) {
						
						if(debug) {
							this.getServer().broadcastMessage("Recipe mode is disabled for this player!");
						}
						
						// The check runs only when at least one recipe key holds a stack. With all
						// nine null, an empty grid would pass the per-slot test below, because
						// every cell would equal its null entry.
						if(getConfig().getItemStack("recipe.one") != null || getConfig().getItemStack("recipe.two") != null || getConfig().getItemStack("recipe.three") != null || getConfig().getItemStack("recipe.four") != null || getConfig().getItemStack("recipe.five") != null || getConfig().getItemStack("recipe.six") != null || getConfig().getItemStack("recipe.seven") != null || getConfig().getItemStack("recipe.eight") != null || getConfig().getItemStack("recipe.nine") != null) {
							
							// Checked one tick later, so the grid already reflects the click that
							// fired this event.
							this.getServer().getScheduler().runTaskLater(this, new Runnable() {
								
								@Override
								public void run() {
									
									if(debug) {
										
										Main.this.getServer().broadcastMessage("Slot ONE: " + e.getClickedInventory().getItem(1) + " compared with: " + getConfig().getItemStack("recipe.one"));
										if(e.getClickedInventory().getItem(1) == getConfig().getItemStack("recipe.one") || e.getClickedInventory().getItem(1).isSimilar(getConfig().getItemStack("recipe.one"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot TWO: " + e.getClickedInventory().getItem(2) + " compared with: " + getConfig().getItemStack("recipe.two"));
										if(e.getClickedInventory().getItem(2) == getConfig().getItemStack("recipe.two") || e.getClickedInventory().getItem(2).isSimilar(getConfig().getItemStack("recipe.two"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot THREE: " + e.getClickedInventory().getItem(3) + " compared with: " + getConfig().getItemStack("recipe.three"));
										if(e.getClickedInventory().getItem(3) == getConfig().getItemStack("recipe.three") || e.getClickedInventory().getItem(3).isSimilar(getConfig().getItemStack("recipe.three"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot FOUR: " + e.getClickedInventory().getItem(4) + " compared with: " + getConfig().getItemStack("recipe.four"));
										if(e.getClickedInventory().getItem(4) == getConfig().getItemStack("recipe.four") || e.getClickedInventory().getItem(4).isSimilar(getConfig().getItemStack("recipe.four"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot FIVE: " + e.getClickedInventory().getItem(5) + " compared with: " + getConfig().getItemStack("recipe.five"));
										if(e.getClickedInventory().getItem(5) == getConfig().getItemStack("recipe.five") || e.getClickedInventory().getItem(5).isSimilar(getConfig().getItemStack("recipe.five"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot SIX: " + e.getClickedInventory().getItem(6) + " compared with: " + getConfig().getItemStack("recipe.six"));
										if(e.getClickedInventory().getItem(6) == getConfig().getItemStack("recipe.six") || e.getClickedInventory().getItem(6).isSimilar(getConfig().getItemStack("recipe.six"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot SEVEN: " + e.getClickedInventory().getItem(7) + " compared with: " + getConfig().getItemStack("recipe.seven"));
										if(e.getClickedInventory().getItem(7) == getConfig().getItemStack("recipe.seven") || e.getClickedInventory().getItem(7).isSimilar(getConfig().getItemStack("recipe.seven"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot EIGHT: " + e.getClickedInventory().getItem(8) + " compared with: " + getConfig().getItemStack("recipe.eight"));
										if(e.getClickedInventory().getItem(8) == getConfig().getItemStack("recipe.eight") || e.getClickedInventory().getItem(8).isSimilar(getConfig().getItemStack("recipe.eight"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
										Main.this.getServer().broadcastMessage("Slot NINE: " + e.getClickedInventory().getItem(9) + " compared with: " + getConfig().getItemStack("recipe.nine"));
										if(e.getClickedInventory().getItem(9) == getConfig().getItemStack("recipe.nine") || e.getClickedInventory().getItem(9).isSimilar(getConfig().getItemStack("recipe.nine"))) {
											Main.this.getServer().broadcastMessage("Equals each other!");
										}
										
									}
									
									// Each slot matches when both sides are the same reference
									// (both null) or the stored stack isSimilar() to the grid
									// item and the grid holds at least the recipe amount; a slot
									// the recipe leaves empty must stay empty.
									if((e.getClickedInventory().getItem(1) == getConfig().getItemStack("recipe.one") || getConfig().getItemStack("recipe.one") != null && getConfig().getItemStack("recipe.one").isSimilar(e.getClickedInventory().getItem(1)) && e.getClickedInventory().getItem(1).getAmount() >= getConfig().getItemStack("recipe.one").getAmount()) && (e.getClickedInventory().getItem(2) == getConfig().getItemStack("recipe.two") || getConfig().getItemStack("recipe.two") != null && getConfig().getItemStack("recipe.two").isSimilar(e.getClickedInventory().getItem(2)) && e.getClickedInventory().getItem(2).getAmount() >= getConfig().getItemStack("recipe.two").getAmount()) && (e.getClickedInventory().getItem(3) == getConfig().getItemStack("recipe.three") || getConfig().getItemStack("recipe.three") != null && getConfig().getItemStack("recipe.three").isSimilar(e.getClickedInventory().getItem(3)) && e.getClickedInventory().getItem(3).getAmount() >= getConfig().getItemStack("recipe.three").getAmount()) && (e.getClickedInventory().getItem(4) == getConfig().getItemStack("recipe.four") || getConfig().getItemStack("recipe.four") != null && getConfig().getItemStack("recipe.four").isSimilar(e.getClickedInventory().getItem(4)) && e.getClickedInventory().getItem(4).getAmount() >= getConfig().getItemStack("recipe.four").getAmount()) && (e.getClickedInventory().getItem(5) == getConfig().getItemStack("recipe.five") || getConfig().getItemStack("recipe.five") != null && getConfig().getItemStack("recipe.five").isSimilar(e.getClickedInventory().getItem(5)) && e.getClickedInventory().getItem(5).getAmount() >= getConfig().getItemStack("recipe.five").getAmount()) && (e.getClickedInventory().getItem(6) == getConfig().getItemStack("recipe.six") || getConfig().getItemStack("recipe.six") != null && getConfig().getItemStack("recipe.six").isSimilar(e.getClickedInventory().getItem(6)) && e.getClickedInventory().getItem(6).getAmount() >= getConfig().getItemStack("recipe.six").getAmount()) && (e.getClickedInventory().getItem(7) == getConfig().getItemStack("recipe.seven") || getConfig().getItemStack("recipe.seven") != null && getConfig().getItemStack("recipe.seven").isSimilar(e.getClickedInventory().getItem(7)) && e.getClickedInventory().getItem(7).getAmount() >= getConfig().getItemStack("recipe.seven").getAmount()) && (e.getClickedInventory().getItem(8) == getConfig().getItemStack("recipe.eight") || getConfig().getItemStack("recipe.eight") != null && getConfig().getItemStack("recipe.eight").isSimilar(e.getClickedInventory().getItem(8)) && e.getClickedInventory().getItem(8).getAmount() >= getConfig().getItemStack("recipe.eight").getAmount()) && (e.getClickedInventory().getItem(9) == getConfig().getItemStack("recipe.nine") || getConfig().getItemStack("recipe.nine") != null && getConfig().getItemStack("recipe.nine").isSimilar(e.getClickedInventory().getItem(9)) && e.getClickedInventory().getItem(9).getAmount() >= getConfig().getItemStack("recipe.nine").getAmount()) ) {
										
										if(debug) {
											Main.this.getServer().broadcastMessage("Compared all Items with Items from config! The recipe is correct!");
										}
										
										// The reward is built the same way as in givesorter: the
										// materialid block with the gold-coloured configured name,
										// which is the exact item the placement handler accepts as
										// a sorter.
										Material material = Material.getMaterial(getConfig().getInt("materialid"));
										
										ItemStack item = new ItemStack(material);
										
										ItemMeta itemMeta = item.getItemMeta();
										itemMeta.setDisplayName(ChatColor.GOLD + getConfig().getString("name"));
										item.setItemMeta(itemMeta);
										
										ItemStack one = e.getClickedInventory().getItem(1);
										ItemStack two = e.getClickedInventory().getItem(2);
										ItemStack three = e.getClickedInventory().getItem(3);
										ItemStack four = e.getClickedInventory().getItem(4);
										ItemStack five = e.getClickedInventory().getItem(5);
										ItemStack six = e.getClickedInventory().getItem(6);
										ItemStack seven = e.getClickedInventory().getItem(7);
										ItemStack eight = e.getClickedInventory().getItem(8);
										ItemStack nine = e.getClickedInventory().getItem(9);
										
										// Remainders per cell. They stay 0 for empty cells, so the
										// clean-up below also keeps those cells empty.
										int onenew = 0;
										int twonew = 0;
										int threenew = 0;
										int fournew = 0;
										int fivenew = 0;
										int sixnew = 0;
										int sevennew = 0;
										int eightnew = 0;
										int ninenew = 0;
										
										// take the recipe amounts out of each grid slot
										
										if(one != null) {
											// Example: recipe.one holds 2 iron and the cell holds
											// 5, so 3 remain. With exactly 2 in the cell the
											// remainder is 0 and the cell is emptied below. The
											// match test has already ensured the stored entry is
											// not null whenever the cell holds an item.
											onenew = one.getAmount() - getConfig().getItemStack("recipe.one").getAmount();
											one.setAmount(onenew);
										}
										if(two != null) {
											twonew = two.getAmount() - getConfig().getItemStack("recipe.two").getAmount();
											two.setAmount(twonew);
										}
										if(three != null) {
											threenew = three.getAmount() - getConfig().getItemStack("recipe.three").getAmount();
											three.setAmount(threenew);
										}
										if(four != null) {
											fournew = four.getAmount() - getConfig().getItemStack("recipe.four").getAmount();
											four.setAmount(fournew);
										}
										if(five != null) {
											fivenew = five.getAmount() - getConfig().getItemStack("recipe.five").getAmount();
											five.setAmount(fivenew);
										}
										if(six != null) {
											sixnew = six.getAmount() - getConfig().getItemStack("recipe.six").getAmount();
											six.setAmount(sixnew);
										}
										if(seven != null) {
											sevennew = seven.getAmount() - getConfig().getItemStack("recipe.seven").getAmount();
											seven.setAmount(sevennew);
										}
										if(eight != null) {
											eightnew = eight.getAmount() - getConfig().getItemStack("recipe.eight").getAmount();
											eight.setAmount(eightnew);
										}
										if(nine != null) {
											ninenew = nine.getAmount() - getConfig().getItemStack("recipe.nine").getAmount();
											nine.setAmount(ninenew);
										}
										
										// The reduced stacks are written back first. Then every
										// cell whose remainder is 0 or less is emptied, so used-up
										// ingredients leave no zero-size stack in the grid.
										e.getInventory().setItem(1, one);
										e.getInventory().setItem(2, two);
										e.getInventory().setItem(3, three);
										e.getInventory().setItem(4, four);
										e.getInventory().setItem(5, five);
										e.getInventory().setItem(6, six);
										e.getInventory().setItem(7, seven);
										e.getInventory().setItem(8, eight);
										e.getInventory().setItem(9, nine);
										
										if(onenew <= 0) {
											e.getInventory().setItem(1, null);
										}
										if(twonew <= 0) {
											e.getInventory().setItem(2, null);
										}
										if(threenew <= 0) {
											e.getInventory().setItem(3, null);
										}
										if(fournew <= 0) {
											e.getInventory().setItem(4, null);
										}
										if(fivenew <= 0) {
											e.getInventory().setItem(5, null);
										}
										if(sixnew <= 0) {
											e.getInventory().setItem(6, null);
										}
										if(sevennew <= 0) {
											e.getInventory().setItem(7, null);
										}
										if(eightnew <= 0) {
											e.getInventory().setItem(8, null);
										}
										if(ninenew <= 0) {
											e.getInventory().setItem(9, null);
										}
										
										// firstEmpty() is -1 for a full inventory; the sorter item
										// is then dropped at the player's feet instead of being
										// added.
										if(e.getWhoClicked().getInventory().firstEmpty() == -1) {
											e.getWhoClicked().getLocation().getWorld().dropItemNaturally(e.getWhoClicked().getLocation(), item);
										}
										else {
											e.getWhoClicked().getInventory().addItem(item);
										}
										
										((Player) e.getWhoClicked()).updateInventory();
										
									}
									
								}
								
							}, 1);
							
						}
						else {
							
							if(debug) {
								this.getServer().broadcastMessage("The whole ConfigInventory was NULL! Cancelled!");
							}
							
						}
						
						
					}
					
					
				}

			}
			
		}
		
	}
	
	/**
	 * Left-clicking an enabled system's block warns the player, or retires the system when the
	 * player is sneaking. Retiring sets enabled to false, turns the block to air, removes the
	 * hover stand, drops the stored items at the block and clears the item list. The entry and its
	 * placer stay in the config, so the number scans still reach later systems. A retired number
	 * is never reused, because placement takes the first number without a placer.
	 */
	@EventHandler
	public void blockbreak(PlayerInteractEvent e) {
		
		if(e.getAction() == Action.LEFT_CLICK_BLOCK) {
			
			// Material.getMaterial(int) resolves the numeric materialid setting; only left clicks
			// on that block type are checked against systems.
			if(e.getClickedBlock().getType() == Material.getMaterial(getConfig().getInt("materialid"))) {
				
				if(debug) {
					this.getServer().broadcastMessage("Block equals type!");
				}
				
				int counter = 1;
				
				// Systems are scanned from 1 upward, and the scan ends at the first number without
				// a placer. Stored coordinates are doubles written from block locations, so a
				// block at x 10 matches a stored 10.0.
				while(getConfig().getString("systems." + counter + ".placer") != null) {
					
					if(debug) {
						this.getServer().broadcastMessage("Checking systems!");
					}
					if(debug) {
						this.getServer().broadcastMessage("Clicked X/Y/Z:" + e.getClickedBlock().getX() + "/" + e.getClickedBlock().getY() + "/" + e.getClickedBlock().getZ() + "/" + e.getClickedBlock().getWorld().getName());
						this.getServer().broadcastMessage("Compared X/Y/Z:" + getConfig().getDouble("systems." + counter + ".location.x") + "/" + getConfig().getDouble("systems." + counter + ".location.y") + "/" + getConfig().getDouble("systems." + counter + ".location.z") + "/" + getConfig().getString("systems." + counter + ".location.world"));
					}
					if(getConfig().getDouble("systems." + counter + ".location.x") == e.getClickedBlock().getX()) {
						if(getConfig().getDouble("systems." + counter + ".location.y") == e.getClickedBlock().getY()) {
							if(getConfig().getDouble("systems." + counter + ".location.z") == e.getClickedBlock().getZ()) {
								if(getConfig().getString("systems." + counter + ".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName())) {
									
									if(getConfig().getBoolean("systems." + counter + ".enabled")) {
										
										if(debug) {
											this.getServer().broadcastMessage("Block is known as system!");
										}
										
										// Both branches cancel the interaction and stop the scan
										// at the first matching enabled system.
										if(e.getPlayer().isSneaking()) {
											
											e.setCancelled(true);
											
											getConfig().set("systems." + counter + ".enabled", false);
											
											this.saveConfig();
											
											e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("destroy")));
											
											e.getClickedBlock().getLocation().getBlock().setType(Material.AIR);
											
											// The only stand removed is one that hides its name
											// and is named exactly ITEMSORTERSTAND followed by
											// this number, e.g. ITEMSORTERSTAND3 for system 3. The
											// search stops at the first such stand in the block's
											// world.
											if(getConfig().getBoolean("hover")) {
												
												for(Entity ent : e.getClickedBlock().getWorld().getEntities()) {
													
													if(ent instanceof ArmorStand) {
														
														if(!ent.isCustomNameVisible()) {
															
															if(ent.getCustomName() != null) {
																
																if(ent.getCustomName().equals("ITEMSORTERSTAND" + counter)) {
																	
																	ArmorStand as = (ArmorStand) ent;
																	
																	as.setItemInHand(null);
																	
																	as.remove();
																	
																	break;
																	
																}
																
															}
															
														}
														
													}
													
												}
												
											}
											
											e.getPlayer().getWorld().playEffect(e.getClickedBlock().getLocation(), Effect.STEP_SOUND, Material.getMaterial(getConfig().getInt("materialid")));
											
											// einsacht picks the 1.8 constant name. Sound.valueOf
											// throws IllegalArgumentException for a name the
											// running server's Sound enum lacks, so the name has
											// to match the version.
											if(einsacht) {
												e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.valueOf("ITEM_BREAK"), 8, 1);
											}
											else {
												e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.valueOf("ENTITY_ITEM_BREAK"), 8, 1);
											}
											
											// Every stored non-air stack is dropped at the block.
											// The list is then set to null, which deletes the
											// items key.
											List<ItemStack> stacks = (List<ItemStack>) getConfig().getList("systems." + counter + ".items");
											
											if(stacks != null) {
												
												for(ItemStack stack : stacks) {
													
													if(stack != null && stack.getType() != Material.AIR) {
														
														e.getClickedBlock().getWorld().dropItemNaturally(e.getClickedBlock().getLocation(), stack);
														
													}
													
												}
												
											}
											
											stacks = null;
											
											getConfig().set("systems." + counter + ".items", stacks);
											
											this.saveConfig();
											
											// With dropsorter true, a sorter item built like the
											// givesorter one is also dropped, so the player can
											// place a new system.
											if(getConfig().getBoolean("dropsorter")) {
												
												//IF THE ITEMSORTER SHOULD DROP ON DELETING THE SYSTEM
												
												Material material = Material.getMaterial(getConfig().getInt("materialid"));
												
												ItemStack item = new ItemStack(material);
												
												ItemMeta itemMeta = item.getItemMeta();
												itemMeta.setDisplayName(ChatColor.GOLD + getConfig().getString("name"));
												item.setItemMeta(itemMeta);
												
												e.getClickedBlock().getWorld().dropItemNaturally(e.getClickedBlock().getLocation(), item);
												
											}
											
											if(debug) {
												this.getServer().broadcastMessage("Disabled System! It will never be useable again!");
											}
											
											break;
											
										}
										else {
											
											e.setCancelled(true);
											
											e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("sneaktodestroy")));
											
											break;
											
										}
										
									}
									
									
								}
								
							}
							
						}
						
					}
					
					// Moves on to the next system number when this one did not match; the matching
					// branches above leave the loop with break.
					counter++;
					
					if(debug && counter == 0) {
						this.getServer().broadcastMessage("Counter was null!");
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * A sneaking right click with an item in hand on an enabled system stores that item. It is
	 * merged into matching stored stacks, any rest is appended as a new entry, the list is saved
	 * and the hand is emptied. Any right click on an enabled system cancels the event, which keeps
	 * the block's own normal use from running. The scan stops at the first enabled system at that
	 * spot.
	 */
	@EventHandler
	public void chestfill(PlayerInteractEvent e) {
		
		if(e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.getMaterial(getConfig().getInt("materialid"))) {
			
			if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				
				int counter = 1;
				
				while(getConfig().getString("systems." + counter + ".placer") != null) {

					if(getConfig().getDouble("systems." + counter + ".location.x") == e.getClickedBlock().getX()) {
						if(getConfig().getDouble("systems." + counter + ".location.y") == e.getClickedBlock().getY()) {
							if(getConfig().getDouble("systems." + counter + ".location.z") == e.getClickedBlock().getZ()) {
								if(getConfig().getString("systems." + counter + ".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName())) {
									
									if(getConfig().getBoolean("systems." + counter + ".enabled")) {
										
										List<ItemStack> stacks;
										
										e.setCancelled(true);
										
										if(e.getPlayer().isSneaking()) {
											
											if(e.getPlayer().getItemInHand() != null) {
												if(e.getPlayer().getItemInHand().getType() != Material.AIR) {
													
													// A missing key, or the empty section of a new
													// system, reads as null here, and the item then goes
													// into a fresh list.
													if(getConfig().getList("systems." + counter + ".items") == null) {
														stacks = new ArrayList<ItemStack>();
													}
													else {
														stacks = (ArrayList<ItemStack>) getConfig().getList("systems." + counter + ".items");
													}
													
													if(debug) {
														this.getServer().broadcastMessage("SystemItems: " + (stacks.size() + 1));
													}
													// A capacity of -1 turns the limit off. Otherwise
													// the item must fit as one extra entry: with
													// capacity 216 and 216 stored entries, 217 > 216, so
													// fullsystem is sent with <number> replaced by 216
													// and nothing is stored. The test counts list
													// entries, not items, and runs before any merge.
													if(getConfig().getInt("capacity") != -1) {
														
														int capacity = getConfig().getInt("capacity");
														
														if(stacks.size() + 1 > getConfig().getInt("capacity")) {
															
															e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("fullsystem").replace("<number>", capacity + "")));
															
															return;
															
														}
														
													}
													
													if(e.getPlayer().getItemInHand() != null && e.getPlayer().getItemInHand().getType() != Material.AIR) {
														
														ItemStack stack = e.getPlayer().getItemInHand();
														
														boolean nichtsgetan = false;
														
														if(!stacks.isEmpty()) {
															
															// move single items onto matching stored stacks; append the rest as a new stack
															while(stack.getAmount() > 0) {
																
																// Each pass moves one item from the held stack into
																// every stored stack that matches in durability,
																// enchantments, meta and type and is below its max
																// size. At the end of a pass, nichtsgetan holds the
																// result for the last stored stack checked; if that
																// one took nothing, the rest is appended. With a max
																// of 64, stored [A×63, B×3] and held A×5 give [A×64,
																// B×3, A×4]. Stored [B×3, A×10] with the same held
																// stack gives [B×3, A×15].
																for (ItemStack istack : stacks) {
																	
																	if(stack.getAmount() <= 0) {
																		break;
																	}
																	
																	if(istack.getDurability() == stack.getDurability() && istack.getEnchantments().equals(stack.getEnchantments()) && istack.getItemMeta().equals(stack.getItemMeta()) && istack.getType().equals(stack.getType())) {
																		
																		if(istack.getMaxStackSize() > istack.getAmount()) {
																			
																			stack.setAmount(stack.getAmount() - 1);
																			istack.setAmount(istack.getAmount() + 1);
																			nichtsgetan = false;
																			
																			continue;
																			
																		}
																		else {
																			nichtsgetan = true;
																		}
																		
																	}
																	else {
																		nichtsgetan = true;
																	}
																	
																}
																
																// The appended entry is the held stack object
																// itself, with its amount already lowered by the
																// merge.
																if(nichtsgetan) {
																	stacks.add(stack);
																	break;
																}
																
															}
															
														}
														else {
															
															stacks.add(stack);
															
														}
														
													}
													
													getConfig().set("systems." + counter + ".items", stacks);
													
													this.saveConfig();
													
													// The hand is emptied in every case; from here on
													// the items exist only in the saved list.
													e.getPlayer().setItemInHand(null);
												
													break;
													
												}
											}
											
											// Reached when the hand is empty: the event stays
											// cancelled, and no other system is checked.
											break;
										}
										else {
											
											// When the player is not sneaking, only the cancel
											// applies here. Opening the search for the same click
											// is done by chestplaceandinteracttoopen.
											break;
											
										}
										
									}
									
								}
								
							}
							
						}
						
					}
					
					counter++;
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Right clicks on a hover stand act on that stand's system. Sneaking stores the held item with
	 * the same merge as chestfill, and a plain click opens the search. The event is always
	 * cancelled, so the click does not change the stand's equipment. The system is chosen from the
	 * stand's name alone; its enabled flag and location are not checked here.
	 */
	@EventHandler
	public void standinteract(PlayerInteractAtEntityEvent e) {
		
		if(e.getRightClicked() instanceof ArmorStand) {
			
			ArmorStand as = (ArmorStand) e.getRightClicked();
			
			if(as.getCustomName() != null && as.getCustomName().contains("ITEMSORTERSTAND")) {
				
				e.setCancelled(true);
				
				// Example: a stand named ITEMSORTERSTAND12 gives counter 12 once all non-digits
				// are stripped.
				int counter = -1;
				
				// the system number is the digit part of the stand's name
				counter = Integer.parseInt(as.getCustomName().replaceAll("[\\D]", ""));
				
				if(counter == -1) {
					this.getServer().broadcast(ChatColor.GOLD + "[" + ChatColor.GREEN + "ItemSorter" + ChatColor.GOLD + "] " + ChatColor.GRAY + "System couldn't be found. If this error continues appearing, a mistake in detecting your systems is happening. Make sure to not remove any ItemSorters with WorldGuard or similar tools. If you need help, contact the author on Spigot! (Discussion section)", "ItemSorter.Admin");
					return;
				}
				
				// When sneaking, the held item is stored. The capacity test counts list entries as
				// in chestfill, so 216 entries with capacity 216 refuse the item before it leaves
				// the hand.
				if(e.getPlayer().isSneaking()) {
					
					//ADD ITEM
					
					List<ItemStack> stacks;
					
					if(getConfig().getList("systems." + counter + ".items") == null) {
						stacks = new ArrayList<ItemStack>();
					}
					else {
						stacks = (ArrayList<ItemStack>) getConfig().getList("systems." + counter + ".items");
					}
					
					if(debug) {
						this.getServer().broadcastMessage("SystemItems: " + (stacks.size() + 1));
					}
					if(getConfig().getInt("capacity") != -1) {
						
						int capacity = getConfig().getInt("capacity");
						
						if(stacks.size() + 1 > getConfig().getInt("capacity")) {
							
							e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("fullsystem").replace("<number>", capacity + "")));
							
							return;
							
						}
						
					}
					
					if(e.getPlayer().getItemInHand() != null && e.getPlayer().getItemInHand().getType() != Material.AIR) {
						
						ItemStack stack = e.getPlayer().getItemInHand();
						
						boolean nichtsgetan = false;
						
						if(!stacks.isEmpty()) {
							
							while(stack.getAmount() > 0) {
								
								for (ItemStack istack : stacks) {
									
									if(stack.getAmount() <= 0) {
										break;
									}
									
									if(istack.getDurability() == stack.getDurability() && istack.getEnchantments().equals(stack.getEnchantments()) && istack.getItemMeta().equals(stack.getItemMeta()) && istack.getType().equals(stack.getType())) {
										
										if(istack.getMaxStackSize() > istack.getAmount()) {
											
											stack.setAmount(stack.getAmount() - 1);
											istack.setAmount(istack.getAmount() + 1);
											nichtsgetan = false;
											
											continue;
											
										}
										else {
											nichtsgetan = true;
										}
										
									}
									else {
										nichtsgetan = true;
									}
									
								}
								
								if(nichtsgetan) {
									stacks.add(stack);
									break;
								}
								
							}
							
						}
						else {
							
							stacks.add(stack);
							
						}
						
					}
					
					// With an empty hand, the list is saved unchanged and the hand stays empty.
					getConfig().set("systems." + counter + ".items", stacks);
					
					this.saveConfig();
					
					e.getPlayer().setItemInHand(null);
					
				}
				else {
					
					// The system number is recorded before the anvil opens, because openinv later
					// reads lastopened to pick the list to search. Closing the current inventory
					// first runs invclose for any flagged view.
					lastopened.put(e.getPlayer(), counter);
					
					e.getPlayer().closeInventory();
					
					openAnvilInv(e.getPlayer());
					
				}
				
			}
			
		}
		
		
	}
	
	/**
	 * Two paths. When a named sorter item is held on a right click, a click on an enabled system
	 * stores the held item, and any other click on a face with air next to it places a new system
	 * there. When the click is on a sorter block without that item, the search opens, unless the
	 * player is sneaking.
	 */
	@EventHandler
	public void chestplaceandinteracttoopen(PlayerInteractEvent e) {
		
		// material is the block type that every path below compares against: the block to place,
		// the held sorter, and the system block to open.
		Material material = Material.getMaterial(getConfig().getInt("materialid"));
		
		ItemStack item = new ItemStack(material);
		
		ItemMeta itemMeta = item.getItemMeta();
		itemMeta.setDisplayName(ChatColor.GOLD + getConfig().getString("name"));
		item.setItemMeta(itemMeta);
		
		if(debug) {
			this.getServer().broadcastMessage("ItemStack to compare created!");
		}
		
		// -> PLACE THE BLOCK
		if(e.getPlayer().getItemInHand().hasItemMeta() && e.getPlayer().getItemInHand().getItemMeta().hasDisplayName() && e.getPlayer().getItemInHand().getItemMeta().getDisplayName().equals(ChatColor.GOLD + getConfig().getString("name")) && e.getAction() == Action.RIGHT_CLICK_BLOCK && (e.getPlayer().getItemInHand().getType() == material || e.getPlayer().isSneaking() == false)) {
			
			// RIGHT_CLICK_BLOCK -> ADD ITEM TO THE SYSTEM INSTEAD
			
			int countert = 1;
			
			// With a sorter in hand, the code first checks whether the clicked block is an enabled
			// system. If it is, the click stores the held item there instead of placing a new
			// system. A sneaking click stores it and returns; a non-sneaking click returns with no
			// change beyond the cancel.
			while(getConfig().getString("systems." + countert + ".placer") != null) {
				
				if(getConfig().getDouble("systems." + countert + ".location.x") == e.getClickedBlock().getX() && getConfig().getDouble("systems." + countert + ".location.y") == e.getClickedBlock().getY() && getConfig().getDouble("systems." + countert + ".location.z") == e.getClickedBlock().getZ() && getConfig().getString("systems." + countert + ".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName()) && getConfig().getBoolean("systems." + countert + ".enabled")) {
						
						if(debug) {
							this.getServer().broadcastMessage("Block is known as system!");
						}
						
						e.setCancelled(true);
						
						//ADD ITEMS
						
						if(e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.getMaterial(getConfig().getInt("materialid"))) {
							
							if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
								
								int counter = 1;
								
								while(getConfig().getString("systems." + counter + ".placer") != null) {

									if(getConfig().getDouble("systems." + counter + ".location.x") == e.getClickedBlock().getX()) {
										if(getConfig().getDouble("systems." + counter + ".location.y") == e.getClickedBlock().getY()) {
											if(getConfig().getDouble("systems." + counter + ".location.z") == e.getClickedBlock().getZ()) {
												if(getConfig().getString("systems." + counter + ".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName())) {
													
													if(getConfig().getBoolean("systems." + counter + ".enabled")) {
														
														List<ItemStack> stacks;
														
														if(e.getPlayer().isSneaking()) {
															
															if(getConfig().getList("systems." + counter + ".items") == null) {
																stacks = new ArrayList<ItemStack>();
															}
															else {
																stacks = (ArrayList<ItemStack>) getConfig().getList("systems." + counter + ".items");
															}
															
															if(debug) {
																this.getServer().broadcastMessage("SystemItems: " + (stacks.size() + 1));
															}
															if(getConfig().getInt("capacity") != -1) {
																
																int capacity = getConfig().getInt("capacity");
																
																if(stacks.size() + 1 > getConfig().getInt("capacity")) {
																	
																	e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("fullsystem").replace("<number>", capacity + "")));
																	
																	return;
																	
																}
																
															}
															
															if(e.getPlayer().getItemInHand() != null && e.getPlayer().getItemInHand().getType() != Material.AIR) {
																
																// Appended as is, without the merge chestfill uses,
																// so putting in 5 stone next to a stored stone stack
																// adds a separate entry.
																stacks.add(e.getPlayer().getItemInHand());
																
															}
															
															getConfig().set("systems." + counter + ".items", stacks);
															
															this.saveConfig();
															
															e.getPlayer().setItemInHand(null);
														
															return;
															
														}
														else {
															
															return;
															
														}
														
													}
													
													
												}
												
											}
											
										}
										
									}
									
									counter++;
									
								}
								
							}
							
						}
						
						// Reached only when the inner scan did not return, for example when the
						// block at the stored spot is no longer of the sorter material. Execution
						// then carries on to placement.
						break;
					
				}
				
				countert++;
				
			}
			
			if(debug) {
				this.getServer().broadcastMessage("ItemStack equals players item!");
			}
			
			// Cancels the click so the game does not also place the held block; the plugin sets
			// the block itself below.
			e.setCancelled(true);
			
			// Placement needs air on the clicked face. Clicking the top of a block at y 64 puts
			// the system at y 65 only when that spot is air; otherwise nothing happens beyond the
			// cancel.
			if(e.getClickedBlock().getRelative(e.getBlockFace()).getType() == Material.AIR) {
				
				if(debug) {
					this.getServer().broadcastMessage("Block Face is equal to type AIR!");
				}
				
				// first unused system number
				int counter = 1;
				
				// Finds the first number without a placer: with systems 1 to 3 stored, counter
				// ends at 4. Retired systems keep their placer, so their numbers are skipped.
				while(getConfig().getString("systems." + counter + ".placer") != null) {
					
					counter++;
					
				}
				
				if(counter == 0) {
					
					if(debug) {
						this.getServer().broadcastMessage("Counter was null!");
					}
					
					return;
					
				}
				
				// The event's own item is checked again, with the same gold-name test, before
				// anything is written.
				if(e.getItem() != null) {
					if(e.getItem().getType() != Material.AIR) {
						if(e.getItem().hasItemMeta() && e.getItem().getItemMeta().hasDisplayName() && e.getItem().getItemMeta().getDisplayName().equals(ChatColor.GOLD + getConfig().getString("name"))) {
							
							e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("place")));
							
							e.getClickedBlock().getRelative(e.getBlockFace()).setType(material);
							
							if(debug) {
								this.getServer().broadcastMessage("Block placed!");
							}
							
							// Writes the fields that every scan reads: the placer as a UUID
							// string, the new block's coordinates as doubles, the world name, and
							// enabled set to true. It also creates an empty items section, which
							// getList reads as null until the first item is stored.
							getConfig().set("systems." + counter + ".placer", e.getPlayer().getUniqueId() + "");
							
							getConfig().set("systems." + counter + ".location.x", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getX());
							getConfig().set("systems." + counter + ".location.y", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getY());
							getConfig().set("systems." + counter + ".location.z", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getZ());
							
							getConfig().set("systems." + counter + ".location.world", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getWorld().getName());
							
							getConfig().set("systems." + counter + ".enabled", true);
							
							getConfig().createSection("systems." + counter + ".items");
							
							ItemStack sorter = e.getPlayer().getItemInHand();
							
							// Uses up one sorter: a held stack of 3 becomes 2. At 0 the hand is
							// cleared, so no empty stack is left.
							int amount = sorter.getAmount();
							amount--;
							sorter.setAmount(amount);
							e.getPlayer().getInventory().setItemInHand(sorter);
							
							if(amount <= 0) {
								e.getPlayer().getInventory().setItemInHand(null);
							}
							
							e.getPlayer().updateInventory();
							
							if(einsacht) {
								e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.valueOf("STEP_WOOD"), 8, 1);
							}
							else {
								e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.valueOf("ENTITY_HORSE_STEP_WOOD"), 8, 1);
							}
							
							// The hover stand is invisible, has no gravity, and is not removed
							// when players are far away. It sits at a fixed offset from the block
							// corner: x+0.88, y+0.2, z+0.2 with a straight arm when flat, or
							// otherwise x+0.87, y+0.4, z+0.08 with the arm tilted by -0.25
							// radians. Its name, ITEMSORTERSTAND plus the system number, is how
							// standinteract, blockbreak and itemsorteritemupdate find it.
							if(getConfig().getBoolean("hover")) {
								
								//SPAWN THE ARMOR STAND HERE!
								
								Location bloc = e.getClickedBlock().getRelative(e.getBlockFace()).getLocation();
								
								ItemStack stack = new ItemStack(Material.getMaterial(getConfig().getInt("hoveritem")));
								
								Location loc;
								
								if(getConfig().getBoolean("flat")) {
									
									loc = new Location(bloc.getWorld(), bloc.getX() + 0.88, bloc.getY() + 0.2, bloc.getZ() + 0.2);
									
								}
								else {
									
									loc = new Location(bloc.getWorld(), bloc.getX() + 0.87, bloc.getY() + 0.4, bloc.getZ() + 0.08);
									
								}
								
								ArmorStand as = (ArmorStand) e.getClickedBlock().getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
								
								as.setBasePlate(false);
								as.setGravity(false);
								as.setRemoveWhenFarAway(false);
								as.setCustomNameVisible(false);
								as.setVisible(false);
								as.setCanPickupItems(false);
								as.setArms(true);
								
								if(getConfig().getBoolean("flat")) {
									
									as.setRightArmPose(new EulerAngle(0, 0, 0));
									
								}
								else {
									
									as.setRightArmPose(new EulerAngle(-0.25, 0, 0));
									
								}
								
								as.setCustomName("ITEMSORTERSTAND" + counter);
								
								as.setItemInHand(stack);
								
							}
							
							if(debug) {
								this.getServer().broadcastMessage("Config Sections created!");
							}
							
							// Saved once at the end, after every key of the new system is set.
							this.saveConfig();
						
						}
					}
				}
				
			}
		}
		// -> OPEN THE BLOCK
		else if(e.getClickedBlock() != null && e.getClickedBlock().getType() == material) {
			// Open path: a plain right click on an enabled system's block records its number and
			// opens the search anvil. A sneaking click breaks out without cancelling, which leaves
			// the click to chestfill and to the game.
			if(e.getAction() == Action.RIGHT_CLICK_BLOCK) {
				
				if(debug) {
					this.getServer().broadcastMessage("Block equals type!");
				}
				
				int counter = 1;
				
				while(getConfig().getString("systems." + counter + ".placer") != null) {
										
					if(debug) {
						this.getServer().broadcastMessage("Checking systems!");
						this.getServer().broadcastMessage("Clicked X/Y/Z:" + e.getClickedBlock().getX() + "/" + e.getClickedBlock().getY() + "/" + e.getClickedBlock().getZ() + "/" + e.getClickedBlock().getWorld().getName());
						this.getServer().broadcastMessage("Compared X/Y/Z:" + getConfig().getDouble("systems." + counter + ".location.x") + "/" + getConfig().getDouble("systems." + counter + ".location.y") + "/" + getConfig().getDouble("systems." + counter + ".location.z") + "/" + getConfig().getString("systems." + counter + ".location.world"));
					}
					if(getConfig().getDouble("systems." + counter + ".location.x") == e.getClickedBlock().getX() && getConfig().getDouble("systems." + counter + ".location.y") == e.getClickedBlock().getY() && getConfig().getDouble("systems." + counter + ".location.z") == e.getClickedBlock().getZ() && getConfig().getString("systems." + counter + ".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName()) && getConfig().getBoolean("systems." + counter + ".enabled")) {
							
							if(debug) {
								Main.this.getServer().broadcastMessage("Block is known as system!");
							}
							
							if(debug) {
								this.getServer().broadcastMessage("System number: " + counter);
							}
							
							if(e.getPlayer().isSneaking()) {
								
								break;
								
							}
							else {
								
								e.setCancelled(true);
								
								lastopened.put(e.getPlayer(), counter);
								
								e.getPlayer().closeInventory();
								
								openAnvilInv(e.getPlayer());
								
								if(debug && counter == 0) {
									this.getServer().broadcastMessage("Opened Menu!");
								}
								
								break;
								
							}
							
						}
					
					counter++;
					
					if(debug && counter == 0) {
						this.getServer().broadcastMessage("Counter was null!");
					}
											
				}
				
			}
		}
		
	}
	
	/**
	 * Clears each view flag when its view closes. For the anvil it also puts air into slot 0, the
	 * first input slot, so that slot is empty once the view is gone.
	 */
	@EventHandler
	public void invclose(InventoryCloseEvent e) {
		
		// The map has no entry for players who never opened the view; the null check is needed
		// before the Boolean is unboxed.
		if(resultsopen.get(e.getPlayer()) != null) {
			if(resultsopen.get(e.getPlayer())) {
				
				resultsopen.put((Player) e.getPlayer(), false);
				
			}
		}
		
		if(anvilopen.get(e.getPlayer()) != null) {
			if(anvilopen.get(e.getPlayer())) {
				
				anvilopen.put((Player) e.getPlayer(), false);
				
				e.getInventory().setItem(0, new ItemStack(Material.AIR, 1));
				
			}
		}
		
	}
	
	/**
	 * Turns a click on the search anvil into a search. Every click is cancelled while anvilopen is
	 * true. Only a click on slot 2, the result slot, or on slot 0, the first input slot, starts a
	 * search, using that item's display name as the search text. The anvil is closed first, which
	 * runs invclose, and openinv then opens the results.
	 */
	@EventHandler
	public void onInventoryClick(final InventoryClickEvent e) {
		
		if(!e.isCancelled()) {
			
			if(debug) {
				this.getServer().broadcastMessage("Not cancelled!");
			}
			
			final HumanEntity ent = e.getWhoClicked();
	        if (!(ent instanceof Player)) return;
	        Player player = (Player) ent;
	        
	        Inventory inv = e.getInventory();
	        
	        if(debug) {
	        	this.getServer().broadcastMessage("inv:" + inv + "");
		        this.getServer().broadcastMessage("anvilopen.get(player):" + anvilopen.get(player) + "");
	        }
	        
	        if (inv instanceof AnvilInventory && anvilopen.get(player) != null && anvilopen.get(player)) {
	        	
	        	e.setCancelled(true);
	        	
	            InventoryView view = e.getView();
	            int rawSlot = e.getRawSlot();
	            
	            // A raw slot equal to its converted slot lies in the top inventory, the anvil
	            // itself. Clicks in the player's inventory below have raw slots from 3 up; they
	            // are cancelled and do nothing else.
	            if (rawSlot == view.convertSlot(rawSlot)) {
	                if (rawSlot == 2) {
	                	
	                    ItemStack item = e.getCurrentItem();
	                    
	                    if (item == null) return;
	                    ItemMeta meta = item.getItemMeta();
	                    
	                    // Items without a display name start no search.
	                    if (meta == null) return;
	                    if (meta.hasDisplayName()) {
	                    	
	                    	String displayName = meta.getDisplayName();
	                        
	                        if(debug) {
	    	                	this.getServer().broadcastMessage("Opening Menu!");
	    	                }
	                        
	                        e.getWhoClicked().closeInventory();
	                        
	                        openinv(player, displayName);
	                        
	                    }
	                }
	                else if(rawSlot == 0) {
	                	
	                	ItemStack item = e.getCurrentItem();
	                    
	                    if (item == null) return;
	                    ItemMeta meta = item.getItemMeta();
	                    
	                    if (meta == null) return;
	                    if (meta.hasDisplayName()) {
	                    	
	                    	String displayName = meta.getDisplayName();
	                        
	                    	if(debug) {
	    	                	this.getServer().broadcastMessage("Opening Menu!");
	    	                }
	                    	
	                        e.getWhoClicked().closeInventory();
	                        
	                        openinv(player, displayName);
	                        
	                    }
	                    
	                }
	            }
	        }
		
		}
		
	}
	
	/**
	 * While results are shown, clicks on items are cancelled. A click in the results grid hands
	 * the item to the player (dropped at their feet when their inventory is full), removes the
	 * stored entry equal to it, saves, and rebuilds the view with the same search.
	 */
	@EventHandler
	public void clickinopenedsearch(InventoryClickEvent e) {
		
		if(debug) {
			this.getServer().broadcastMessage("Fired!");
		}
		
		// resultsopen has no entry for players who never opened results, so it is checked for null
		// before the Boolean is unboxed.
		if(resultsopen.get(e.getWhoClicked()) != null) {
			
			if(resultsopen.get(e.getWhoClicked())) {
				
				if(e.getCurrentItem() != null) {
					
					if(e.getCurrentItem().getType() != null) {
						
						if(e.getCurrentItem().getType() != Material.AIR) {
							
							if(debug) {
								this.getServer().broadcastMessage("Title equals!/Resultopen is true!");
							}
							
							e.setCancelled(true);
							
							// A click on a non-air item in the player's own inventory below the
							// results is cancelled as well, and changes nothing else.
							if(e.getClickedInventory().getType() == InventoryType.PLAYER) {
								
								return;
								
							}
							
							//REMOVE ITEM FROM THE SYSTEM!
							
							List<ItemStack> stacks = (List<ItemStack>) getConfig().getList("systems." + lastopened.get(e.getWhoClicked()) + ".items");
							
							// contains() and the removal below both use ItemStack.equals, which also
							// compares amount, so the clicked stack itself is removed.
							if(stacks != null && stacks.contains(e.getCurrentItem())) {
								
								if(debug) {
									this.getServer().broadcastMessage("List contains clicked Item!");
								}
								
								// The clicked stack is handed out whole: a results slot with 12
								// iron gives 12 iron. It is dropped at the player's location when
								// firstEmpty() reports a full inventory.
								if(e.getWhoClicked().getInventory().firstEmpty() == -1) {
									if(debug) {
										this.getServer().broadcastMessage("Inventory is full!");
									}
									e.getWhoClicked().getWorld().dropItemNaturally(e.getWhoClicked().getLocation(), e.getCurrentItem());
								}
								else {
									if(debug) {
										this.getServer().broadcastMessage("Inventory got space!");
										this.getServer().broadcastMessage("Current item: " + e.getCurrentItem());
									}
									e.getWhoClicked().getInventory().addItem(e.getCurrentItem());
								}
								
								// Removes only the first stored entry equal to the clicked stack.
								// The loop stops right after remove, so the for-each never
								// advances over the changed list, which would throw
								// ConcurrentModificationException.
								Boolean deleted = false;
								
								for(ItemStack stack : stacks) {
									
									if(stack.equals(e.getCurrentItem())) {
										
										deleted = true;
										
										stacks.remove(stack);
										
										break;
										
									}
									else {
										if(debug) {
											this.getServer().broadcastMessage("System is broken!");
										}
									}
									
								}
								
								if(deleted) {
									if(debug) {
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage("Item was deleted!");
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage(" ");
									}
								}
								else {
									if(debug) {
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage("Item WAS NOT deleted!");
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage("List of the ItemStacks: " + stacks);
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage("Item which should have been removed: " + e.getCurrentItem());
										
										this.getServer().broadcastMessage(" ");
										this.getServer().broadcastMessage(" ");
									}
								}
								
								if(debug) {
									this.getServer().broadcastMessage("Removed Item from stacks! List: " + stacks);
								}
								
								// When the last entry is taken, the key is set to null, which
								// deletes it. Every reader then treats the system like a new,
								// empty one.
								if(stacks.isEmpty()) {
									
									if(debug) {
										this.getServer().broadcastMessage("Stacks is empty! Setting to null!");
									}
									
									getConfig().set("systems." + lastopened.get(e.getWhoClicked()) + ".items", null);
									
								}
								else {
									
									getConfig().set("systems." + lastopened.get(e.getWhoClicked()) + ".items", stacks);
									
								}
								
							}
							
							// Saves, then reloads so the in-memory config matches the file before
							// the view is rebuilt with lastsearched. The rebuild runs even when
							// the clicked stack was not found in the list.
							this.saveConfig();
							this.reloadConfig();
							
							openinv((Player) e.getWhoClicked(), lastsearched.get(e.getWhoClicked()));
							
							((Player) e.getWhoClicked()).updateInventory();
							
						}
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Pulls items that a hopper receives into the system directly below it, while the hopper key
	 * is true. The item is merged like a held item and the list is saved. One tick later the same
	 * item is removed from the hopper, after the move has taken place. Every player with open
	 * results then gets their view rebuilt.
	 */
	@EventHandler
	public void hoppertransfer(InventoryMoveItemEvent e) {
		
		if(e.getDestination() != null && e.getDestination().getType() == InventoryType.HOPPER && e.getItem() != null && e.getItem().getType() != Material.AIR && e.getDestination().getHolder() instanceof Hopper && getConfig().getBoolean("hopper")) {
			
			Hopper hopper = (Hopper) e.getDestination().getHolder();
			Location hopperloc;
			
			int counter = 1;
			
			while(getConfig().getString("systems." + counter + ".placer") != null) {
				
				if(debug) {
					this.getServer().broadcastMessage("Checking systems!");
				}
				
				// The hopper must sit exactly one block above the system: a system stored at 10,
				// 64, -3 needs a hopper at 10, 65, -3 in the same world. Location.equals also
				// compares yaw and pitch, which are 0 both for a block's location and for the
				// four-argument constructor.
				hopperloc = hopper.getLocation();
				
				// the hopper has to sit directly above the system block
				Location hopperabove = new Location(Bukkit.getWorld(getConfig().getString("systems." + counter + ".location.world")), getConfig().getDouble("systems." + counter + ".location.x"), getConfig().getDouble("systems." + counter + ".location.y") + 1, getConfig().getDouble("systems." + counter + ".location.z"));
				
				if(getConfig().getBoolean("systems." + counter + ".enabled") && hopperloc.equals(hopperabove)) {
					
					if(debug) {
						this.getServer().broadcastMessage("System enabled!");
					}
					
					if(debug) {
						this.getServer().broadcastMessage("Hopper is over/facing the current system!");
					}
					
					List<ItemStack> stacks;
					
					// The empty section of a new system, or a list cleared to null, reads as null
					// here, so the item starts a new list.
					if(getConfig().getList("systems." + counter + ".items") == null) {
						stacks = new ArrayList<ItemStack>();
						if(debug) {
							this.getServer().broadcastMessage("No existing items found! Ceating new list!");
						}
					}
					else {
						stacks = (ArrayList<ItemStack>) getConfig().getList("systems." + counter + ".items");
						if(debug) {
							this.getServer().broadcastMessage("List found!");
						}
					}
					
					if(debug) {
						this.getServer().broadcastMessage("SystemItems: " + (stacks.size() + 1));
					}
					if(getConfig().getInt("capacity") != -1) {
						
						if(debug) {
							this.getServer().broadcastMessage("Capacity was enabled!");
						}
						
						int capacity = getConfig().getInt("capacity");
						
						// When the system is full, the placer is told if online, looked up from
						// the stored UUID string. The method then returns without touching the
						// event, so the item stays in the hopper.
						if(stacks.size() + 1 > getConfig().getInt("capacity")) {
							
							if(Bukkit.getServer().getPlayer(UUID.fromString(getConfig().getString("systems." + counter + ".placer"))) != null) {
								
								Bukkit.getServer().getPlayer(UUID.fromString(getConfig().getString("systems." + counter + ".placer"))).sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("systemfullhopper").replace("<number>", capacity + "")));
								
							}
							
							return;
							
						}
						
					}
					
					if(e.getItem() != null && e.getItem().getType() != Material.AIR) {
						
						if(debug) {
							this.getServer().broadcastMessage("Material was != air!");
						}
						
						ItemStack stack = e.getItem();
							
						boolean nichtsgetan = false;
						
						if(!stacks.isEmpty()) {
							if(debug) {
								this.getServer().broadcastMessage("System wasn't empty!");
							}
							
							while(stack.getAmount() > 0) {
								
								for (ItemStack istack : stacks) {
									
									if(stack.getAmount() <= 0) {
										break;
									}
									
									if(debug) {
										this.getServer().broadcastMessage("Checking stacks!");
									}
									
									// Stored stacks with meta must also have equal meta. Stacks
									// without meta skip that test and match on durability,
									// enchantments and type alone. Otherwise the one-item-per-pass
									// rule and nichtsgetan work as in chestfill.
									if(istack.hasItemMeta()) {
										
										if(istack.getDurability() == stack.getDurability() && istack.getEnchantments().equals(stack.getEnchantments()) && istack.getItemMeta().equals(stack.getItemMeta()) && istack.getType().equals(stack.getType())) {
											
											if(istack.getAmount() < istack.getMaxStackSize()) {
												
												if(debug) {
													this.getServer().broadcastMessage("Stacks are equal!");
												}
													
													stack.setAmount(stack.getAmount() - 1);
													istack.setAmount(istack.getAmount() + 1);
													
													if(debug) {
														this.getServer().broadcastMessage("Exchanged items! Set variabe to false!");
													}
													
													nichtsgetan = false;
													
													continue;
												
												
											}
											else {
												
												nichtsgetan = true;
												
												if(debug) {
													this.getServer().broadcastMessage("Setting variable to true!");
												}
												
											}
											
										}
										else {
											
											nichtsgetan = true;
											
											if(debug) {
												this.getServer().broadcastMessage("Setting variable to true!");
											}
											
										}
										
										
									}
									else {
										
										if(istack.getDurability() == stack.getDurability() && istack.getEnchantments().equals(stack.getEnchantments()) && istack.getType().equals(stack.getType())) {
											
											if(istack.getAmount() < istack.getMaxStackSize()) {
												
												if(debug) {
													this.getServer().broadcastMessage("Stacks are equal!");
												}
												
												stack.setAmount(stack.getAmount() - 1);
												istack.setAmount(istack.getAmount() + 1);
												
												if(debug) {
													this.getServer().broadcastMessage("Exchanged items! Set variabe to false!");
												}
												
												nichtsgetan = false;
												
												continue;
											}
											else {
												
												nichtsgetan = true;
												
												if(debug) {
													this.getServer().broadcastMessage("Setting variable to true!");
												}
												
											}
											
										}
										else {
											
											nichtsgetan = true;
											
											if(debug) {
												this.getServer().broadcastMessage("Setting variable to true!");
											}
										
										}
										
									}
									
								}
								
								if(nichtsgetan) {
									stacks.add(stack);
									break;
								}
								
							}
							
						}
						else {
							
							stacks.add(stack);
							
						}
						
					}
						
					// reloadConfig re-reads the file and drops changes that were not saved. stacks
					// is the list read before the reload and already holds the merged items, so
					// setting it writes them into the fresh config before the save.
					this.reloadConfig();
					
					getConfig().set("systems." + counter + ".items", stacks);
					
					this.saveConfig();
					
					// Delayed one tick because the event fires before the item reaches the hopper.
					// removeItem then takes stacks matching the event's item out of the hopper
					// inventory.
					this.getServer().getScheduler().runTaskLater(this, new Runnable() {
						
						@Override
						public void run() {
							
							e.getDestination().removeItem(e.getItem());
							
						}
						
					}, 1);
							
					// Every open results view is rebuilt, each from its own player's lastopened
					// system and lastsearched text, not only views of this system.
					for(Player p : this.getServer().getOnlinePlayers()) {
						
						if(resultsopen.get(p) != null) {
							
							if(resultsopen.get(p)) {
								
								openinv(p, lastsearched.get(p));
								
								if(debug) {
									this.getServer().broadcastMessage("Updated Inv!");
								}
							
							}
							
						}
						
					}
					
					// Only the first matching system under this hopper takes the item.
					break;
					
				}
				
				counter++;
				
			}
			
		}
		
	}
	
	/**
	 * Adds each missing setting with its default and leaves values that are already set alone,
	 * then saves once, so an older config gains new keys without losing edits. It does not set
	 * debug. The resetconfig command writes the same keys unconditionally, and its resulttitle
	 * default is &2Results instead of the text used here.
	 */
	public void updatecfg() {
		
		if(!getConfig().isSet("materialid")) {
			getConfig().set("materialid", 54);
		}
		if(!getConfig().isSet("name")) {
			getConfig().set("name", "ItemSorter");
		}
		if(!getConfig().isSet("title")) {
			getConfig().set("title", "&2Search for an Item:");
		}
		if(!getConfig().isSet("opaccess")) {
			getConfig().set("opaccess", false);
		}
		if(!getConfig().isSet("resulttitle")) {
			getConfig().set("resulttitle", "&2Search for an Item:");
		}
		if(!getConfig().isSet("toomuchitems")) {
			getConfig().set("toomuchitems", "&cPlease search more detailed!");
		}
		if(!getConfig().isSet("sneaktodestroy")) {
			getConfig().set("sneaktodestroy", "&cYou have to sneak to destroy this! Make sure to save all your items!");
		}
		if(!getConfig().isSet("place")) {
			getConfig().set("place", "&2ItemSorter placed!");
		}
		if(!getConfig().isSet("dropsorter")) {
			getConfig().set("dropsorter", false);
		}
		if(!getConfig().isSet("destroy")) {
			getConfig().set("destroy", "&2ItemSorter destroyed! It will never be useable again!");
		}
		if(!getConfig().isSet("emptysystem")) {
			getConfig().set("emptysystem", "&2This System is empty!");
		}
		if(!getConfig().isSet("papername")) {
			getConfig().set("papername", "Search here...");
		}
		if(!getConfig().isSet("showall")) {
			getConfig().set("showall", "all");
		}
		if(!getConfig().isSet("crafting")) {
			getConfig().set("crafting", false);
		}
		if(!getConfig().isSet("capacity")) {
			// capacity is the number of list entries a system may hold. Each of the four places
			// that check it treats -1 as no limit.
			getConfig().set("capacity", 216);
		}
		if(!getConfig().isSet("fullsystem")) {
			getConfig().set("fullsystem", "&cThere is no more place in this ItemSorter! The number of &6<number> &cis reached!");
		}
		if(!getConfig().isSet("notfound")) {
			getConfig().set("notfound", "&cCommand not found!");
		}
		if(!getConfig().isSet("systemfullhopper")) {
			getConfig().set("systemfullhopper", "&cYour system reached the maximum storage of &6<number> &c slots!");
		}
		if(!getConfig().isSet("hopper")) {
			getConfig().set("hopper", true);
		}
		if(!getConfig().isSet("hover")) {
			getConfig().set("hover", true);
		}
		if(!getConfig().isSet("hoveritem")) {
			getConfig().set("hoveritem", 288);
		}
		if(!getConfig().isSet("flat")) {
			getConfig().set("flat", true);
		}
		
		saveConfig();
		
	}
	
	/**
	 * Handles the itso and itemsorter labels with exactly one argument: resetconfig, givesorter,
	 * reload or recipe. Each needs the admin permission both set and granted, or opaccess true and
	 * an operator sender; givesorter also accepts itemsorter.givesorter. Unknown input, a missing
	 * permission, or a non-player sender for givesorter or recipe falls through to the notfound
	 * message. It always returns true, so the server never prints the command's usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if(label.equalsIgnoreCase("itso") || label.equalsIgnoreCase("itemsorter")) {
			
			if(args.length == 1) {
				
				if(args[0].equalsIgnoreCase("resetconfig")) {
					
					// isPermissionSet is true only when the node is assigned to the sender, so a
					// grant that comes only from the node's default fails this first test.
					// Operators without such an assignment then need opaccess true.
					if((sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin")) || (getConfig().getBoolean("opaccess") && sender.isOp())) {
						
						// Overwrites only the listed settings. Systems, the recipe and any other
						// keys are kept.
						getConfig().set("materialid", 54);
						getConfig().set("name", "ItemSorter");
						getConfig().set("debug", false);
						getConfig().set("title", "&2Search for an Item:");
						getConfig().set("opaccess", false);
						getConfig().set("resulttitle", "&2Results");
						getConfig().set("toomuchitems", "&cPlease search more detailed!");
						getConfig().set("sneaktodestroy", "&cYou have to sneak to destroy this! Make sure to save all your items!");
						getConfig().set("place", "&2ItemSorter placed!");
						getConfig().set("dropsorter", false);
						getConfig().set("destroy", "&2ItemSorter destroyed! It will never be useable again!");
						getConfig().set("emptysystem", "&2This System is empty!");
						getConfig().set("papername", "Search here...");
						getConfig().set("showall", "all");
						getConfig().set("crafting", false);
						getConfig().set("capacity", 216);
						getConfig().set("fullsystem", "&cThere is no more place in this ItemSorter! The number of &6<number> &cis reached!");
						getConfig().set("notfound", "&cCommand not found!");
						getConfig().set("systemfullhopper", "&cYour system reached the maximum storage of &6<number> &c slots!");
						getConfig().set("hopper", true);
						getConfig().set("hover", true);
						getConfig().set("hoveritem", 288);
						getConfig().set("flat", true);
						
						this.saveConfig();
						
						sender.sendMessage(ChatColor.GREEN + "Refreshed config file! Your values are deleted!");
						
						this.reloadConfig();
						
						return true;
						
					}
					
				}
				else if(args[0].equalsIgnoreCase("givesorter")) {
					
					if((sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin")) || (sender.isPermissionSet("itemsorter.givesorter") && sender.hasPermission("itemsorter.givesorter")) || (getConfig().getBoolean("opaccess") && sender.isOp())) {
						
						if(sender instanceof Player) {
							
							// The sorter item is the materialid block with the gold-coloured
							// configured name, the exact form that placement and the recipe reward
							// use. It goes into the inventory, or onto the ground at the player
							// when firstEmpty() is -1.
							Material material = Material.getMaterial(getConfig().getInt("materialid"));
							
							if(debug) {
								this.getServer().broadcastMessage("Giving out sorter... Servers Version: " + Bukkit.getVersion() + " Bukkit Version: " + Bukkit.getBukkitVersion());
							}
							
							ItemStack item = new ItemStack(material);
									
							ItemMeta itemMeta = item.getItemMeta();
							itemMeta.setDisplayName(ChatColor.GOLD + getConfig().getString("name"));
							item.setItemMeta(itemMeta);
							
							if(((Player) sender).getInventory().firstEmpty() == -1) {
								
								((Player) sender).getWorld().dropItemNaturally(((Player) sender).getLocation(), item);
								
							}
							else {
								
								((Player) sender).getInventory().addItem(item);
								
							}
							
							if(debug) {
								this.getServer().broadcastMessage("Einsacht: " + einsacht);
							}
							
							if(einsacht) {
								((Player) sender).playSound(((Player) sender).getLocation(), Sound.valueOf("ITEM_PICKUP"), 8, 1);
							}
							else {
								((Player) sender).playSound(((Player) sender).getLocation(), Sound.valueOf("ENTITY_ITEM_PICKUP"), 8, 1);
							}
							
							return true;
							
						}
						
					}
					
				}
				else if(args[0].equalsIgnoreCase("reload")) {
					
					if((sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin")) || (getConfig().getBoolean("opaccess") && sender.isOp())) {
						
						// The order matters: reload from disk, add missing keys, save, and refresh
						// debug and einsacht. Blocks and stands are then brought in line with the
						// new settings.
						reloadConfig();
						
						updatecfg();
						
						saveConfig();
						
						debug = getConfig().getBoolean("debug");
						
						if(Bukkit.getVersion().contains("1.8")) {
							einsacht = true;
						}
						
						Material material;
						
						int replaced = 0;
						
						// Every enabled system whose block is no longer the configured material is
						// set to it and counted. After a change of materialid, each enabled
						// system's block is replaced once, and a second reload reports 0. Retired
						// systems are skipped, so their air stays air.
						for(int counter = 1; getConfig().getString("systems." + counter + ".placer") != null; counter++) {
							
							if(debug) {
								this.getServer().broadcastMessage("system exists");
							}
							
							material = Material.getMaterial(getConfig().getInt("materialid"));
							
							if(getConfig().getBoolean("systems." + counter + ".enabled")) {
								
								if(debug) {
									this.getServer().broadcastMessage("system enabled");
								}
								
								Location loccompare = new Location(Bukkit.getWorld(getConfig().getString("systems." + counter + ".location.world")), getConfig().getDouble("systems." + counter + ".location.x"), getConfig().getDouble("systems." + counter + ".location.y"), getConfig().getDouble("systems." + counter + ".location.z"), 0.0f, 0.0f);
								
								if(debug) {
									this.getServer().broadcastMessage("Location: " + loccompare);
									this.getServer().broadcastMessage("Block: " + loccompare.getBlock());
									this.getServer().broadcastMessage("Type: " + loccompare.getBlock().getType());
								}
								
								if(!loccompare.getBlock().getType().equals(material)) {
									
									if(debug) {
										this.getServer().broadcastMessage("system material replaced");
									}
									
									loccompare.getBlock().setType(material);
									
									replaced++;
									
								}
								
							}
							
						}
						
						sender.sendMessage(ChatColor.GREEN + "Config file reloaded! Debug status updated! Updated " + replaced + " systems to a new material!");
						
						// Stands are re-equipped last, after the reloaded hoveritem is in place.
						itemsorteritemupdate();

						return true;
						
					}
					
				}
				else if(args[0].equalsIgnoreCase("recipe")) {
					
					if((sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin")) || (getConfig().getBoolean("opaccess") && sender.isOp())) {
						
						if(sender instanceof Player) {
							
							if(debug) {
								this.getServer().broadcastMessage("Recipe was entered!");
							}
							
							if(getConfig().getBoolean("crafting")) {
								
								// Toggles the player's recipe mode; a missing entry counts as off,
								// so the first use turns it on.
								if(doingrecipe.get(sender) != null && doingrecipe.get(sender) == true) {
									
									if(debug) {
										this.getServer().broadcastMessage("Setting to false!");
									}
									
									doingrecipe.put((Player) sender, false);
									
									sender.sendMessage(ChatColor.RED + "Disabled Recipe Mode for you!");
									
								}
								else if(doingrecipe.get(sender) == null || doingrecipe.get(sender) == false) {
									
									if(debug) {
										this.getServer().broadcastMessage("Setting to true!");
									}
									
									doingrecipe.put((Player) sender, true);
									
									sender.sendMessage(ChatColor.GREEN + "Enabled Recipe mode for you! Just open a normal crafting table and put a recipe in there! If your finished type this command again! When you are finished, check the recipe in the config to make sure the plugin adapted everything correctly!");
									
								}
								
								return true;
								
							}
							else {
								
								sender.sendMessage(ChatColor.RED + "Crafting is disabled! Set the config value 'crafting:' to 'true' to enable it!");
							
								return true;
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		// Reached by every path that did not return above, including permission failures, which
		// get the same notfound text as an unknown subcommand.
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("notfound")));
		
		return true;
		
	}
	
}
