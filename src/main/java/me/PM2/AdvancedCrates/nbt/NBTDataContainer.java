/*
 * Finds which persistent data type a key holds in a container and reads the value with that type
 * as soon as the object is built. The type probes run in a fixed order and the first hit wins, so
 * dataType, valueClass and value all describe that one type.
 */
package me.PM2.AdvancedCrates.nbt;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Finds the persistent data type stored under a key and reads its value
 */
public class NBTDataContainer {

    NamespacedKey key;
    PersistentDataType dataType;
    Object value;
    /**
     * Runtime class of the value that was read, such as Integer for an INTEGER entry.
     */
    Class valueClass;
    PersistentDataContainer container;

    public NBTDataContainer(PersistentDataContainer container, NamespacedKey key) {
        this.key = key;
        this.container = container;
        this.value = null;
        this.dataType = null;

        // Runs the lookup right away, so value and valueClass are filled before the constructor
        // returns.
        findData();
    }

    /**
     * Public, so calling it again re-reads the key from the same container and overwrites
     * dataType, valueClass and value.
     */
    public void findData() {
        // The order of these probes decides which type is reported when more than one of them
        // returns true for the key.
        if (container.has(key, PersistentDataType.BYTE)) {
            dataType = PersistentDataType.BYTE;
        } else if (container.has(key, PersistentDataType.TAG_CONTAINER)) {
            dataType = PersistentDataType.TAG_CONTAINER;
        } else if (container.has(key, PersistentDataType.BYTE_ARRAY)) {
            dataType = PersistentDataType.BYTE_ARRAY;
        } else if (container.has(key, PersistentDataType.DOUBLE)) {
            dataType = PersistentDataType.DOUBLE;
        } else if (container.has(key, PersistentDataType.FLOAT)) {
            dataType = PersistentDataType.FLOAT;
        } else if (container.has(key, PersistentDataType.INTEGER)) {
            dataType = PersistentDataType.INTEGER;
        } else if (container.has(key, PersistentDataType.INTEGER_ARRAY)) {
            dataType = PersistentDataType.INTEGER_ARRAY;
        } else if (container.has(key, PersistentDataType.LONG)) {
            dataType = PersistentDataType.LONG;
        } else if (container.has(key, PersistentDataType.LONG_ARRAY)) {
            dataType = PersistentDataType.LONG_ARRAY;
        } else if (container.has(key, PersistentDataType.SHORT)) {
            dataType = PersistentDataType.SHORT;
        } else if (container.has(key, PersistentDataType.STRING)) {
            dataType = PersistentDataType.STRING;
        } else if (container.has(key, PersistentDataType.TAG_CONTAINER_ARRAY)) {
            dataType = PersistentDataType.TAG_CONTAINER_ARRAY;
        }
        this.valueClass = container.get(key, dataType).getClass();
        this.value = container.get(key, dataType);
    }

    public Object getValue() {
        return value;
    }

    public Object getValueClass() {
        return valueClass;
    }

}
