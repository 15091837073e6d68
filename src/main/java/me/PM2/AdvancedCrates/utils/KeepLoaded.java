package me.PM2.AdvancedCrates.utils;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkUnloadEvent;

public class KeepLoaded implements Listener {
    private final Chunk chunk;

    public KeepLoaded(final Chunk chunk) {
        this.chunk = chunk;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onChunkUnload(ChunkUnloadEvent e) {
        // Only the chunk given at construction is kept loaded.
        if (!e.getChunk().equals(chunk)) return;
        // Old versions cancel the unload through reflection, because setCancelled is not available
        // to call directly on this API. Newer ones can't cancel it and force-load the chunk instead.
        if (Utils.isVersionOld()) {
            try {
                ChunkUnloadEvent.class.getMethod("setCancelled", boolean.class).invoke(e, true);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        } else e.getChunk().setForceLoaded(true);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
