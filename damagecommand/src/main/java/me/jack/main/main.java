/*
 * A Bukkit plugin with two commands: one reloads the config, and one lowers an online player's
 * health by a whole-number amount. Player senders need a permission for each command. Other
 * senders, such as the console, may use the damage command without a permission check, and their
 * replies go to the server console. Every reply is read from a key under "messages" in the config,
 * with '&' colour codes translated and the <player> or <usage> placeholder filled in.
 */
package me.jack.main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {

   @Override
    public void onEnable() {

        System.out.println("DamageCommand is activated!");
        // Writes the bundled config.yml only if none exists yet, so the "messages" keys read below
        // come from that file or from the admin's edited copy.
        saveDefaultConfig();

    }

    @Override
    public void onDisable() {
         System.out.println("DamageCommand is deactivated!");
    }


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {


        if (label.equalsIgnoreCase("damagereload")) {
            if (sender.hasPermission("damage.reload")) {

                // Re-reads the file from disk, so the reload message below already uses any edited
                // text.
                reloadConfig();
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.reload")));

            } else {

                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm")));

            }
        }
                // This is a separate if, not an else branch, and a label can match only one of the
                // two names, so at most one command body runs per call.
                if (label.equalsIgnoreCase("damage")) {

                    // Only players reach the permission check; any other sender falls through to
                    // the else-if branch below with no permission check.
                    if (sender instanceof Player) {
                        if (sender.hasPermission("damage.damageall")) {

                            // Needs exactly the target name and the amount; one or three arguments
                            // both get the usage message.
                            if (args.length == 2) {

                                String Ziel = args[0];
                                // Returns null when no online player matches the name, which leads
                                // to the not-found message.
                                Player target = Bukkit.getPlayer(Ziel);
                                String Spieler = sender.getName();

                                if (target != null) {

                                   String minusLebenString  = args[1];

                                   double Lebenaktuell = target.getHealth();
                                   try {
                                       // Decimals such as "2.5" and non-numbers throw and end in
                                       // the catch block with the invalid message; negative
                                       // numbers parse, so "-3" raises health instead.
                                       int minuslebencheck = Integer.parseInt(minusLebenString);
                                       // Rejects an amount larger than current health: at 20
                                       // health, 25 is refused, while 5 leaves 15.
                                       if (!(minuslebencheck > Lebenaktuell)) {

                                           double Lebensollgemachtwerden = Lebenaktuell - minuslebencheck;
                                           // Because the amount is at most the current health, the
                                           // result is never negative, so the upper bound of 21
                                           // only matters for negative amounts: at 18 health, -2
                                           // gives 20 and is applied, while -4 gives 22 and is
                                           // rejected. The bound is fixed and does not follow the
                                           // player's own maximum health.
                                           if(Lebensollgemachtwerden > -1 && Lebensollgemachtwerden < 21) {

                                               target.setHealth(Lebensollgemachtwerden);
                                               target.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.target").replace("<player>", Spieler)));
                                               // Echoes the name exactly as typed in args[0], not
                                               // the matched player's name.
                                               sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.sender").replace("<player>", Ziel)));

                                           } else {

                                               sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.invalid")));

                                           }
                                       } else {

                                           sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.invalid")));

                                       }
                                   } catch (NumberFormatException ex) {

                                       sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.invalid")));

                                   }
                                } else {

                                   sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.playernotfound")));
                                   sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.usage").replace("<usage>", "/damage <player> <damage>")));

                                }
                            } else {

                                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.usage").replace("<usage>", "/damage <player> <damage>")));

                            }
                        } else {

                            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.noperm")));

                        }
                    } else if (args.length == 2) {

                        // Same checks and arithmetic as the player branch, but every reply is sent
                        // to the console sender rather than to the sender.
                        String Ziel = args[0];
                        Player target = Bukkit.getPlayer(Ziel);

                        if (target != null) {

                            String minusLebenString  = args[1];
                            double Lebenaktuell = target.getHealth();

                            try {

                                int minuslebencheck = Integer.parseInt(minusLebenString);

                                if (!(minuslebencheck > Lebenaktuell)) {

                                  double Lebensollgemachtwerden = Lebenaktuell - minuslebencheck;

                                  if(Lebensollgemachtwerden > -1 && Lebensollgemachtwerden < 21) {

                                      target.setHealth(Lebensollgemachtwerden);
                                      // The target sees the command sender's name, which for the
                                      // console is the console's own name.
                                      target.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.target").replace("<player>", sender.getName())));
                                      Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.sender").replace("<player>", Ziel)));

                                  } else {

                                      Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.invalid")));

                                  }
                                } else {

                                    Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.invalid")));

                                }
                            } catch (NumberFormatException ex) {

                                Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.invalid")));

                            }
                        } else {

                            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.playernotfound")));
                            Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.usage").replace("<usage>", "/damage <player> <damage>")));

                        }
                    } else {

                        // A non-player sender with the wrong argument count gets only the usage
                        // line, sent to the console.
                        String usage = "/damage <player> <damage>";

                        Bukkit.getConsoleSender().sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages.usage").replace("<usage>", usage)));

                    }
         }
        // Always true, so Bukkit never prints the plugin.yml usage text; the usage replies above
        // take its place.
        return true;
    }
}
