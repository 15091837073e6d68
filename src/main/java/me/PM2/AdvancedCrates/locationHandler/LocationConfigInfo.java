/*
 * Splits one locations.yml string into its named values on construction and keeps the original
 * string, so getPath can rebuild the location key used for lookups.
 */
package me.PM2.AdvancedCrates.locationHandler;

/**
 * One entry of locations.yml: "world=W,x=X,y=Y,z=Z,crate=C,direction=D".
 */
public class LocationConfigInfo {
	private final String fullPath;
	private String world;
	private String x;
	private String y;
	private String z;
	private String crateName;
	private String direction;

	public LocationConfigInfo(String fullPath) {
		this.fullPath = fullPath;
		// Unknown keys and parts without "=" are ignored.
		for (String part : fullPath.split(",")) {
			// The limit of 2 keeps any later '=' in the value, e.g. "crate=a=b" gives the crate
			// "a=b"; a key that never appears leaves its field null.
			String[] pair = part.split("=", 2);
			if (pair.length < 2) continue;
			switch (pair[0]) {
			case "world": world = pair[1]; break;
			case "x": x = pair[1]; break;
			case "y": y = pair[1]; break;
			case "z": z = pair[1]; break;
			case "crate": crateName = pair[1]; break;
			case "direction": direction = pair[1]; break;
			}
		}
	}

	public String getFullPath() { return fullPath; }

	/**
	 * "world=W,x=X,y=Y,z=Z" with the numbers as stored, e.g. "x=10.0".
	 */
	public String getPath() { return "world=" + world + ",x=" + x + ",y=" + y + ",z=" + z; }

	public String getCrateName() { return crateName; }

	public String getDirection() { return direction; }
}
