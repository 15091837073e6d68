// Stand-in for Mojang authlib's Property (no Minecraft server here): a named, optionally signed value
// such as a skin's "textures".
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {

	public Property(String name, String value) {
		this(name, value, null);
	}
}
