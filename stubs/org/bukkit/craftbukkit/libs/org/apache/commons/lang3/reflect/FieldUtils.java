// Stand-in for the commons-lang3 FieldUtils that CraftBukkit bundles under org.bukkit.craftbukkit.libs
// (no Minecraft server here); hands on to commons-lang3's own FieldUtils.
package org.bukkit.craftbukkit.libs.org.apache.commons.lang3.reflect;

import java.lang.reflect.Field;

public class FieldUtils {

	public static Field getDeclaredField(Class<?> cls, String fieldName, boolean forceAccess) {
		return org.apache.commons.lang3.reflect.FieldUtils.getDeclaredField(cls, fieldName, forceAccess);
	}
}
