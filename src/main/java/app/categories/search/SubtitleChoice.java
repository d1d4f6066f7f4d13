/*
 * Immutable pair of a subtitle code and its display label, with equality, hashing and a text form
 * over both fields.
 */
package app.categories.search;

import kotlin.jvm.internal.Intrinsics;

public final class SubtitleChoice {
    public final String code;
    public final String label;

    public SubtitleChoice(String code, String label) {
        // A null code or label is rejected with NullPointerException at construction.
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(label, "label");
        this.code = code;
        this.label = label;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the code hash plus the label hash, matching equals, which compares
        // both fields case-sensitively.
        return this.label.hashCode() + (this.code.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "SubtitleChoice(code=" + this.code + ", label=" + this.label + ")";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubtitleChoice)) {
            return false;
        }
        SubtitleChoice other = (SubtitleChoice) obj;
        if (!Intrinsics.areEqual(this.code, other.code)) {
            return false;
        }
        return Intrinsics.areEqual(this.label, other.label);
    }
}
