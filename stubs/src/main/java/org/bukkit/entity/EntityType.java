// Stands in for the Bukkit API (not the real server): the kinds of entity the stand-in has.
package org.bukkit.entity;

public enum EntityType {
	ARMOR_STAND, DROPPED_ITEM, PLAYER
}
