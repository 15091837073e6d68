// Stand-in for the ItemsAdder plug-in's API entry class dev.lone.itemsadder.api.ItemsAdder (no
// Minecraft server here). The code only creates it when a plug-in named ItemsAdder is loaded and
// calls none of its members.
package dev.lone.itemsadder.api;

public class ItemsAdder {
}
