/*
 * Immutable pair of a raw Class and a provider object, kept in public final fields.
 */
package app.registry;

import f1.o_2;

public final class TypeFactory {
    public final Class rawType;
    public final o_2 provider;

    public TypeFactory(Class rawType, o_2 provider) {
        this.rawType = rawType;
        this.provider = provider;
    }
}
