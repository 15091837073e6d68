/*
 * Caches reflective access to versioned net.minecraft.server and CraftBukkit classes, their fields
 * and methods, entity handles, and each player's connection and packet-send method. Lookups fill
 * static maps on first use and serve later calls from them. The constructor also preloads armor
 * stand and packet constructors and methods, but only on servers older than 1.17. clearLoaded
 * empties only the handle, class and field caches, leaving constructors, methods and per-player
 * entries in place.
 */
package me.PM2.AdvancedCrates.nbt;

import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import me.PM2.AdvancedCrates.utils.VersionUtils;

import org.bukkit.entity.Player;

/**
 * Caches reflective lookups of server classes, fields, methods and handles
 */
public class ReflectionUtilities {

    /**
     * Keyed by the wrapped object, such as a Bukkit player, and mapped to the server object its
     * getHandle returned.
     */
    private static final Map<Object, Object> cachedHandles = new HashMap<>();
    private static final HashMap<Class<?>, HashMap<String, Field>> cachedFields = new HashMap<>();
    private static final HashMap<String, Class<?>> cachedOBCClass = new HashMap<>();
    private static final HashMap<String, Class<?>> cachedNMSClass = new HashMap<>();
    /**
     * Filled only by the constructor, so getConstructor returns null until an instance has been
     * created, and always on 1.17 and later.
     */
    private static HashMap<String, Constructor<?>> cachedConstructors = new HashMap<>();
    private static HashMap<String, Method> cachedMethods = new HashMap<>();
    /**
     * Keyed by Player, and no method here removes entries, clearLoaded included.
     */
    private static HashMap<Player, Object> cachedPlayerConnection = new HashMap<>();
    private static HashMap<Player, Method> cachedSendPacket = new HashMap<>();

    public ReflectionUtilities() {
        try {
            // A NoSuchMethodException anywhere below ends the block silently, keeping only the
            // entries already added.
            if (!MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_17_R1)) {
                cachedConstructors.put("EntityArmorStandConstructor", getNMSClass("EntityArmorStand").getConstructor(getNMSClass("World"), double.class, double.class, double.class));
                cachedConstructors.put("Vector3fConsturctor", getNMSClass("Vector3f").getConstructor(float.class, float.class, float.class));
                cachedConstructors.put("PacketPlayOutSpawnEntityLivingConstructor", getNMSClass("PacketPlayOutSpawnEntityLiving").getConstructor(getNMSClass("EntityLiving")));
                cachedConstructors.put("PacketPlayOutEntityDestroyConstructor", getNMSClass("PacketPlayOutEntityDestroy").getConstructor(int[].class));
                cachedConstructors.put("PacketPlayOutEntityMetadataConstructor", getNMSClass("PacketPlayOutEntityMetadata").getConstructor(int.class, getNMSClass("DataWatcher"), boolean.class));
                cachedConstructors.put("PacketPlayOutEntityTeleportConstructor", getNMSClass("PacketPlayOutEntityTeleport").getConstructor(getNMSClass("Entity")));

                cachedMethods.put("setInvisible", getNMSClass("EntityArmorStand").getMethod("setInvisible", boolean.class));
                cachedMethods.put("setRightArmPose", getNMSClass("EntityArmorStand").getMethod("setRightArmPose", getNMSClass("Vector3f")));
                // Before 1.9, armor stands expose getEquipment(int) instead; it is stored under
                // the same key so callers use one name.
                if (MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_9_R1)) {
                    cachedMethods.put("getItemInMainHand", getNMSClass("EntityArmorStand").getMethod("getItemInMainHand"));
                } else {
                    cachedMethods.put("getItemInMainHand", getNMSClass("EntityArmorStand").getMethod("getEquipment", int.class));
                }
                cachedMethods.put("setCustomNameVisible", getNMSClass("EntityArmorStand").getMethod("setCustomNameVisible", boolean.class));
                cachedMethods.put("setLocation", getNMSClass("Entity").getMethod("setLocation", double.class, double.class, double.class, float.class, float.class));
                cachedMethods.put("setSmall", getNMSClass("EntityArmorStand").getMethod("setSmall", boolean.class));
                // Tries the String parameter first and falls back to the chat component form when
                // no String overload exists.
                try {
                    cachedMethods.put("setCustomName", getNMSClass("EntityArmorStand").getMethod("setCustomName", String.class));
                } catch (NoSuchMethodException exception) {
                    cachedMethods.put("setCustomName", getNMSClass("EntityArmorStand").getMethod("setCustomName", getNMSClass("IChatBaseComponent")));
                }
                cachedMethods.put("getId", getNMSClass("EntityArmorStand").getMethod("getId"));
                cachedMethods.put("getDataWatcher", getNMSClass("Entity").getMethod("getDataWatcher"));
            }
        } catch (NoSuchMethodException | SecurityException e) {
        }
    }

    public static Map<Object, Object> getCachedHandles() {
        return cachedHandles;
    }

    /**
     * getDeclaredField searches only the instance's own runtime class, not its superclasses;
     * lookup and access errors go to the caller.
     */
    public static void setValue(Object instance, String name, Object value) throws IllegalAccessException, NoSuchFieldException {
        Field field = instance.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(instance, value);
    }

    public static Object getValue(Object instance, String name) throws IllegalAccessException, NoSuchFieldException {
        Field field = instance.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }

    /**
     * Builds net.minecraft.server.<version>.<name> from the raw version; on failure the trace is
     * printed and null is returned. A stored null is not treated as a hit, so a failed name is
     * retried and logged again on every call.
     */
    public static Class<?> getNMSClass(String name) {
        Class<?> cached = cachedNMSClass.get(name);
        if (cached != null) return cached;

        String version = VersionUtils.getVersionRaw();

        String className = "net.minecraft.server." + version + "." + name;
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        cachedNMSClass.put(name, clazz);

        return clazz;
    }

    public static Class<?> getOBCClass(String name) {
        Class<?> cached = cachedOBCClass.get(name);
        if (cached != null) return cached;

        String version = VersionUtils.getVersionRaw();

        String className = "org.bukkit.craftbukkit." + version + "." + name;
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        cachedOBCClass.put(name, clazz);

        return clazz;
    }

    /**
     * Invokes getHandle declared on the instance's runtime class and caches the result by
     * instance; a failed lookup returns null and is tried again next time.
     */
    public static Object getHandle(Object instance) {
        Object handle = cachedHandles.get(instance);
        if (handle != null) return handle;

        try {
            handle = getMethod(instance.getClass(), "getHandle").invoke(instance);
            cachedHandles.put(instance, handle);
            return handle;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    public static Field getField(Class<?> clazz, String name) {
        // computeIfAbsent makes sure the per-class map exists, which the put below relies on.
        Field field = cachedFields.computeIfAbsent(clazz, k -> new HashMap<String, Field>()).get(name);
        if (field != null) return field;

        field = getFieldOriginal(clazz, name);// not cached yet, look it up by reflection
        // A null from a failed lookup is stored too, but the null check above treats it as a miss,
        // so it is looked up again.
        cachedFields.get(clazz).put(name, field);
        return field;
    }

    public static Field getFieldOriginal(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Uses getDeclaredMethod, so only methods declared on clazz itself are found, and makes them
     * accessible; a missing method prints its trace and returns null.
     */
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... classParameters) {
        try {
            Method method = clazz.getDeclaredMethod(methodName, classParameters);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException exception) {
            exception.printStackTrace();
        }

        return null;
    }

    public static Constructor<?> getConstructor(String name) {
        return cachedConstructors.get(name);
    }

    public static void clearLoaded() {
        cachedHandles.clear();
        cachedNMSClass.clear();
        cachedOBCClass.clear();
        cachedFields.clear();
    }

    /**
     * Returns null for any name the constructor did not store, which includes every name on 1.17
     * and later.
     */
    public static Method getCachedMethod(String name) {
        return cachedMethods.get(name);
    }

    /**
     * Reads the public playerConnection field from the player's server handle and caches it per
     * Player.
     */
    public static Object getPlayerConnection(Player player) {
        Object connection = cachedPlayerConnection.get(player);
        if (connection != null) return connection;

        try {
            connection = getHandle(player).getClass().getField("playerConnection").get(getHandle(player));
            cachedPlayerConnection.put(player, connection);
            return connection;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Finds sendPacket taking the server Packet class on the player's connection class and caches
     * the Method per Player; any failure, a null connection included, returns null.
     */
    public static Method getSendPacket(Player player) {
        Method method = cachedSendPacket.get(player);
        if (method != null) return method;

        try {
            method = getPlayerConnection(player).getClass().getMethod("sendPacket", getNMSClass("Packet"));
            cachedSendPacket.put(player, method);
            return method;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

}
