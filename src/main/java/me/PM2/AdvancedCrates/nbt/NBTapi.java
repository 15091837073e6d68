/*
 * Static helpers that read and write NBT tags on Bukkit item stacks, mostly through the bundled
 * NBT library's NBTItem wrapper and partly through direct reflection on server classes. The
 * writers take a "name value" string, pick a tag type from the shape of the value and return the
 * resulting stack; the readers turn tags back into "name value" strings. The shared blockedTags
 * list keeps display, enchantment, potion, flag and Bukkit data tags out of applyTo and the tag
 * listings, and booleanTags makes Unbreakable list as 1 or 0.
 */
package me.PM2.AdvancedCrates.nbt;

import de.tr7zw.advancedcrates.nbtapi.NBTItem;
import de.tr7zw.advancedcrates.nbtapi.utils.MinecraftVersion;
import de.tr7zw.advancedcrates.nbtapi.utils.nmsmappings.ReflectionMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import me.PM2.AdvancedCrates.utils.Utils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings({"rawTypes", "unchecked", "unused", "deprecation"})
public class NBTapi {

    // Reads the spawnerType string tag, going through get.
    public static String getEntity(ItemStack item) {
        return NBTapi.get("spawnerType", item);
    }

    // Writes through an NBTItem wrapper and returns the wrapper's stack, so callers should keep
    // the returned value.
    public static ItemStack addNBTTag(String name, String content, ItemStack item) {
        NBTItem nbti = new NBTItem(item);
        nbti.setString(name, content);
        return nbti.getItem();
    }

    // False for null or air, and a NullPointerException thrown inside NBTItem is also reported as
    // false rather than passed on.
    public static boolean contains(String name, ItemStack item) {
        if (item==null || item.getType().equals(Material.AIR)) {
            return false;
        }
        try {
            NBTItem nbti = new NBTItem(item);
            return nbti.hasKey(name);
        } catch(NullPointerException ignored) {return false;}
    }

    public static String get(String name, ItemStack item) {
        NBTItem nbti = new NBTItem(item);
        return nbti.getString(name);
    }

    // True only for a non-null, non-air stack whose NBT compound has at least one key.
    public static boolean hasNBT(ItemStack item) {
        if(item == null) return false;
        if(item.getType().equals(Material.AIR)) return false;
        if(new NBTItem(item).getKeys().size() == 0) return false;
        return true;
    }

    // Tag names, compared without regard to case, that applyTo refuses to set and that getNBTTags
    // always leaves out; getFrom leaves them out unless asked for a standalone listing.
    private static String[] blockedTags = new String[]{"display","Enchantments","ench","HideFlags","Potion","StoredEnchantments","PublicBukkitValues"};

    public static Class<?> getCraftItemStack() {
        try {
            return Class.forName("org.bukkit.craftbukkit." + MinecraftVersion.getVersionRaw() + ".inventory.CraftItemStack");
        } catch (Exception e) {
            return null;
        }
    }

    // asNMSCopy is static, so the class object passed as receiver is ignored; if the
    // CraftItemStack class cannot be found, the resulting NullPointerException is caught and null
    // is returned.
    public static Object getNMSItemStack(ItemStack item) {
        try {
            Method asNMSCopyMethod = getCraftItemStack().getMethod("asNMSCopy", ItemStack.class);
            return asNMSCopyMethod.invoke(getCraftItemStack(), item);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object getNewNBTTagCompound() {
        try {
            return Class.forName("net.minecraft.server." + MinecraftVersion.getVersionRaw() + ".NBTTagCompound").newInstance();
        }catch (Exception e) {
            return null;
        }
    }

    public static Object getNBTTagCompound(Object nmsItem) {
        try {
            Method getTagMethod = nmsItem.getClass().getMethod("getTag");
            return getTagMethod.invoke(nmsItem);
        }catch (Exception e) {
            return null;
        }
    }

    // Parses data as the tag name, a space, then the value, which may itself contain spaces; for
    // example "CustomModelData 5" sets integer 5, and "Owner some name" sets the string "some
    // name".
    public static ItemStack applyTo(ItemStack item, String data) {
        NBTItem nbti = new NBTItem(item);
        String nbt[] = data.split(" ");
        String name = null;
        String val = null;
        try {
            name = nbt[0];
            List<String> blocked = Arrays.asList(blockedTags);
            // A blocked name returns the original stack before any value parsing, so display,
            // enchantment and similar tags cannot be set here; applyToAnyTag has no such check.
            if(blocked.stream().anyMatch((tag) -> nbt[0].equalsIgnoreCase(tag))) return item;
            StringBuilder builder = new StringBuilder();
            for(int i=1; i < nbt.length; i++){
                builder.append(nbt[i]).append(" ");
            }
            // Drops the trailing space the loop added. With no value part the builder is empty, so
            // substring(0, -1) throws, the trace is printed and val stays null; the next block's
            // call on val then throws into its own catch and no tag is set.
            String value = builder.substring(0, builder.length()-1);
            // String.replace works on literal text, so only a value holding exactly this escaped,
            // index-0 texture prefix is rewritten into the plain list form.
            val = value.replace(",Properties:\\{textures:\\[0:\\{Value:", ",Properties:{textures:[{Value:");
        }catch(Exception ex) {ex.printStackTrace();}
        try {
            // Bracketed or braced values go in as objects; quoted values are unquoted and stored
            // as strings, except 1b, which becomes integer 1, so "Unbreakable '1b'" sets
            // Unbreakable to 1. Unquoted values try integer, then double, then fall back to
            // string.
            if(val.startsWith("[") && val.endsWith("]")) {
                nbti.setObject(name, val);
            }else if(val.startsWith("{") && val.endsWith("}")) {
                nbti.setObject(name, val);
            }else if((val.startsWith("'") && val.endsWith("'")) || (val.startsWith("\"") && val.endsWith("\""))) {
                String value = Utils.stripQuotes(val);
                if(value.equalsIgnoreCase("1b")) {
                    nbti.setInteger(name, 1);
                }else {
                    nbti.setString(name, value);
                }
            }else if (Utils.isInt(val)) {
                nbti.setInteger(name, Integer.parseInt(val));
            }else if(Utils.isDouble(val)){
                nbti.setDouble(name, Double.valueOf(val));
            }else  {
                nbti.setString(name, val);
            }
        }catch(Exception ex) {ex.printStackTrace();}
        try {
            return nbti.getItem();
        }catch(Exception ex) {ex.printStackTrace();}
        return null;
    }

    // Same parsing and type choice as applyTo, but with no blocked-tag check, and the integer test
    // goes through Utils.isInteger with radix 10.
    public static ItemStack applyToAnyTag(ItemStack item, String data) {
        NBTItem nbti = new NBTItem(item);
        String nbt[] = data.split(" ");
        String name = null;
        String val = null;
        try {
            name = nbt[0];
            StringBuilder builder = new StringBuilder();
            for(int i=1; i < nbt.length; i++){
                builder.append(nbt[i]).append(" ");
            }
            String value = builder.substring(0, builder.length()-1);
            val = value.replace(",Properties:\\{textures:\\[0:\\{Value:", ",Properties:{textures:[{Value:");
        }catch(Exception ex) {ex.printStackTrace();}
        try {
            if(val.startsWith("[") && val.endsWith("]")) {
                nbti.setObject(name, val);
            }else if(val.startsWith("{") && val.endsWith("}")) {
                nbti.setObject(name, val);
            }else if((val.startsWith("'") && val.endsWith("'")) || (val.startsWith("\"") && val.endsWith("\""))) {
                String value = Utils.stripQuotes(val);
                if(value.equalsIgnoreCase("1b")) {
                    nbti.setInteger(name, 1);
                }else {
                    nbti.setString(name, value);
                }
            }else if (Utils.isInteger(val, 10)) {
                nbti.setInteger(name, Integer.parseInt(val));
            }else if(Utils.isDouble(val)){
                nbti.setDouble(name, Double.valueOf(val));
            }else  {
                nbti.setString(name, val);
            }
        }catch(Exception ex) {ex.printStackTrace();}
        try {
            return nbti.getItem();
        }catch(Exception ex) {ex.printStackTrace();}
        return null;
    }

    // Lists the item's top-level tags as "name value" strings using the NBT library's reflection,
    // skipping blocked tags unless isItStandAlone is true. Any exception ends the loop silently
    // and returns the entries gathered so far; a null item gives an empty list.
    public static List<String> getFrom(ItemStack item, boolean isItStandAlone) {
        List<String> names = new ArrayList<>();
        if(item==null) return names;
        Object tag = new NBTItem(item).getCompound();
        try {
            for(String name : (Set<String>) ReflectionMethod.COMPOUND_GET_KEYS.run(tag)){
                boolean isBlocked = false;
                for(String nbtName : blockedTags) {
                    if(name.equalsIgnoreCase(nbtName)) {
                        isBlocked = true;
                        break;
                    }
                }
                if(!isBlocked || isItStandAlone) {
                    // Listed boolean tags are written as 1 or 0 instead of in the compound's own
                    // text form, for example "Unbreakable 1".
                    if(Arrays.asList(booleanTags).contains(name)) {
                        if((boolean)ReflectionMethod.COMPOUND_GET_BOOLEAN.run(tag, name)) {
                            names.add(name + " " + 1);
                        }else names.add(name + " " +0);
                    }else {
                        // Uses the tag value's toString, so the text format is whatever the
                        // server's NBT classes produce.
                        String value = ReflectionMethod.COMPOUND_GET.run(tag, name).toString();
                        names.add(name + " "+value);
                    }
                }
            }
        }catch(Exception ex) {}
        return names;
    }

    private static String[] booleanTags = new String[] {"Unbreakable"};
    // Same listing as getFrom, but through direct reflection on the server copy of the stack, with
    // blocked tags always skipped. A failure anywhere, including a null compound for an item
    // without tags, ends in the empty catch and returns what was collected.
    public static ArrayList<String> getNBTTags(ItemStack item) {
        ArrayList<String> names = new ArrayList<>();
        Object tag = getNBTTagCompound(getNMSItemStack(item));
        try {
            // From 1.13 the compound's key-set method is named getKeys; earlier servers expose it
            // as c.
            for(String name : (Set<String>) tag.getClass().getMethod(MinecraftVersion.isAtLeastVersion(MinecraftVersion.MC1_13_R1) ? "getKeys" : "c").invoke(tag)){
                boolean isBlocked = false;
                for(int i=0; i < blockedTags.length; i++) {
                    if(name.equalsIgnoreCase(blockedTags[i])) {
                        isBlocked = true;
                        break;
                    }
                }
                if(!isBlocked) {
                    if(Arrays.asList(booleanTags).contains(name)) {
                        if((boolean)tag.getClass().getMethod("getBoolean", String.class).invoke(tag, name)) {
                            names.add(name + " " + 1);
                        }else names.add(name + " " +0);
                    }else {
                        Object value = tag.getClass().getMethod("get",String.class).invoke(tag, name);
                        names.add(name + " "+value);
                    }
                }
            }
        }catch(Exception ignored) {}
        return names;
    }

}
