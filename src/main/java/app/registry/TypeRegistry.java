/*
 * Keeps adapter entries in a map keyed by a type, metadata and annotation triple. Each write takes
 * a lock on the map itself, so concurrent registrations happen one at a time.
 */
package app.registry;

import h1.B_2;
import h1.m_2;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import q.e_2;

import y1.l_2;

public final class TypeRegistry {
    // Stored in place of a missing entry
    public static final B_2 EMPTY = new B_2(Object.class, Object.class, Object.class, Collections.singletonList(new m_2(Object.class, Object.class, Object.class, Collections.emptyList(), new r1.d_2(), null)), null);

    public final e_2 adapters = new e_2();
    public final AtomicReference pending = new AtomicReference<>();

    public final void register(Class type, Class metadata, Class annotation, B_2 adapter) {
        synchronized (this.adapters) {
            // A null adapter is swapped for the shared EMPTY entry, so a registered key never maps
            // to null.
            this.adapters.put(new l_2(type, metadata, annotation), adapter == null ? EMPTY : adapter);
        }
    }
}
