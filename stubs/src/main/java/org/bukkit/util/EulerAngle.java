// Stands in for the Bukkit API (not the real server): a pose as three angles in radians.
package org.bukkit.util;

public class EulerAngle {

	private final double x;
	private final double y;
	private final double z;

	public EulerAngle(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String toString() {
		return x + "/" + y + "/" + z;
	}
}
