/*
 * Cache contract keyed by digests: replace, lookup, flush and trim on memory pressure, plus a
 * listener called for each removed resource.
 */
package app.cache;

import app.engine.Resource;

import app.image.codec.DigestUpdater;

public interface ResourceCache
{
    void setListener(EvictionListener listener);

    Resource<?> replace(DigestUpdater key, Resource<?> resource);

    Resource<?> lookup(DigestUpdater key);

    void flush();

    void onTrim(int level);

    public interface EvictionListener
    {
        void onEntryRemoved(Resource<?> resource);
    }
}
