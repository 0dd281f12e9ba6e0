/*
 * Memory-bounded LRU cache of resources, where each entry weighs the size the resource itself
 * reports, and each removal the base class signals through entryRemoved is passed on to the
 * listener if one is set. onTrim drops every entry at moderate pressure or higher and halves the
 * cache at background level.
 */
package app.cache;

import app.lru.BaseLruCache;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;

import app.engine.Resource;

import app.image.codec.DigestUpdater;

public class ResourceLruCache extends BaseLruCache<DigestUpdater, Resource<?>> implements ResourceCache
{
    private ResourceCache.EvictionListener listener;

    public ResourceLruCache(int size)
    {
        super(size);
    }

    @Override
    public void setListener(ResourceCache.EvictionListener listener)
    {
        this.listener = listener;
    }

    @SuppressLint({"InlinedApi"})
    @Override
    public void onTrim(int level)
    {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE)
        {
            flush();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND)
        {
            // The target is half of what size() reports; for example, 800 gives a target of 400,
            // and anything lower than background level changes nothing.
            trimToSize(size() / 2);
        }
    }

    @Override
    protected int sizeOf(Resource<?> item)
    {
        return item.getSize();
    }

    @Override
    protected void entryRemoved(DigestUpdater key, Resource<?> oldValue)
    {
        if (listener != null)
        {
            listener.onEntryRemoved(oldValue);
        }
    }
}
