// Stand-in for Item-NBT-API's ReflectionMethod (shaded as de.tr7zw.advancedcrates.nbtapi; no Minecraft
// server here): calls the named method of the stand-in NBT compound by reflection.
package de.tr7zw.advancedcrates.nbtapi.utils.nmsmappings;

import java.lang.reflect.Method;

import net.minecraft.nbt.NBTTagCompound;

public enum ReflectionMethod {

	COMPOUND_GET_KEYS("getKeys"),
	COMPOUND_GET_BOOLEAN("getBoolean", String.class),
	COMPOUND_GET("get", String.class);

	private final Method method;

	ReflectionMethod(String name, Class<?>... args) {
		try {
			method = NBTTagCompound.class.getMethod(name, args);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	public Object run(Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (Exception e) {
			throw new RuntimeException("Error while calling " + name(), e);
		}
	}
}
