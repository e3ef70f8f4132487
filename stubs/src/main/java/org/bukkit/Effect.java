// Stands in for the Bukkit API (not the real server): the effects the plugins play.
package org.bukkit;

public enum Effect {
	STEP_SOUND
}
