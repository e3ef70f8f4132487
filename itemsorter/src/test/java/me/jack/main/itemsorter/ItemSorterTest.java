/*
 * Tests for the ItemSorter plugin, driven through a test Server built fresh for each test in a
 * temporary directory. A test may write config.yml first; start() then enables the plugin, which
 * fills in any keys the file lacks. Each test fires Bukkit events (block clicks, armor stand
 * interactions, inventory clicks, hopper moves) and checks both the world and the config file the
 * plugin saved. All server output goes into one shared buffer, and said() empties it, so a message
 * check sees only what was printed since the last drain. The helpers build on each other: place()
 * leaves a chest at y 64, store() sneak-clicks that chest, and search() opens the anvil and clicks
 * the paper.
 */
package me.jack.main.itemsorter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Hopper;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Systems are placed on stone at y 63, so system blocks stand at x, 64, 0. */
class ItemSorterTest {

	/**
	 * JUnit gives each test a new empty directory, which holds the server files and
	 * plugins/ItemSorter/config.yml.
	 */
	@TempDir
	File dir;
	/**
	 * The PrintStream wrapping this buffer flushes on every write, so output is in the buffer as
	 * soon as it is printed.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;
	private World world;
	private JavaPlugin plugin;
	private File config;
	/**
	 * Set only in start(), so tests that call enablePlugins() directly must not use it.
	 */
	private Player steve;

	/**
	 * The plugin is loaded here but not enabled, which leaves room for a test to write config.yml
	 * before enablePlugins() reads it.
	 */
	@BeforeEach
	void create() throws Exception {
		server = new Server(dir, new PrintStream(out, true, "UTF-8"));
		world = server.getWorlds().get(0);
		plugin = server.loadPlugin(new File("target/classes"));
		config = new File(dir, "plugins/ItemSorter/config.yml");
	}

	/** Enables the plugin, after the test has written any config file of its own; Steve is an admin. */
	private void start() throws Exception {
		server.enablePlugins();
		steve = server.join("Steve");
		steve.setPermission("itemsorter.admin", true);
		// Drains the join and enable output so the first message check in a test starts from an
		// empty buffer.
		said();
	}

	/**
	 * The plugin folder does not exist before the first enable, so it is created here; the whole
	 * file is overwritten.
	 */
	private void write(String yaml) throws Exception {
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), yaml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A plain text replace over the whole file: if the default text such as "hopper: true" is not
	 * present, the file is written back unchanged and the test silently changes nothing.
	 */
	private void edit(String from, String to) throws Exception {
		write(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).replace(from, to));
	}

	/**
	 * Returns all output since the last call and clears it, so two calls in a row give the second
	 * one an empty string.
	 */
	private String said() throws Exception {
		String text = out.toString("UTF-8");
		out.reset();
		return text;
	}

	/**
	 * Reads the file from disk on every call, so it reflects only what the plugin has saved so
	 * far.
	 */
	private FileConfiguration saved() throws Exception {
		return new FileConfiguration(config, null);
	}

	/**
	 * Returns null while a system has stored nothing, which several tests assert.
	 */
	private List<?> items(int system) throws Exception {
		return saved().getList("systems." + system + ".items");
	}

	/**
	 * With a name, the item meta carries it, and ItemStack equality then compares the name too, so
	 * named and plain stacks never match.
	 */
	private static ItemStack stack(Material type, int amount, String name) {
		ItemStack item = new ItemStack(type, amount);
		if(name != null) {
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(name);
			item.setItemMeta(meta);
		}
		return item;
	}

	/**
	 * The gold-coloured "ItemSorter" chest that the plugin places, gives out and crafts; tests
	 * compare against it by equality.
	 */
	private static ItemStack sorter(int amount) {
		return stack(Material.CHEST, amount, ChatColor.GOLD + "ItemSorter");
	}

	/**
	 * An empty hand is passed as a null item instead of an AIR stack. The block is always at z 0
	 * and the face is UP, and the event is returned so callers can check isCancelled().
	 */
	private PlayerInteractEvent click(Player player, Action action, int x, int y) {
		ItemStack hand = player.getItemInHand();
		PlayerInteractEvent event = new PlayerInteractEvent(player, action, hand.getType() == Material.AIR ? null : hand, world.getBlockAt(x, y, 0), BlockFace.UP);
		server.getPluginManager().callEvent(event);
		return event;
	}

	/**
	 * The clicked stone is at y 63, so the new system's chest stands at x, 64, 0; Steve's hand is
	 * replaced with a single sorter.
	 */
	private void place(int x) {
		world.getBlockAt(x, 63, 0).setType(Material.STONE);
		steve.setItemInHand(sorter(1));
		click(steve, Action.RIGHT_CLICK_BLOCK, x, 63);
	}

	/**
	 * Sneaking turns a right-click into storing the held stack; it is reset afterwards so that
	 * later plain clicks open the search again.
	 */
	private void store(int x, ItemStack item) {
		steve.setSneaking(true);
		steve.setItemInHand(item);
		click(steve, Action.RIGHT_CLICK_BLOCK, x, 64);
		steve.setSneaking(false);
	}

	/**
	 * Returns the first armor stand in the world, or null once the sorter has been destroyed.
	 */
	private ArmorStand stand() {
		for(Entity entity : world.getEntities()) {
			if(entity instanceof ArmorStand) {
				return (ArmorStand) entity;
			}
		}
		return null;
	}

	/**
	 * Raw slot numbers cover the top inventory first, so in a 54-slot results view raw slot 54
	 * falls in the player's own inventory.
	 */
	private void clickSlot(Player player, int rawSlot, InventoryAction action) {
		server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), rawSlot, action));
	}

	/** Opens the sorter at x, types the text into the anvil and clicks the result; null clicks the unchanged paper. */
	private Inventory search(Player player, int x, String text) {
		// Empties the hand so that the click event carries a null item.
		player.setItemInHand(null);
		click(player, Action.RIGHT_CLICK_BLOCK, x, 64);
		Inventory anvil = player.getOpenInventory().getTopInventory();
		if(text != null) {
			// Slot 2 is the anvil's result slot; a paper renamed to the text stands in for what
			// the player typed.
			anvil.setItem(2, stack(Material.PAPER, 1, text));
		}
		// Without text, slot 0 is clicked, which holds the paper the plugin put there; the top
		// inventory read after the click is the results view.
		clickSlot(player, text == null ? 0 : 2, InventoryAction.PICKUP_ALL);
		return player.getOpenInventory().getTopInventory();
	}

	/**
	 * Keeps non-empty slots in slot order and drops the gaps, so lists compare by position only.
	 */
	private static List<ItemStack> shown(Inventory inventory) {
		List<ItemStack> shown = new ArrayList<ItemStack>();
		for(int i = 0; i < inventory.getSize(); i++) {
			if(inventory.getItem(i) != null) {
				shown.add(inventory.getItem(i));
			}
		}
		return shown;
	}

	/**
	 * The hopper is the destination of the move event. The item goes in only if no listener
	 * cancelled the event, and one tick then runs before the caller checks the hopper and the
	 * system.
	 */
	private void hopper(int x, int y, ItemStack item) {
		world.getBlockAt(x, y, 0).setType(Material.HOPPER);
		Inventory hopper = ((Hopper) world.getBlockAt(x, y, 0).getState()).getInventory();
		InventoryMoveItemEvent event = new InventoryMoveItemEvent(item, hopper);
		server.getPluginManager().callEvent(event);
		if(!event.isCancelled()) {
			hopper.addItem(event.getItem());
		}
		server.tick();
	}

	@Test
	void enableFillsTheConfigAndGivesStandsTheHoverItem() throws Exception {
		write("hoveritem: 280\n");
		ArmorStand old = (ArmorStand) world.spawnEntity(new Location(world, 0, 64, 0), EntityType.ARMOR_STAND);
		old.setCustomName("ITEMSORTERSTAND1");
		old.setItemInHand(new ItemStack(Material.PAPER));
		server.enablePlugins();
		assertTrue(plugin instanceof Main);
		assertEquals("ItemSorter", plugin.getName());
		assertEquals(Material.STICK, old.getItemInHand().getType());
		assertTrue(said().contains("[CONSOLE] Updated 1 ItemSorters to a new hover Item!"));
		FileConfiguration saved = saved();
		assertEquals(54, saved.getInt("materialid"));
		assertEquals(216, saved.getInt("capacity"));
		assertEquals("Search here...", saved.getString("papername"));
		assertFalse(saved.getBoolean("debug"));
	}

	@Test
	void givesorterGivesTheSorterItemOrDropsItWhenFull() throws Exception {
		start();
		Player alex = server.join("Alex");
		alex.setPermission("itemsorter.givesorter", true);
		alex.performCommand("itemsorter givesorter");
		assertEquals(sorter(1), alex.getItemInHand());
		for(int i = 0; i < 36; i++) {
			steve.getInventory().setItem(i, new ItemStack(Material.STONE));
		}
		steve.performCommand("itso givesorter");
		assertEquals(sorter(1), ((Item) world.getEntities().get(0)).getItemStack());
	}

	@Test
	void placingTheSorterRecordsASystemAndItsStand() throws Exception {
		start();
		world.getBlockAt(0, 63, 0).setType(Material.STONE);
		steve.setItemInHand(sorter(2));
		click(steve, Action.RIGHT_CLICK_BLOCK, 0, 63);
		assertTrue(said().startsWith("[Steve] ItemSorter placed!"));
		assertEquals(Material.CHEST, world.getBlockAt(0, 64, 0).getType());
		assertEquals(1, steve.getItemInHand().getAmount());
		FileConfiguration saved = saved();
		assertEquals(steve.getUniqueId().toString(), saved.getString("systems.1.placer"));
		assertEquals(64.0, saved.getDouble("systems.1.location.y"));
		assertEquals("world", saved.getString("systems.1.location.world"));
		assertTrue(saved.getBoolean("systems.1.enabled"));
		assertEquals("ITEMSORTERSTAND1", stand().getCustomName());
		assertFalse(stand().isCustomNameVisible());
		assertEquals(Material.FEATHER, stand().getItemInHand().getType());
		click(steve, Action.RIGHT_CLICK_BLOCK, 0, 63);
		assertFalse(saved().isSet("systems.2.placer"));
	}

	@Test
	void storingPutsTheWholeHeldStackIntoTheSystem() throws Exception {
		start();
		place(0);
		store(0, new ItemStack(Material.DIAMOND, 11));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 11)), items(1));
		assertEquals(Material.AIR, steve.getItemInHand().getType());
	}

	@Test
	void sneakingDecidesBetweenStoringAndSearching() throws Exception {
		start();
		place(0);
		steve.setItemInHand(new ItemStack(Material.DIAMOND, 3));
		click(steve, Action.RIGHT_CLICK_BLOCK, 0, 64);
		Inventory anvil = steve.getOpenInventory().getTopInventory();
		assertTrue(anvil instanceof AnvilInventory);
		assertEquals(stack(Material.PAPER, 1, "Search here..."), anvil.getItem(0));
		assertNull(items(1));
		steve.closeInventory();
		server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand()));
		assertTrue(steve.getOpenInventory().getTopInventory() instanceof AnvilInventory);
		steve.setSneaking(true);
		server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand()));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 3)), items(1));
	}

	@Test
	void sneakingWithSortersOnASystemStoresThemWithoutPlacingAnother() throws Exception {
		start();
		place(0);
		steve.setSneaking(true);
		steve.setItemInHand(sorter(2));
		((Main) plugin).chestplaceandinteracttoopen(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, steve.getItemInHand(), world.getBlockAt(0, 64, 0), BlockFace.UP));
		assertEquals(Arrays.asList(sorter(2)), items(1));
		assertEquals(Material.AIR, world.getBlockAt(0, 65, 0).getType());
		assertFalse(saved().isSet("systems.2.placer"));
	}

	@Test
	void storingMergesIntoSimilarStacksAndStopsWhenTheHandIsEmpty() throws Exception {
		start();
		place(0);
		store(0, new ItemStack(Material.DIAMOND, 11));
		store(0, new ItemStack(Material.STONE, 5));
		store(0, new ItemStack(Material.DIAMOND, 3));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 12), new ItemStack(Material.STONE, 5), new ItemStack(Material.DIAMOND, 2)), items(1));
		store(0, new ItemStack(Material.DIAMOND, 1));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 13), new ItemStack(Material.STONE, 5), new ItemStack(Material.DIAMOND, 2)), items(1));
		steve.setSneaking(true);
		steve.setItemInHand(new ItemStack(Material.DIAMOND, 1));
		server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand()));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 14), new ItemStack(Material.STONE, 5), new ItemStack(Material.DIAMOND, 2)), items(1));
		// In a second system, 60 plus 10 diamonds fill the first entry to 64 and leave 6 as a new
		// entry.
		place(2);
		store(2, new ItemStack(Material.DIAMOND, 60));
		store(2, new ItemStack(Material.DIAMOND, 10));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 64), new ItemStack(Material.DIAMOND, 6)), items(2));
	}

	@Test
	void aFullSystemTakesNothingAndItsPlacerIsToldOfTheHopper() throws Exception {
		write("capacity: 2\n");
		start();
		place(0);
		store(0, new ItemStack(Material.DIAMOND, 1));
		store(0, new ItemStack(Material.STONE, 1));
		said();
		store(0, new ItemStack(Material.APPLE, 1));
		steve.setSneaking(true);
		server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(steve, stand()));
		String full = "[Steve] There is no more place in this ItemSorter! The number of 2 is reached!\n";
		assertEquals(full + full, said());
		assertEquals(new ItemStack(Material.APPLE, 1), steve.getItemInHand());
		// The hopper move is refused, so the 4 apples stay in the hopper, and Steve, the placer,
		// gets the storage message (its double space is expected as is).
		hopper(0, 65, new ItemStack(Material.APPLE, 4));
		assertEquals("[Steve] Your system reached the maximum storage of 2  slots!\n", said());
		assertEquals(new ItemStack(Material.APPLE, 4), ((Hopper) world.getBlockAt(0, 65, 0).getState()).getInventory().getItem(0));
		assertEquals(2, items(1).size());
	}

	@Test
	void searchMatchesMaterialOrDisplayNameIgnoringCase() throws Exception {
		start();
		place(0);
		store(0, new ItemStack(Material.DIAMOND, 12));
		store(0, new ItemStack(Material.STONE, 5));
		store(0, new ItemStack(Material.DIAMOND_SWORD, 1));
		store(0, stack(Material.PAPER, 2, ChatColor.translateAlternateColorCodes('&', "&bSecret Note")));
		Inventory results = search(steve, 0, "dia");
		assertEquals("Search for an Item:", ChatColor.stripColor(steve.getOpenInventory().getTitle()));
		assertEquals(54, results.getSize());
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 12), new ItemStack(Material.DIAMOND_SWORD, 1)), shown(results));
		assertEquals(Arrays.asList(stack(Material.PAPER, 2, ChatColor.translateAlternateColorCodes('&', "&bSecret Note"))), shown(search(steve, 0, "SECRET")));
		assertTrue(shown(search(steve, 0, "paper")).isEmpty());
		assertEquals(4, shown(search(steve, 0, "all")).size());
		assertEquals(4, shown(search(steve, 0, null)).size());
	}

	@Test
	void moreThan54MatchesAreCutShort() throws Exception {
		start();
		place(0);
		for(int i = 1; i <= 55; i++) {
			store(0, stack(Material.PAPER, 1, "Note " + i));
		}
		said();
		assertEquals(54, shown(search(steve, 0, "note")).size());
		assertEquals("[Steve] Please search more detailed!\n", said());
	}

	@Test
	void takingAResultHandsOutThatStackAndRebuildsTheResults() throws Exception {
		start();
		place(0);
		store(0, new ItemStack(Material.DIAMOND, 64));
		store(0, new ItemStack(Material.DIAMOND, 6));
		Inventory results = search(steve, 0, "diamond");
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 64), new ItemStack(Material.DIAMOND, 6)), shown(results));
		clickSlot(steve, 1, InventoryAction.PICKUP_ALL);
		assertEquals(new ItemStack(Material.DIAMOND, 6), steve.getInventory().getItem(0));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 64)), items(1));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 64)), shown(steve.getOpenInventory().getTopInventory()));
		// Raw slot 54 lies in the player's inventory, so the system and the player's 6 diamonds
		// stay as they were.
		clickSlot(steve, 54, InventoryAction.PICKUP_ALL);
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 64)), items(1));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 6)), shown(steve.getInventory()));
	}

	@Test
	void aHopperAboveTheSorterFeedsItAndRefreshesOpenResults() throws Exception {
		start();
		place(0);
		store(0, new ItemStack(Material.DIAMOND, 12));
		store(0, new ItemStack(Material.STONE, 5));
		Player alex = server.join("Alex");
		search(alex, 0, "all");
		hopper(0, 65, new ItemStack(Material.DIAMOND, 1));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 13), new ItemStack(Material.STONE, 5)), items(1));
		assertNull(((Hopper) world.getBlockAt(0, 65, 0).getState()).getInventory().getItem(0));
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 13), new ItemStack(Material.STONE, 5)), shown(alex.getOpenInventory().getTopInventory()));
		// A hopper beside the chest at y 64, and one above it after hopper is turned off and the
		// config reloaded, both leave the system at 2 entries.
		hopper(1, 64, new ItemStack(Material.APPLE, 1));
		edit("hopper: true", "hopper: false");
		steve.performCommand("itso reload");
		hopper(0, 65, new ItemStack(Material.APPLE, 1));
		assertEquals(2, items(1).size());
	}

	@Test
	void sneakingLeftClickDestroysTheSorterAndDropsItsItems() throws Exception {
		write("dropsorter: true\n");
		start();
		place(0);
		store(0, new ItemStack(Material.DIAMOND, 12));
		said();
		assertTrue(click(steve, Action.LEFT_CLICK_BLOCK, 0, 64).isCancelled());
		assertEquals("[Steve] You have to sneak to destroy this! Make sure to save all your items!\n", said());
		assertEquals(Material.CHEST, world.getBlockAt(0, 64, 0).getType());
		// A sneaking left-click clears the block and removes the stand. It drops the 12 diamonds
		// and then a sorter, so every remaining entity is an Item; the system stays in the config
		// with enabled false and its placer kept.
		steve.setSneaking(true);
		click(steve, Action.LEFT_CLICK_BLOCK, 0, 64);
		assertTrue(said().startsWith("[Steve] ItemSorter destroyed! It will never be useable again!"));
		assertEquals(Material.AIR, world.getBlockAt(0, 64, 0).getType());
		assertNull(stand());
		List<ItemStack> dropped = new ArrayList<ItemStack>();
		for(Entity entity : world.getEntities()) {
			dropped.add(((Item) entity).getItemStack());
		}
		assertEquals(Arrays.asList(new ItemStack(Material.DIAMOND, 12), sorter(1)), dropped);
		FileConfiguration saved = saved();
		assertFalse(saved.getBoolean("systems.1.enabled"));
		assertEquals(steve.getUniqueId().toString(), saved.getString("systems.1.placer"));
	}

	@Test
	void aDisabledSystemNeitherOpensNorStores() throws Exception {
		start();
		place(0);
		steve.setSneaking(true);
		click(steve, Action.LEFT_CLICK_BLOCK, 0, 64);
		world.getBlockAt(0, 64, 0).setType(Material.CHEST);
		store(0, new ItemStack(Material.DIAMOND, 3));
		assertEquals(new ItemStack(Material.DIAMOND, 3), steve.getItemInHand());
		assertNull(items(1));
		steve.setItemInHand(null);
		click(steve, Action.RIGHT_CLICK_BLOCK, 0, 64);
		assertNull(steve.getOpenInventory());
	}

	@Test
	void recipeModeSavesTheGridAndAMatchingGridCraftsASorter() throws Exception {
		start();
		steve.performCommand("itso recipe");
		assertEquals("[Steve] Crafting is disabled! Set the config value 'crafting:' to 'true' to enable it!\n", said());
		edit("crafting: false", "crafting: true");
		steve.performCommand("itso reload");
		steve.performCommand("itso recipe");
		assertTrue(said().contains("[Steve] Enabled Recipe mode for you!"));
		// While recipe mode is on, each placed workbench slot is saved under its spelled-out key,
		// and empty slots stay unset; running the command again saves the grid and ends the mode.
		steve.openInventory(server.createInventory(steve, InventoryType.WORKBENCH));
		put(steve, 1, new ItemStack(Material.DIAMOND, 2));
		put(steve, 5, new ItemStack(Material.STICK, 1));
		assertEquals(new ItemStack(Material.DIAMOND, 2), saved().getItemStack("recipe.one"));
		assertEquals(new ItemStack(Material.STICK, 1), saved().getItemStack("recipe.five"));
		assertFalse(saved().isSet("recipe.two"));
		steve.performCommand("itso recipe");
		assertTrue(said().endsWith("[Steve] Saved this Inventory as recipe!\n[Steve] Disabled Recipe Mode for you!\n"));
		Player alex = server.join("Alex");
		alex.openInventory(server.createInventory(alex, InventoryType.WORKBENCH));
		// The recipe needs 2 diamonds in slot 1 and a stick in slot 5. Three diamonds alone craft
		// nothing; adding the stick puts a sorter in Alex's hand, leaves 3 − 2 = 1 diamond and
		// uses up the stick.
		put(alex, 1, new ItemStack(Material.DIAMOND, 3));
		assertEquals(Material.AIR, alex.getItemInHand().getType());
		put(alex, 5, new ItemStack(Material.STICK, 1));
		assertEquals(sorter(1), alex.getItemInHand());
		Inventory grid = alex.getOpenInventory().getTopInventory();
		assertEquals(new ItemStack(Material.DIAMOND, 1), grid.getItem(1));
		assertNull(grid.getItem(5));
		// A second matching grid plus a stray stone still leaves exactly one sorter in hand, and
		// no exception text appears in the output.
		put(alex, 5, new ItemStack(Material.STICK, 1));
		put(alex, 2, new ItemStack(Material.STONE, 1));
		put(alex, 1, new ItemStack(Material.DIAMOND, 2));
		assertEquals(sorter(1), alex.getItemInHand());
		assertFalse(said().contains("Exception"));
	}

	/**
	 * The item is placed only if the PLACE_ALL click was not cancelled, and one tick runs before
	 * the caller checks the grid or the hand.
	 */
	private void put(Player player, int slot, ItemStack item) {
		InventoryView view = player.getOpenInventory();
		InventoryClickEvent event = new InventoryClickEvent(view, slot, InventoryAction.PLACE_ALL);
		server.getPluginManager().callEvent(event);
		if(!event.isCancelled()) {
			view.setItem(slot, item);
		}
		server.tick();
	}

	@Test
	void reloadSetsEverySorterToANewMaterialAndStandItem() throws Exception {
		start();
		place(0);
		place(2);
		edit("materialid: 54", "materialid: 146");
		edit("hoveritem: 288", "hoveritem: 280");
		steve.performCommand("itso reload");
		assertTrue(said().contains("[Steve] Config file reloaded! Debug status updated! Updated 2 systems to a new material!"));
		assertEquals(Material.TRAPPED_CHEST, world.getBlockAt(0, 64, 0).getType());
		assertEquals(Material.TRAPPED_CHEST, world.getBlockAt(2, 64, 0).getType());
		assertEquals(Material.STICK, stand().getItemInHand().getType());
		assertEquals(54, search(steve, 2, "all").getSize());
	}

	@Test
	void resetconfigRestoresEverySettingButKeepsTheSystems() throws Exception {
		start();
		place(0);
		edit("capacity: 216", "capacity: 5");
		steve.performCommand("itso reload");
		steve.performCommand("itso resetconfig");
		assertTrue(said().endsWith("[Steve] Refreshed config file! Your values are deleted!\n"));
		FileConfiguration saved = saved();
		assertEquals(216, saved.getInt("capacity"));
		assertEquals("&2Results", saved.getString("resulttitle"));
		assertTrue(saved.getBoolean("systems.1.enabled"));
	}

	@Test
	void withoutTheRightOrWithAnUnknownArgumentTheCommandIsNotFound() throws Exception {
		start();
		Player alex = server.join("Alex");
		alex.setOp(true);
		Player bob = server.join("Bob");
		bob.setPermission("itemsorter.admin", false);
		bob.setPermission("itemsorter.givesorter", false);
		for(String args : new String[] {"givesorter", "reload", "resetconfig", "recipe"}) {
			alex.performCommand("itso " + args);
			bob.performCommand("itso " + args);
		}
		server.dispatchCommand(server.getConsoleSender(), "itso givesorter");
		steve.performCommand("itso");
		steve.performCommand("itso fly");
		steve.performCommand("itso reload now");
		assertEquals(12, said().split("Command not found!", -1).length - 1);
		// Once opaccess is true and the config is reloaded, op status alone lets Alex run
		// givesorter.
		edit("opaccess: false", "opaccess: true");
		steve.performCommand("itso reload");
		alex.performCommand("itso givesorter");
		assertEquals(sorter(1), alex.getItemInHand());
	}
}
