/*
 * Immutable pair of a Class and a factory object, kept in public final fields.
 */
package app.registry;

public final class TypeBinding {
    public final Class type;
    public final f1.c_2 factory;

    public TypeBinding(Class type, f1.c_2 factory) {
        this.type = type;
        this.factory = factory;
    }
}
