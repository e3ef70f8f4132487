package me.jack.main.itemsorter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class Anvil {

        /**
         * Opens an anvil for the player, then adds one paper to its first free slot. The item is
         * added after opening, into the inventory the player already sees.
         */
        public static void openAnvilInventory(Player player, JavaPlugin plugin) {
            Inventory inv = plugin.getServer().createInventory(player, InventoryType.ANVIL);
            player.openInventory(inv);


            ItemStack item = new ItemStack(Material.PAPER, 1);
            ItemMeta itemMeta = item.getItemMeta();
            // The paper's display name is read from the "papername" config key.
            itemMeta.setDisplayName(plugin.getConfig().getString("papername"));
            item.setItemMeta(itemMeta);
            inv.addItem(item);
        }

        /**
         * Opens the search anvil as openAnvilInventory does; the AnvilGUI_ subclasses that
         * openAnvilInv picks by server version all open it this way.
         */
        public void open(Player player, JavaPlugin plugin) {
            openAnvilInventory(player, plugin);
        }


    }
