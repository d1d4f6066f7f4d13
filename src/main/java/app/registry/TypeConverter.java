/*
 * Immutable record of a source Class, a target Class and the converter object linked to that pair;
 * it only holds the three values.
 */
package app.registry;

import f1.n_2;

public final class TypeConverter {
    public final Class sourceType;
    public final Class targetType;
    public final n_2 converter;

    public TypeConverter(Class sourceType, Class targetType, n_2 converter) {
        this.sourceType = sourceType;
        this.targetType = targetType;
        this.converter = converter;
    }
}
