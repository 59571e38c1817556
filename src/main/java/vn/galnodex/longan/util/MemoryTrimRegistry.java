package vn.galnodex.longan.util;

import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the image pipeline's trimmable caches so that MyApplication can trim them when the system
 * asks the app to free memory.
 */
public class MemoryTrimRegistry implements MemoryTrimmableRegistry {
    /**
     * Copy-on-write lets a trimmable register or unregister during a trim without a
     * ConcurrentModificationException; the set keeps each instance once.
     */
    private final Set<MemoryTrimmable> trimmables = new CopyOnWriteArraySet<>();

    @Override
    public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.add(trimmable);
    }

    @Override
    public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
        trimmables.remove(trimmable);
    }

    /**
     * Trims each registered trimmable once, with the same type.
     */
    public void trim(MemoryTrimType trimType) {
        for (MemoryTrimmable trimmable : trimmables) {
            trimmable.trim(trimType);
        }
    }
}
