// Stands in for the Bukkit API (not the real server): finds listeners' @EventHandler methods and
// passes events to them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Object[]> handlers = new ArrayList<Object[]>();

	/** Registers the listener's @EventHandler methods, in the order of their names. */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		Method[] methods = listener.getClass().getMethods();
		Arrays.sort(methods, Comparator.comparing(Method::getName));
		for(Method method : methods) {
			if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.add(new Object[] {listener, method, plugin});
			}
		}
	}

	/** Calls each handler whose parameter takes the event; a handler's exception is printed and the rest go on. */
	public void callEvent(Event event) {
		for(Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if(method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				}
				catch(InvocationTargetException | IllegalAccessException e) {
					Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
					Bukkit.getServer().print("Could not pass event " + event.getEventName() + " to " + ((JavaPlugin) handler[2]).getName() + ": " + cause);
					cause.printStackTrace(Bukkit.getServer().getOut());
				}
			}
		}
	}
}
