/*
 * Immutable key model with a shown label, the value it enters and its action, compared by all
 * three fields.
 */
package app.categories.search;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardKey {
    public final KeyAction action;
    public final String label;
    public final String value;

    public KeyboardKey(String label, String value) {
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(value, "value");
        this.label = label;
        this.value = value;
        // This constructor offers no way to set another action, so every key built through it is
        // INPUT.
        this.action = KeyAction.INPUT;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof KeyboardKey)) {
            return false;
        }
        KeyboardKey keyboardKey = (KeyboardKey) other;
        return Intrinsics.areEqual(this.label, keyboardKey.label) && Intrinsics.areEqual(this.value, keyboardKey.value) && this.action == keyboardKey.action;
    }

    public int hashCode() {
        // Combines the fields as (label * 31 + value) * 31 + action. This matches equals, which
        // compares the same three fields.
        return this.action.hashCode() + (this.label.hashCode() * 31 + this.value.hashCode()) * 31;
    }

    public String toString() {
        return "KeyboardKey(label=" + this.label + ", value=" + this.value + ", action=" + this.action + ")";
    }
}
