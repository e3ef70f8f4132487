/*
 * Runs item sorters, which are placed blocks whose stored items live in the plugin config under
 * systems.<n> rather than in the block. The n counts up from 1, and every loop over sorters stops
 * at the first number without a placer. Right-clicking a sorter opens a search anvil; the anvil's
 * renamed output becomes the search text, and openinv shows matching stored stacks in a results
 * inventory where clicking one hands it out and rebuilds the view. Sneak-right-clicks and hoppers
 * facing a sorter add stacks to its list, and a sneak-left-click disables it and drops its
 * contents. The per-player maps carry state between these handlers, and the itso command resets or
 * reloads the config, hands out sorter items and toggles recording of a crafting recipe.
 */
package me.jack.main.itemsorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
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
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.block.Hopper;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
    /**
     * System number of the sorter each player last opened; openinv and clickinopenedsearch read
     * and change the item list under that number.
     */
    public HashMap<Player, Integer> lastopened = new HashMap<Player, Integer>();
    /**
     * Search text each player last used, kept so the results view can be rebuilt after a stack is
     * taken or a hopper adds one.
     */
    public HashMap<Player, String> lastsearched = new HashMap<Player, String>();
    /**
     * True while the player's search anvil is open; onInventoryClick acts only then, and invclose
     * empties the anvil's first slot only then.
     */
    public HashMap<Player, Boolean> anvilopen = new HashMap<Player, Boolean>();
    /**
     * True while the player's results inventory is open; clickinopenedsearch and the refresh in
     * hoppertransfer act only for such players.
     */
    public HashMap<Player, Boolean> resultsopen = new HashMap<Player, Boolean>();
    /**
     * Toggled by the recipe subcommand; while true, crafting-table clicks record the grid as the
     * sorter recipe instead of checking it.
     */
    public HashMap<Player, Boolean> doingrecipe = new HashMap<Player, Boolean>();
    Anvil avi = new Anvil();
    /**
     * Set by einsacht on servers whose version string contains 1.8; it picks the older sound
     * names.
     */
    Boolean einsacht = false;
	
	/**
	 * Besides registering the handlers and writing the default config, rebuilds the block of every
	 * enabled sorter whose block is no longer of the configured material.
	 */
	public void onEnable(){
		System.out.println("ItemSorter is activated! Coded for the Blockland.example network!");
		getServer().getPluginManager().registerEvents(this, this);
		saveDefaultConfig();
		// Counts from 1, the number the first placed sorter gets.
		int counter = 1;
		// The loop ends at the first number with no placer, so a gap in the numbers would hide
		// every sorter after it.
		while (getConfig().getString("systems."+counter+".placer") != null){
			// materialid is read as a number and turned into a Material; every handler does the
			// same lookup, so all sorters share one block type.
			Material material = Material.getMaterial(getConfig().getInt("materialid"));
			Location loccompare = new Location(Bukkit.getWorld(getConfig().getString("systems."+counter+".location.world")),
					getConfig().getDouble("systems."+counter+".location.x"), 
					getConfig().getDouble("systems."+counter+".location.y"), 
					getConfig().getDouble("systems."+counter+".location.z"),
					0F, 0F);
			// Disabled sorters are skipped, so the spot of a destroyed sorter stays as it is.
			if (loccompare.getBlock().getType() != material){
				if (getConfig().getBoolean("systems."+counter+".enabled")){
					loccompare.getBlock().setType(material);
				}
			}
			counter++;
		}
		einsacht();
	}
	
	/**
	 * Decides from the server's version string which sound names the break, place and pickup
	 * sounds use.
	 */
	public void einsacht(){
		if (debug){
			this.getServer().broadcastMessage("VersionOfThisServer: " + Bukkit.getVersion());
		}
		if (Bukkit.getVersion().contains("1.8")){
			einsacht = true;
		}
	}
	
	/**
	 * Read when the plugin object is built; only the reload subcommand reads it again.
	 */
	boolean debug = getConfig().getBoolean("debug");
	
	public void onDisable(){
		System.out.println("ItemSorter is deactivated! Coded for the Blockland.example network!");
	}
	
	/**
	 * Builds a fresh results inventory from the list of the sorter in lastopened and opens it; the
	 * other handlers call it to refresh that view.
	 */
	@SuppressWarnings("unchecked")
	public void openinv(Player p, String displayName){
		// Saved before the text is upper-cased below, so a rebuild repeats the search as it was
		// typed.
		lastsearched.put(p, displayName);
		// Null when the sorter has no items yet, which still opens an empty results view.
		List<ItemStack> stacks = (List<ItemStack>) getConfig().getList("systems."+lastopened.get(p)+".items");
		// Six rows of 54 slots, titled with resulttitle after its & color codes are translated.
		Inventory invtoopen = Bukkit.createInventory(null, 54, ChatColor.translateAlternateColorCodes('&', getConfig().getString("resulttitle")));
		if (stacks != null && stacks.size() > 0){
			if (debug){
				this.getServer().broadcastMessage("List was != null!");
			}
			int counter = 0;
			for (ItemStack i : stacks){
				if (debug){
					this.getServer().broadcastMessage("Checking ItemStacks!");
				}
				if (i == null){
					if (debug){
						this.getServer().broadcastMessage("ItemStack was null!");
					}
				}
				if (debug){
					this.getServer().broadcastMessage("ItemStack: " + i);
				}
				// Stacks without a custom name are matched by their material name; for example,
				// searching sword matches IRON_SWORD.
				if (i != null && (!i.hasItemMeta() || i.getItemMeta().getDisplayName() == null || !i.getItemMeta().hasDisplayName())){
					if (debug){
						this.getServer().broadcastMessage("Item got no custom Name!");
					}
					if (debug){
						this.getServer().broadcastMessage("Compared: " + i.getType().toString() + " with: " + displayName);
					}
					displayName = displayName.toUpperCase();
					// Typing the configured showall word lists every stack, whatever its name.
					if (StringUtils.containsIgnoreCase(i.getType().toString(), displayName) || displayName.equalsIgnoreCase(getConfig().getString("showall"))){
						// counter is also the slot index, so matches fill slots 0, 1, 2 in list
						// order; once all 54 are used, each further match sends toomuchitems
						// again.
						if (invtoopen.firstEmpty() == -1){
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("toomuchitems")));
							if (debug){
								this.getServer().broadcastMessage("Too much Items to display them all!");
							}
						} else {
							invtoopen.setItem(counter, i);
							counter++;
							if (debug){
								this.getServer().broadcastMessage("ItemStack added!");
							}
						}
					}
				} else if (i!= null && i.hasItemMeta() && i.getItemMeta().hasDisplayName()){
					if (debug){
						this.getServer().broadcastMessage("Item got custom Name!");
					}
					if (debug){
						this.getServer().broadcastMessage("Compared: " + i.getItemMeta().getDisplayName() + " with: " + displayName);
					}
					if (StringUtils.containsIgnoreCase(i.getItemMeta().getDisplayName(), displayName) || displayName.equalsIgnoreCase(getConfig().getString("showall"))){
						if (invtoopen.firstEmpty() == -1){
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("toomuchitems")));
						} else {
							if (debug){
								this.getServer().broadcastMessage("Too much Items to display them all!");
							}
							invtoopen.setItem(counter, i);
							counter++;
							if (debug){
								this.getServer().broadcastMessage("ItemStack added!");
							}
						}
					}
				}
			}
		} else {
			if (debug){
				this.getServer().broadcastMessage("List was null!");
			}
		}
		// Cleared before the new view opens, so when the anvil being replaced closes, invclose
		// skips its anvil branch.
		anvilopen.put(p, false);
		p.openInventory(invtoopen);
		// Set only after openInventory, so a close event for the view being replaced, such as an
		// earlier results view, cannot reset it.
		resultsopen.put(p, true);
	}
	
	/**
	 * Handles clicks in a crafting table while the crafting option is on. In recipe mode it
	 * records the grid; otherwise it checks the grid against the recorded recipe and, on a match,
	 * uses up the ingredients and gives a sorter item.
	 */
	@EventHandler
	public void recipe(final InventoryClickEvent e){
		if (debug){
			this.getServer().broadcastMessage("InvType: " + e.getInventory().getType());
			this.getServer().broadcastMessage("PlayerHash: " + doingrecipe.get(e.getWhoClicked()));
		}
		// Only clicks that do something, made in the crafting table's own inventory rather than
		// the player's.
		if (e.getAction() != InventoryAction.NOTHING && e.getClickedInventory() != null && e.getClickedInventory().getType() == InventoryType.WORKBENCH && doingrecipe.get(e.getWhoClicked()) != null && doingrecipe.get(e.getWhoClicked()) == true && getConfig().getBoolean("crafting")){
			if (debug){
				this.getServer().broadcastMessage("Recipe mode is activated for this player!");
			}
			// Delayed one tick so the grid already shows the result of the click being handled.
			this.getServer().getScheduler().runTaskLater(this, new Runnable(){

				@Override
				public void run() {
					// Slots 1-9 are the crafting grid, slot 0 is the result
					ItemStack one = e.getInventory().getItem(1);
					ItemStack two = e.getInventory().getItem(2);
					ItemStack three = e.getInventory().getItem(3);
					ItemStack four = e.getInventory().getItem(4);
					ItemStack five = e.getInventory().getItem(5);
					ItemStack six = e.getInventory().getItem(6);
					ItemStack seven = e.getInventory().getItem(7);
					ItemStack eight = e.getInventory().getItem(8);
					ItemStack nine = e.getInventory().getItem(9);
					// Empty grid slots store null, which removes that recipe key from the config.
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
					// Reloading after the save makes later getItemStack calls return the stacks as
					// read back from the file.
					reloadConfig();
					e.getWhoClicked().sendMessage(ChatColor.GREEN + "Saved this Inventory as recipe!");
					if (debug){
						getServer().broadcastMessage("Saved Inventory to Config!");
					}
				}
				
			}, 1);
		} else if (e.getAction() != InventoryAction.NOTHING && e.getClickedInventory() != null && e.getClickedInventory().getType() == InventoryType.WORKBENCH && (doingrecipe.get(e.getWhoClicked()) == null || doingrecipe.get(e.getWhoClicked()) == false) && getConfig().getBoolean("crafting")){
			if (debug){
				this.getServer().broadcastMessage("Recipe mode is disabled for this player!");
			}
			// With no recipe recorded at all, crafting-table clicks are left alone.
			if (getConfig().getItemStack("recipe.one") == null && getConfig().getItemStack("recipe.two") == null && getConfig().getItemStack("recipe.three") == null && getConfig().getItemStack("recipe.four") == null && getConfig().getItemStack("recipe.five") == null && getConfig().getItemStack("recipe.six") == null && getConfig().getItemStack("recipe.seven") == null && getConfig().getItemStack("recipe.eight") == null && getConfig().getItemStack("recipe.nine") == null){
				if (debug){
					this.getServer().broadcastMessage("The whole ConfigInventory was NULL! Cancelled!");
				}
				return;
			}
			// Checked one tick later for the same reason: the grid must already hold what the
			// click put there.
			this.getServer().getScheduler().runTaskLater(this, new Runnable(){

				@Override
				public void run() {
					// With debug on, each slot is also broadcast next to its recorded stack.
					if (debug){
						getServer().broadcastMessage("Slot ONE: " + e.getClickedInventory().getItem(1) + " compared with: " + getConfig().getItemStack("recipe.one"));
						if (e.getClickedInventory().getItem(1) == getConfig().getItemStack("recipe.one") || e.getClickedInventory().getItem(1).isSimilar(getConfig().getItemStack("recipe.one"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot TWO: " + e.getClickedInventory().getItem(2) + " compared with: " + getConfig().getItemStack("recipe.two"));
						if (e.getClickedInventory().getItem(2) == getConfig().getItemStack("recipe.two") || e.getClickedInventory().getItem(2).isSimilar(getConfig().getItemStack("recipe.two"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot THREE: " + e.getClickedInventory().getItem(3) + " compared with: " + getConfig().getItemStack("recipe.three"));
						if (e.getClickedInventory().getItem(3) == getConfig().getItemStack("recipe.three") || e.getClickedInventory().getItem(3).isSimilar(getConfig().getItemStack("recipe.three"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot FOUR: " + e.getClickedInventory().getItem(4) + " compared with: " + getConfig().getItemStack("recipe.four"));
						if (e.getClickedInventory().getItem(4) == getConfig().getItemStack("recipe.four") || e.getClickedInventory().getItem(4).isSimilar(getConfig().getItemStack("recipe.four"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot FIVE: " + e.getClickedInventory().getItem(5) + " compared with: " + getConfig().getItemStack("recipe.five"));
						if (e.getClickedInventory().getItem(5) == getConfig().getItemStack("recipe.five") || e.getClickedInventory().getItem(5).isSimilar(getConfig().getItemStack("recipe.five"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot SIX: " + e.getClickedInventory().getItem(6) + " compared with: " + getConfig().getItemStack("recipe.six"));
						if (e.getClickedInventory().getItem(6) == getConfig().getItemStack("recipe.six") || e.getClickedInventory().getItem(6).isSimilar(getConfig().getItemStack("recipe.six"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot SEVEN: " + e.getClickedInventory().getItem(7) + " compared with: " + getConfig().getItemStack("recipe.seven"));
						if (e.getClickedInventory().getItem(7) == getConfig().getItemStack("recipe.seven") || e.getClickedInventory().getItem(7).isSimilar(getConfig().getItemStack("recipe.seven"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot EIGHT: " + e.getClickedInventory().getItem(8) + " compared with: " + getConfig().getItemStack("recipe.eight"));
						if (e.getClickedInventory().getItem(8) == getConfig().getItemStack("recipe.eight") || e.getClickedInventory().getItem(8).isSimilar(getConfig().getItemStack("recipe.eight"))){
							getServer().broadcastMessage("Equals each other!");
						}
						getServer().broadcastMessage("Slot NINE: " + e.getClickedInventory().getItem(9) + " compared with: " + getConfig().getItemStack("recipe.nine"));
						if (e.getClickedInventory().getItem(9) == getConfig().getItemStack("recipe.nine") || e.getClickedInventory().getItem(9).isSimilar(getConfig().getItemStack("recipe.nine"))){
							getServer().broadcastMessage("Equals each other!");
						}
					}
					// A slot matches when the grid slot and the recorded slot are the same
					// reference, which covers both being empty, or when the recorded stack is
					// similar to the grid stack and the grid holds at least as many; all nine
					// slots must match.
					if ((e.getClickedInventory().getItem(1) == getConfig().getItemStack("recipe.one") || getConfig().getItemStack("recipe.one") != null && getConfig().getItemStack("recipe.one").isSimilar(e.getClickedInventory().getItem(1)) && e.getClickedInventory().getItem(1).getAmount() >= getConfig().getItemStack("recipe.one").getAmount()) && (e.getClickedInventory().getItem(2) == getConfig().getItemStack("recipe.two") || getConfig().getItemStack("recipe.two") != null && getConfig().getItemStack("recipe.two").isSimilar(e.getClickedInventory().getItem(2)) && e.getClickedInventory().getItem(2).getAmount() >= getConfig().getItemStack("recipe.two").getAmount()) && (e.getClickedInventory().getItem(3) == getConfig().getItemStack("recipe.three") || getConfig().getItemStack("recipe.three") != null && getConfig().getItemStack("recipe.three").isSimilar(e.getClickedInventory().getItem(3)) && e.getClickedInventory().getItem(3).getAmount() >= getConfig().getItemStack("recipe.three").getAmount()) && (e.getClickedInventory().getItem(4) == getConfig().getItemStack("recipe.four") || getConfig().getItemStack("recipe.four") != null && getConfig().getItemStack("recipe.four").isSimilar(e.getClickedInventory().getItem(4)) && e.getClickedInventory().getItem(4).getAmount() >= getConfig().getItemStack("recipe.four").getAmount())
					 && (e.getClickedInventory().getItem(5) == getConfig().getItemStack("recipe.five") || getConfig().getItemStack("recipe.five") != null && getConfig().getItemStack("recipe.five").isSimilar(e.getClickedInventory().getItem(5)) && e.getClickedInventory().getItem(5).getAmount() >= getConfig().getItemStack("recipe.five").getAmount()) && (e.getClickedInventory().getItem(6) == getConfig().getItemStack("recipe.six") || getConfig().getItemStack("recipe.six") != null && getConfig().getItemStack("recipe.six").isSimilar(e.getClickedInventory().getItem(6)) && e.getClickedInventory().getItem(6).getAmount() >= getConfig().getItemStack("recipe.six").getAmount()) && (e.getClickedInventory().getItem(7) == getConfig().getItemStack("recipe.seven") || getConfig().getItemStack("recipe.seven") != null && getConfig().getItemStack("recipe.seven").isSimilar(e.getClickedInventory().getItem(7)) && e.getClickedInventory().getItem(7).getAmount() >= getConfig().getItemStack("recipe.seven").getAmount()) && (e.getClickedInventory().getItem(8) == getConfig().getItemStack("recipe.eight") || getConfig().getItemStack("recipe.eight") != null && getConfig().getItemStack("recipe.eight").isSimilar(e.getClickedInventory().getItem(8)) && e.getClickedInventory().getItem(8).getAmount() >= getConfig().getItemStack("recipe.eight").getAmount()) && (e.getClickedInventory().getItem(9) == getConfig().getItemStack("recipe.nine") || getConfig().getItemStack("recipe.nine") != null && getConfig().getItemStack("recipe.nine").isSimilar(e.getClickedInventory().getItem(9)) && e.getClickedInventory().getItem(9).getAmount() >= getConfig().getItemStack("recipe.nine").getAmount())){
						if (debug){
							getServer().broadcastMessage("Compared all Items with Items from config! The recipe is correct!");
						}
						// The sorter item is the configured material with the configured name in
						// gold, the same form the place handler looks for.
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
						// Stays 0 for an empty slot, so the clearing below also covers it.
						int onenew = 0;
						int twonew = 0;
						int threenew = 0;
						int fournew = 0;
						int fivenew = 0;
						int sixnew = 0;
						int sevennew = 0;
						int eightnew = 0;
						int ninenew =0;
						if (one != null){
							// Takes the recorded amount away from each filled slot: 5 in the grid
							// with 2 recorded leaves 3.
							onenew = one.getAmount()-getConfig().getItemStack("recipe.one").getAmount();
							one.setAmount(onenew);
						}
						if (two != null){
							twonew = two.getAmount()-getConfig().getItemStack("recipe.two").getAmount();
							two.setAmount(twonew);
						}
						if (three != null){
							threenew = three.getAmount()-getConfig().getItemStack("recipe.three").getAmount();
							three.setAmount(threenew);
						}
						if (four != null){
							fournew = four.getAmount()-getConfig().getItemStack("recipe.four").getAmount();
							four.setAmount(fournew);
						}
						if (five != null){
							fivenew = five.getAmount()-getConfig().getItemStack("recipe.five").getAmount();
							five.setAmount(fivenew);
						}
						if (six != null){
							sixnew = six.getAmount()-getConfig().getItemStack("recipe.six").getAmount();
							six.setAmount(sixnew);
						}
						if (seven != null){
							sevennew = seven.getAmount()-getConfig().getItemStack("recipe.seven").getAmount();
							seven.setAmount(sevennew);
						}
						if (eight != null){
							eightnew = eight.getAmount()-getConfig().getItemStack("recipe.eight").getAmount();
							eight.setAmount(eightnew);
						}
						if (nine != null){
							ninenew = nine.getAmount()-getConfig().getItemStack("recipe.nine").getAmount();
							nine.setAmount(ninenew);
						}
						// Writes the reduced stacks back into the grid before the emptied ones are
						// cleared.
						e.getInventory().setItem(1, one);
						e.getInventory().setItem(2, two);
						e.getInventory().setItem(3, three);
						e.getInventory().setItem(4, four);
						e.getInventory().setItem(5, five);
						e.getInventory().setItem(6, six);
						e.getInventory().setItem(7, seven);
						e.getInventory().setItem(8, eight);
						e.getInventory().setItem(9, nine);
						// A slot whose count reached 0, such as 2 in the grid with 2 recorded, is
						// emptied instead of keeping a stack of 0.
						if (onenew <= 0){
							e.getInventory().setItem(1, null);
						}
						if (twonew <= 0){
							e.getInventory().setItem(2, null);
						}
						if (threenew <= 0){
							e.getInventory().setItem(3, null);
						}
						if (fournew <= 0){
							e.getInventory().setItem(4, null);
						}
						if (fivenew <= 0){
							e.getInventory().setItem(5, null);
						}
						if (sixnew <= 0){
							e.getInventory().setItem(6, null);
						}
						if (sevennew <= 0){
							e.getInventory().setItem(7, null);
						}
						if (eightnew <= 0){
							e.getInventory().setItem(8, null);
						}
						if (ninenew <= 0){
							e.getInventory().setItem(9, null);
						}
						// With no free slot the sorter item is dropped at the player's feet.
						if (((Player) e.getWhoClicked()).getInventory().firstEmpty() == -1){
							e.getWhoClicked().getLocation().getWorld().dropItemNaturally(e.getWhoClicked().getLocation(), item);
						} else {
							e.getWhoClicked().getInventory().addItem(item);
						}
					}
				}
				
			}, 1);
		}
	}
	
	/**
	 * Sneak-left-clicking an enabled sorter destroys it for good: it is marked disabled, its block
	 * removed and every stored stack dropped. A plain left-click is cancelled with a warning.
	 */
	@EventHandler
	public void blockbreak(PlayerInteractEvent e){
		if (e.getAction() == Action.LEFT_CLICK_BLOCK && e.getClickedBlock().getType() == Material.getMaterial(getConfig().getInt("materialid"))){
			if (debug){
				this.getServer().broadcastMessage("Block equals type!");
			}
			int counter = 1;
			// Walks the sorters in number order until one matches the clicked block.
			while (getConfig().getString("systems."+counter+".placer") != null){
				if (debug){
					this.getServer().broadcastMessage("Checking systems!");
				}
				if (debug){
					this.getServer().broadcastMessage("Clicked X/Y/Z:" + e.getClickedBlock().getX() + "/" + e.getClickedBlock().getY() + "/" + e.getClickedBlock().getZ() + "/" + e.getClickedBlock().getWorld().getName());
					this.getServer().broadcastMessage("Compared X/Y/Z:" + getConfig().getDouble("systems."+counter+".location.x") + "/" + getConfig().getDouble("systems."+counter+".location.y") + "/" + getConfig().getDouble("systems."+counter+".location.z") + "/" + getConfig().getString("systems."+counter+".location.world"));
				}
				// Stored coordinates come from a block location, so they are whole numbers that
				// compare exactly with the block's integer coordinates; world names match
				// regardless of case.
				if (getConfig().getDouble("systems."+counter+".location.x") == e.getClickedBlock().getX()){
					if (getConfig().getDouble("systems."+counter+".location.y") == e.getClickedBlock().getY()){
						if (getConfig().getDouble("systems."+counter+".location.z") == e.getClickedBlock().getZ()){
							if (getConfig().getString("systems."+counter+".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName())){
								if (getConfig().getBoolean("systems."+counter+".enabled")){
									if (debug){
										this.getServer().broadcastMessage("Block is known as system!");
									}
									if (e.getPlayer().isSneaking() == false){
										// Cancelled so the block is not broken; the player is told
										// to sneak.
										e.setCancelled(true);
										e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("sneaktodestroy")));
										return;
									} else {
										e.setCancelled(true);
										// The entry is kept and only marked disabled, so the
										// numbering stays without gaps and every later loop walks
										// past it.
										getConfig().set("systems."+counter+".enabled", false);
										saveConfig();
										e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("destroy")));
										// Set to air directly, so no block item drops; only the
										// stored stacks, and with dropsorter a sorter item, come
										// out.
										e.getClickedBlock().getLocation().getBlock().setType(Material.AIR);
										// STEP_SOUND with a material plays the break particles and
										// sound of that material.
										e.getPlayer().getWorld().playEffect(e.getClickedBlock().getLocation(), Effect.STEP_SOUND, Material.getMaterial(getConfig().getInt("materialid")));
										// On 1.8 the sound is looked up by name at runtime with
										// valueOf instead of naming an enum constant in the code.
										if (einsacht){
											e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.valueOf("ITEM_BREAK"), 8F, 1F);
										} else {
											e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.ENTITY_ITEM_BREAK, 8F, 1F);
										}
										// Every stored stack is dropped at the sorter's spot
										// before the list is cleared.
										List<ItemStack> stacks = (List<ItemStack>) getConfig().getList("systems."+counter+".items");
										if (stacks != null){
											for (ItemStack stack : stacks){
												if (stack != null){
													e.getClickedBlock().getWorld().dropItemNaturally(e.getClickedBlock().getLocation(), stack);
												}
											}
										}
										stacks = null;
										// Setting null removes the items key.
										getConfig().set("systems."+counter+".items", stacks);
										saveConfig();
										// With dropsorter on, a fresh sorter item is dropped as
										// well.
										if (getConfig().getBoolean("dropsorter")){
											Material material = Material.getMaterial(getConfig().getInt("materialid"));
									        ItemStack item = new ItemStack(material);
									        ItemMeta itemMeta = item.getItemMeta();
									        itemMeta.setDisplayName(ChatColor.GOLD + getConfig().getString("name"));
									        item.setItemMeta(itemMeta);
									        e.getClickedBlock().getWorld().dropItemNaturally(e.getClickedBlock().getLocation(), item);
										}
										if (debug){
											this.getServer().broadcastMessage("Disabled System! It will never be useable again!");
										}
										// Stops at the first matching sorter.
										return;
									}
								}
							}
						}
					}
				}
				counter++;
				if (debug){
					if (counter == 0){
						this.getServer().broadcastMessage("Counter was null!");
					}
				}
			}
		}
	}
	
	/**
	 * Sneak-right-clicking an enabled sorter moves the stack in the player's hand into that
	 * sorter's stored list; plain right-clicks are left to chestplaceandinteracttoopen.
	 */
	@SuppressWarnings("unchecked")
	@EventHandler
	public void chestfill(PlayerInteractEvent e){
		// getClickedBlock is null for clicks on air, hence the check before its type is read.
		if (e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.getMaterial(getConfig().getInt("materialid"))){
			if (e.getAction() == Action.RIGHT_CLICK_BLOCK){
				int counter = 1;
				while (getConfig().getString("systems."+counter+".placer") != null){
					if (getConfig().getDouble("systems."+counter+".location.x") == e.getClickedBlock().getX()){
						if (getConfig().getDouble("systems."+counter+".location.y") == e.getClickedBlock().getY()){
							if (getConfig().getDouble("systems."+counter+".location.z") == e.getClickedBlock().getZ()){
								if (getConfig().getString("systems."+counter+".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName())){
									// Disabled sorters are passed over, so the walk can reach a
									// later sorter at the same spot.
									if (getConfig().getBoolean("systems."+counter+".enabled") != false){
										if (e.getPlayer().isSneaking() == false){
											return;
										} else {
											e.setCancelled(true);
											List<ItemStack> stacks;
											if (((List<ItemStack>) getConfig().getList("systems."+counter+".items")) == null){
												stacks = new ArrayList<ItemStack>();
											}else {
											stacks = (ArrayList<ItemStack>) getConfig().getList("systems."+counter+".items");
											}
											if (debug){
												getServer().broadcastMessage("SystemItems: " + (stacks.size() + 1));
											}
											// A capacity of -1 means no limit.
											if (getConfig().getInt("capacity") != -1){
												int capacity = getConfig().getInt("capacity");
												// Counts stored stacks, not items: with capacity 216
												// and 216 stacks stored, 217 > 216 and the stack is
												// refused.
												if (stacks.size() + 1 > getConfig().getInt("capacity")){
													e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("fullsystem").replace("<number>", capacity + "")));
													return;
												}
											}
											// An empty hand adds nothing, yet the list is still
											// saved and the hand cleared.
											if (e.getPlayer().getItemInHand() != null && e.getPlayer().getItemInHand().getType() != Material.AIR){
												stacks.add(e.getPlayer().getItemInHand());
											}
										getConfig().set("systems."+counter+".items", stacks);
										saveConfig();
										// The hand is emptied only after the list is saved.
										e.getPlayer().setItemInHand(null);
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
	}

	/**
	 * Right-clicking a block with a sorter item places a new sorter against the clicked face.
	 * Right-clicking an enabled sorter block without sneaking opens its search anvil.
	 */
	@EventHandler
	public void chestplaceandinteracttoopen(PlayerInteractEvent e){
		if (debug){
			getServer().broadcastMessage("Fired!");
		}
		// Built with the same material and gold name the other handlers use; the checks below
		// compare the held item's name with that name.
		Material material = Material.getMaterial(getConfig().getInt("materialid"));
        ItemStack item = new ItemStack(material);
        ItemMeta itemMeta = item.getItemMeta();
        itemMeta.setDisplayName(ChatColor.GOLD + getConfig().getString("name"));
        item.setItemMeta(itemMeta);
        if (debug){
			this.getServer().broadcastMessage("ItemStack to compare created!");
		}
		// The sorter's own material always allows placing, while an item of another material with
		// the same gold name places only when the player is not sneaking. A sorter item in hand
		// takes this branch even on a sorter block, so it places rather than opens.
		if (e.getPlayer().getItemInHand().hasItemMeta() && e.getPlayer().getItemInHand().getItemMeta().hasDisplayName() && e.getPlayer().getItemInHand().getItemMeta().getDisplayName().equals(ChatColor.GOLD + getConfig().getString("name")) && e.getAction() == Action.RIGHT_CLICK_BLOCK && (e.getPlayer().getItemInHand().getType() == material || !e.getPlayer().isSneaking())){
			if (debug){
				this.getServer().broadcastMessage("ItemStack equals players item!");
			}
			// Cancelled so the game does not use the held item on the block itself.
			e.setCancelled(true);
			// Places only when the spot against the clicked face is air.
			if(e.getClickedBlock().getRelative(e.getBlockFace()).getType() == Material.AIR){
				if (debug){
					this.getServer().broadcastMessage("Block Face is equal to type AIR!");
				}
				// Finds the first number with no placer: with sorters 1 to 3 stored, counter ends
				// at 4.
				int counter = 1;
				while (getConfig().getString("systems."+counter+".placer") != null){
					counter++;
				}
				if (counter != 0){
					// Checks the event's own item once more by its gold name before anything
					// changes.
					if (e.getItem()!= null && e.getItem().getType() != Material.AIR && e.getItem().hasItemMeta() && e.getItem().getItemMeta().hasDisplayName() && e.getItem().getItemMeta().getDisplayName().equals(ChatColor.GOLD + getConfig().getString("name"))){
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("place")));
						e.getClickedBlock().getRelative(e.getBlockFace()).setType(material);
						if (debug){
							this.getServer().broadcastMessage("Block placed!");
						}
						// The placer's name is recorded; hoppertransfer messages this player when
						// the sorter is full.
						getConfig().set("systems."+counter+".placer", e.getPlayer().getName());
						// The saved location is that of the new block beside the clicked one, in
						// whole coordinates.
						getConfig().set("systems."+counter+".location.x", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getX());
						getConfig().set("systems."+counter+".location.y", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getY());
						getConfig().set("systems."+counter+".location.z", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getZ());
						getConfig().set("systems."+counter+".location.world", e.getClickedBlock().getRelative(e.getBlockFace()).getLocation().getWorld().getName());
						getConfig().set("systems."+counter+".enabled", true);
						// An empty section, which getList reads as no list, so the first stored
						// stack starts a new list.
						getConfig().createSection("systems."+counter+".items");
						saveConfig();
						// Uses up one sorter item: a stack of 1 goes to 0 and the hand is emptied.
						ItemStack sorter = e.getPlayer().getItemInHand();
						int amount = sorter.getAmount();
						amount = amount-1;
						sorter.setAmount(amount);
						e.getPlayer().getInventory().setItemInHand(sorter);
						if (amount <= 0){
							e.getPlayer().getInventory().setItemInHand(null);
						}
						// Sends the changed hand to the player's client.
						e.getPlayer().updateInventory();
						// Same version switch as for the break sound.
						if (einsacht){
							e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.valueOf("STEP_WOOD"), 8F, 1F);
						} else {
							e.getPlayer().playSound(e.getClickedBlock().getLocation(), Sound.ENTITY_HORSE_STEP_WOOD, 8F, 1F);
						}
						if (debug){
							this.getServer().broadcastMessage("Config Sections created!");
						}
					}
				} else {
					if (debug){
						this.getServer().broadcastMessage("Counter was null!");
					}
				}
			}
		} else if (e.getClickedBlock() != null && e.getClickedBlock().getType() == material && e.getAction() == Action.RIGHT_CLICK_BLOCK){
				if (debug){
					this.getServer().broadcastMessage("Block equals type!");
				}
				int counter = 1;
				while (getConfig().getString("systems."+counter+".placer") != null){
					if (debug){
						this.getServer().broadcastMessage("Checking systems!");
						this.getServer().broadcastMessage("Clicked X/Y/Z:" + e.getClickedBlock().getX() + "/" + e.getClickedBlock().getY() + "/" + e.getClickedBlock().getZ() + "/" + e.getClickedBlock().getWorld().getName());
						this.getServer().broadcastMessage("Compared X/Y/Z:" + getConfig().getDouble("systems."+counter+".location.x") + "/" + getConfig().getDouble("systems."+counter+".location.y") + "/" + getConfig().getDouble("systems."+counter+".location.z") + "/" + getConfig().getString("systems."+counter+".location.world"));
					}
					if (getConfig().getDouble("systems."+counter+".location.x") == e.getClickedBlock().getX()){
						if (getConfig().getDouble("systems."+counter+".location.y") == e.getClickedBlock().getY()){
							if (getConfig().getDouble("systems."+counter+".location.z") == e.getClickedBlock().getZ()){
								if (getConfig().getString("systems."+counter+".location.world").equalsIgnoreCase(e.getClickedBlock().getWorld().getName())){
									if (getConfig().getBoolean("systems."+counter+".enabled") != false){
										if (debug){
											this.getServer().broadcastMessage("Block is known as system!");
										}
										if (e.getPlayer().isSneaking() == false){
											e.setCancelled(true);
											// Remembered so openinv later lists this sorter's
											// items.
											lastopened.put(e.getPlayer(), counter);
											// Closes whatever the player had open before the anvil
											// appears.
											e.getPlayer().closeInventory();
											Anvil.openAnvilInventory(e.getPlayer(), this);
											// Set only after the anvil is open, so the close of
											// the previous view by closeInventory cannot clear it.
											anvilopen.put(e.getPlayer(), true);
											if (debug == true){
												if (counter == 0){
													this.getServer().broadcastMessage("Opened Menu!");
												}
											}
											return;
										} else {
											// Sneaking right-clicks are left to chestfill.
											return;
										}
									}
								}
							}
						}
					}
					counter++;
					if (debug){
						if (counter == 0){
							this.getServer().broadcastMessage("Counter was null!");
						}
					}
				}
		}
	}
	
	/**
	 * Clears the player's view flags when a view closes; a closing search anvil also has its first
	 * slot emptied.
	 */
	@EventHandler
	public void invclose(InventoryCloseEvent e){
		if (resultsopen.get(e.getPlayer()) != null && resultsopen.get(e.getPlayer()) == true){
			resultsopen.put((Player) e.getPlayer(), false);
		}
		if (anvilopen.get(e.getPlayer()) != null && anvilopen.get(e.getPlayer()) == true){
			anvilopen.put((Player) e.getPlayer(), false);
	        e.getInventory().setItem(0, new ItemStack(Material.AIR, 1));
		}
	}
	
	/**
	 * Turns a click on the search anvil's output into a search: the output's display name, which
	 * is the text the player typed, is handed to openinv.
	 */
	@EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
            // Clicks another handler already cancelled are ignored.
            if (!e.isCancelled()) {
                    if (debug){
						this.getServer().broadcastMessage("Not cancelled!");
					}
                    HumanEntity ent = e.getWhoClicked();
                    if (!(ent instanceof Player)) return;
                    Player player = (Player) ent;
                    Inventory inv = e.getInventory();
                    if (inv instanceof AnvilInventory && anvilopen.get(player) != null && anvilopen.get(player) == true) {
                            // Every click in the search anvil is cancelled, so no item can be
                            // taken out of it.
                            e.setCancelled(true);
                            InventoryView view = e.getView();
                            int rawSlot = e.getRawSlot();
                            // In this anvil view raw and converted slot agree only for the anvil's
                            // own slots, so clicks in the player's inventory fall through.
                            if (rawSlot == view.convertSlot(rawSlot)) {
                                    // Slot 2 is the anvil's result slot.
                                    if (rawSlot == 2) {
                                            ItemStack item = e.getCurrentItem();
                                            if (item != null) {
                                                    ItemMeta meta = item.getItemMeta();
                                                    if (meta != null && meta.hasDisplayName()) {
                                                    	String displayName = meta.getDisplayName();
                                                    	if (debug){
                                                    		this.getServer().broadcastMessage("Opening Menu!");
                                                    	}
                                            	        // The first slot is emptied before the results view
                                            	        // replaces the anvil.
                                            	        e.getInventory().setItem(0, new ItemStack(Material.AIR, 1));
                                            	        openinv(player, displayName);
                                                    }
                                            }
                                    }
                            }
                    }
            }
    }

	/**
	 * A click on a stack in the results view hands it out of the sorter: it goes to the player, or
	 * to the ground if the player's inventory is full, and leaves the stored list.
	 */
	@SuppressWarnings("unchecked")
	@EventHandler
	public void clickinopenedsearch(InventoryClickEvent e){
		if (debug){
			this.getServer().broadcastMessage("Fired!");
		}
		// Only for players whose results view is open, and only for clicks on a real item rather
		// than an empty slot.
		if (resultsopen.get(e.getWhoClicked()) != null && resultsopen.get(e.getWhoClicked()) == true && e.getCurrentItem() != null && e.getCurrentItem().getType() != null && e.getCurrentItem().getType() != Material.AIR){
			if (debug){
				this.getServer().broadcastMessage("Title equals!/Resultopen is true!");
			}
			e.setCancelled(true);
			// Clicks in the player's own inventory are cancelled too, and nothing else happens.
			if (e.getClickedInventory().getType() == InventoryType.PLAYER){
				return;
			} else {
				List<ItemStack> stacks = (List<ItemStack>) getConfig().getList("systems."+lastopened.get(e.getWhoClicked())+".items");
				// contains and remove compare with ItemStack.equals, so the shown stack must equal
				// a stored one in type, amount and meta.
				if (stacks != null && stacks.contains(e.getCurrentItem())){
					if (debug){
						this.getServer().broadcastMessage("List contains clicked Item!");
					}
					if (e.getWhoClicked().getInventory().firstEmpty() == -1){
						if (debug){
							this.getServer().broadcastMessage("Inventory is full!");
						}
						e.getWhoClicked().getWorld().dropItemNaturally(e.getWhoClicked().getLocation(), e.getCurrentItem());
					} else {
						if (debug){
							this.getServer().broadcastMessage("Inventory got space!");
						}
						e.getWhoClicked().getInventory().addItem(e.getCurrentItem());
					}
					// Removes only the first equal stack, so of two identical stacks one remains.
					if (stacks.remove(e.getCurrentItem())){
								if (debug){
									this.getServer().broadcastMessage(" ");
									this.getServer().broadcastMessage(" ");
									this.getServer().broadcastMessage("Item was deleted!");
									this.getServer().broadcastMessage(" ");
									this.getServer().broadcastMessage(" ");
								}
					} else {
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
					if (debug){
						this.getServer().broadcastMessage("Removed Item from stacks! List: " + stacks);
					}
					// An empty list is stored as null, which removes the key, so openinv and the
					// other handlers see no list.
					if (stacks.isEmpty()){
						if (debug){
							this.getServer().broadcastMessage("Stacks is empty! Setting to null!");
						}
						getConfig().set("systems."+lastopened.get(e.getWhoClicked())+".items", null);
					} else {
						getConfig().set("systems."+lastopened.get(e.getWhoClicked())+".items", stacks);
					}
				}
			}
			// Saves and rebuilds the view with the same search text, so the taken stack disappears
			// from it.
			saveConfig();
			this.openinv((Player) e.getWhoClicked(), lastsearched.get(e.getWhoClicked()));
		}
	}
	
	/**
	 * Any item move first refreshes the results view of every player who has one open. A move into
	 * a hopper whose output faces an enabled sorter then puts the moved stack into that sorter's
	 * list.
	 */
	@SuppressWarnings("unchecked")
	@EventHandler
	public void hoppertransfer(InventoryMoveItemEvent e){
		// This refresh runs for every move, whether or not a sorter is involved.
		for (Player p : this.getServer().getOnlinePlayers()){
			if (resultsopen.get(p) != null && resultsopen.get(p) == true){
				this.openinv(p, lastsearched.get(p));
				if (debug){
					this.getServer().broadcastMessage("Updated Inv!");
				}
			}
		}
		// Only moves whose destination is a hopper block are taken into a sorter.
		if (e.getDestination().getType() == InventoryType.HOPPER && e.getDestination().getHolder() instanceof Hopper){
			Hopper hopper = (Hopper) e.getDestination().getHolder();
			int counter = 1;
			while (getConfig().getString("systems."+counter+".placer") != null){
				if (debug){
					this.getServer().broadcastMessage("Checking systems!");
				}
				Location loccompare = new Location(Bukkit.getWorld(getConfig().getString("systems."+counter+".location.world")),
						getConfig().getDouble("systems."+counter+".location.x"), 
						getConfig().getDouble("systems."+counter+".location.y"), 
						getConfig().getDouble("systems."+counter+".location.z"),
						0F, 0F);
				// Only enabled sorters take items from hoppers.
				if (getConfig().getBoolean("systems."+counter+".enabled")){
					if (debug){
						this.getServer().broadcastMessage("System enabled!");
					}
					if (debug){
						if (hopper == null){
							this.getServer().broadcastMessage("Hopper was null!");
						}
					}
			        // Compares the block the hopper's output faces with the sorter's block.
			        if (hopper.getBlock().getRelative(((org.bukkit.material.Hopper) hopper.getData()).getFacing()).equals(loccompare.getBlock())) {
			        	if (debug){
			        		this.getServer().broadcastMessage("Block: " + loccompare.getBlock());
			        		this.getServer().broadcastMessage("Hopper: " + hopper);
			        	}
						if (debug){
							this.getServer().broadcastMessage("Hopper is facing current system!");
						}
						List<ItemStack> stacks;
						// With no list stored yet, a new one is started.
						if (((List<ItemStack>) getConfig().getList("systems."+counter+".items")) == null){
							stacks = new ArrayList<ItemStack>();
							if (debug){
								this.getServer().broadcastMessage("No existing items found! Ceating new list!");
							}
						} else {
							stacks = (ArrayList<ItemStack>) getConfig().getList("systems."+counter+".items");
							if (debug){
								this.getServer().broadcastMessage("List found!");
							}
						}
						if (debug){
							this.getServer().broadcastMessage("SystemItems: " + (stacks.size() + 1));
						}
						if (getConfig().getInt("capacity") != -1){
							if (debug){
								this.getServer().broadcastMessage("Capacity was enabled!");
							}
							int capacity = getConfig().getInt("capacity");
							// When full, the placer is told if online and the method returns with
							// the move unchanged, so the stack goes into the hopper as usual.
							if (stacks.size() + 1 > getConfig().getInt("capacity")){
								if (Bukkit.getServer().getPlayer(getConfig().getString("systems."+counter+".placer")) != null){
									Bukkit.getServer().getPlayer(getConfig().getString("systems."+counter+".placer")).sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("systemfullhopper").replace("<number>", capacity + "")));
								}
								return;
							}
						}
						stacks.add(e.getItem());
						// The moved stack is replaced by air, so it is kept in the sorter's list
						// rather than arriving in the hopper.
						e.setItem(new ItemStack(Material.AIR));
						getConfig().set("systems."+counter+".items", stacks);
						saveConfig();
						if (debug){
							this.getServer().broadcastMessage("Done! Items is transferred!");
						}
						// Only the first sorter the hopper faces takes the stack.
						return;
			        } else {
			        	if (debug){
							this.getServer().broadcastMessage("Hopper is not facing an ItemSorter!");
						}
			        }
				}
				counter++;
			}
		}
    }
	
	/**
	 * Handles the itso or itemsorter subcommands, each taking exactly one argument; anything else,
	 * including a subcommand the sender lacks the node for, gets the notfound message.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		// Requires the admin node to be both set and granted.
		if ((label.equalsIgnoreCase("itso") || label.equalsIgnoreCase("itemsorter")) && args.length == 1 && args[0].equalsIgnoreCase("resetconfig") && (sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin"))){
			// Only these keys are overwritten; sorters and the recorded recipe stay in the file.
			getConfig().set("materialid", 54);
			getConfig().set("name", "ItemSorter");
			getConfig().set("debug", false);
			getConfig().set("title", "&2Search for an Item:");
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
			saveConfig();
			sender.sendMessage(ChatColor.GREEN + "Refreshed config file! Your values are deleted!");
			// Read back after saving so later reads use the reset values.
			reloadConfig();
			return true;
		}  else if ((label.equalsIgnoreCase("itso") || label.equalsIgnoreCase("itemsorter")) && args.length == 1 && args[0].equalsIgnoreCase("givesorter") && ((sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin")) || (sender.isPermissionSet("itemsorter.givesorter") && sender.hasPermission("itemsorter.givesorter")))){
			Material material = Material.getMaterial(getConfig().getInt("materialid"));
			if (debug){
				this.getServer().broadcastMessage("Giving out sorter... Servers Version: " + Bukkit.getVersion() + " Bukkit Version: " + Bukkit.getBukkitVersion());
			}
	        // The same sorter item the place handler expects: the configured material with the
	        // configured name in gold.
	        ItemStack item = new ItemStack(material);
	        ItemMeta itemMeta = item.getItemMeta();
	        itemMeta.setDisplayName(ChatColor.GOLD + getConfig().getString("name"));
	        item.setItemMeta(itemMeta);
	        if (((Player) sender).getInventory().firstEmpty() == -1){
	        	((Player) sender).getWorld().dropItemNaturally(((Player) sender).getLocation(), item);
	        } else {
	        	((Player) sender).getInventory().addItem(item);
	        }
	        // Same version switch as elsewhere, here for the pickup sound.
	        if (einsacht){
				((Player) sender).playSound(((Player) sender).getLocation(), Sound.valueOf("ITEM_PICKUP"), 8F, 1F);
			} else {
				((Player) sender).playSound(((Player) sender).getLocation(), Sound.ENTITY_ITEM_PICKUP, 8F, 1F);
			}
			return true;
		} else if ((label.equalsIgnoreCase("itso") || label.equalsIgnoreCase("itemsorter")) && args.length == 1 && args[0].equalsIgnoreCase("reload") &&  (sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin"))){
			// Reads the file again, refreshes debug and rebuilds every enabled sorter whose block
			// differs from the configured material, counting them in replaced; after a change of
			// materialid, each enabled sorter still showing the old material is rebuilt and
			// counted.
			this.reloadConfig();
			debug = getConfig().getBoolean("debug");
			int counter = 1;
			int replaced = 0;
			while (getConfig().getString("systems."+counter+".placer") != null){
				Material material = Material.getMaterial(getConfig().getInt("materialid"));
				Location loccompare = new Location(Bukkit.getWorld(getConfig().getString("systems."+counter+".location.world")),
						getConfig().getDouble("systems."+counter+".location.x"), 
						getConfig().getDouble("systems."+counter+".location.y"), 
						getConfig().getDouble("systems."+counter+".location.z"),
						0F, 0F);
				if (loccompare.getBlock().getType() != material){
					if (getConfig().getBoolean("systems."+counter+".enabled")){
						loccompare.getBlock().setType(material);
						replaced++;
					}
				}
				counter++;
			}
			sender.sendMessage(ChatColor.GREEN + "Config file reloaded! Debug status updated! Updated " + replaced + " systems to a new material!");
			return true;
		} else if ((label.equalsIgnoreCase("itso") || label.equalsIgnoreCase("itemsorter")) && args.length == 1 && args[0].equalsIgnoreCase("recipe") &&  (sender.isPermissionSet("itemsorter.admin") && sender.hasPermission("itemsorter.admin"))){
			if (debug){
				this.getServer().broadcastMessage("Recipe was entered!");
			}
			if (doingrecipe.get(sender) != null && doingrecipe.get(sender) == true){
				if (debug){
					this.getServer().broadcastMessage("Setting to false!");
				}
				doingrecipe.put((Player) sender, false);
				sender.sendMessage(ChatColor.RED + "Disabled Recipe Mode for you!");
			} else {
				if (doingrecipe.get(sender) == null || doingrecipe.get(sender) == false){
					if (debug){
						this.getServer().broadcastMessage("Setting to true!");
					}
					doingrecipe.put((Player) sender, true);
					sender.sendMessage(ChatColor.GREEN + "Enabled Recipe mode for you! Just open a normal crafting table and put a recipe in there! If your finished type this command again!");
				}
			}
		} else {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("notfound")));
		}
		// Returns true in every case, so Bukkit adds no usage text of its own.
		return true;
	}
}
