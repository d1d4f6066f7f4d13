/*
 * Holds one object that serves as a bounded queue for enqueue and as the source of the loader that
 * build creates. The no-argument constructor makes an empty ArrayDeque; the other stores the given
 * object, which must be a Queue or a LoaderSource for the method used.
 */
package flv;

import pool.PooledItem;

import java.util.ArrayDeque;
import java.util.Queue;

import loaders.FactoryRegistry;
import loaders.IndexedLoader;
import loaders.Loader;
import loaders.LoaderFactory;
import loaders.LoaderSource;

public abstract class TagPayloadReader implements LoaderFactory {
    public final Object queue;

    public TagPayloadReader() {
        queue = new ArrayDeque<>(MAX_CACHED_SAMPLES);
    }

    public TagPayloadReader(Object output) {
        this.queue = output;
    }

    /**
     * Once 20 items are queued, further items are dropped.
     */
    public final void enqueue(PooledItem item) {
        Queue<PooledItem> queue = (Queue<PooledItem>) this.queue;
        if (queue.size() < MAX_CACHED_SAMPLES) {
            queue.offer(item);
        }

    }

    @Override
    public Loader build(FactoryRegistry registry) {
        return new IndexedLoader(2, (LoaderSource) queue);
    }

    private static final int MAX_CACHED_SAMPLES = 20;
}
