/*
 * Runs a configured command for a player each time they start or stop sneaking, gated by
 * configured permissions, and lets senders change those commands through /cmdonsneak. The sneak
 * listener and the command handler share the plugin config: setonsneak and setnosneak write
 * command.onsneak and command.nosneak, which the listener reads fresh on every toggle, so changes
 * apply without a reload. When the wonderhud flag is true, a fixed preset of commands and
 * permissions overwrites the config at enable and on each reload.
 */
package me.jack.main.commandonsneak;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	/**
	 * Read once when the plugin object is built; the reload subcommand reuses this value, so
	 * changing the flag takes a restart.
	 */
	boolean wonderhud = getConfig().getBoolean("wonderhud");
	
	public void onEnable(){
		System.out.println("CommandOnSneak is activated!");
		getServer().getPluginManager().registerEvents(this, this);
		// Writes the bundled config only if none exists yet, so the preset below is applied and
		// saved on top of an existing file.
		saveDefaultConfig();
		if(wonderhud){
			getConfig().set("command.onsneak", "wh show");
			getConfig().set("command.nosneak", "wh hide");
			getConfig().set("permissions.onsneak", "wh.visibility");
			getConfig().set("permissions.nosneak", "wh.visibility");
			getConfig().set("permissions.setonsneak", "wh.*");
			getConfig().set("permissions.setnosneak", "wh.*");
			getConfig().set("permissions.reload", "wh.*");
			saveConfig();
		}
	}
	
	public void onDisable(){
		System.out.println("CommandOnSneak is deactivated!");
	}
	
	@EventHandler
	public void sneakon(PlayerToggleSneakEvent e){
		boolean sneakstate = e.isSneaking();
		String onsneak = getConfig().getString("command.onsneak");
		String nosneak = getConfig().getString("command.nosneak");
		Player p = e.getPlayer();
		// True means the player has just started sneaking; false means they have just stopped.
		if(sneakstate == true){
			String perm = getConfig().getString("permissions.onsneak");
			if(p.hasPermission(perm)){
				// The player runs the stored string as if typed, so the command is stored without
				// a leading slash, as in "wh show".
				p.performCommand(onsneak);
			}else{
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm.onsneak")));
			}
		}else{
			String perm = getConfig().getString("permissions.nosneak");
			if(p.hasPermission(perm)){
				p.performCommand(nosneak);
			}else{
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm.nosneak")));
			}
		}
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(label.equalsIgnoreCase("cmdonsneak") ||label.equalsIgnoreCase("commandonsneak")){
			// Same as having at least one argument; with none, the usage message at the end is
			// sent.
			if(args.length > 1 || args.length == 1){
				String sammeln="";
				String arg;
				// Joins every argument after the subcommand, each followed by a space, and skips
				// empty ones: "setonsneak wh show" gives "wh show ". The reload subcommand ignores
				// this string.
				for(int i = 1; i < args.length; i++){
					arg = args[i];
					if(arg != null && !arg.isEmpty()){
						sammeln = sammeln + args[i] + " ";
					}
				}
				if(args[0].equalsIgnoreCase("setonsneak")){
					String perm = getConfig().getString("permissions.setonsneak");
					if(sender.hasPermission(perm)){
						getConfig().set("command.onsneak", sammeln);
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.success.setonsneak").replace("<command>", sammeln)));
						saveConfig();
					}else{
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm.setonsneak")));
					}
				}else{
					if(args[0].equalsIgnoreCase("reload")){
						String perm = getConfig().getString("permissions.reload");
						if(sender.hasPermission(perm)){
							// The preset is saved first so that the reload below reads it back
							// from the file instead of dropping it.
							if(wonderhud){
								getConfig().set("command.onsneak", "wh show");
								getConfig().set("command.nosneak", "wh hide");
								getConfig().set("permissions.onsneak", "wh.visibility");
								getConfig().set("permissions.nosneak", "wh.visibility");
								getConfig().set("permissions.setonsneak", "wh.*");
								getConfig().set("permissions.setnosneak", "wh.*");
								getConfig().set("permissions.reload", "wh.*");
								saveConfig();
							}
							reloadConfig();
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.success.reload")));
						}else{
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm.reload")));
						}
					}else{
						if(args[0].equalsIgnoreCase("setnosneak")){
							String perm = getConfig().getString("permissions.setnosneak");
							if(sender.hasPermission(perm)){
								getConfig().set("command.nosneak", sammeln);
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.success.setnosneak").replace("<command>", sammeln)));
								saveConfig();
							}else{
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm.setnosneak")));
							}
						}else{
							sender.sendMessage(ChatColor.DARK_RED + "Command not known! Use /cmdonsneak <setonsneak/setnosneak>");
						}
					}
				}
			}else{
				sender.sendMessage(ChatColor.DARK_RED + "Command not known! Use /cmdonsneak <setonsneak/setnosneak>");
			}
		}
		// Returning true in every case stops the server from also printing the usage text from the
		// plugin description.
		return true;
	}
}
