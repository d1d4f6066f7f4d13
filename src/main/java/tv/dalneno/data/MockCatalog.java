/*
 * Fixed in-memory sample catalog: six Drama entries and three HotCategory entries, built once as
 * static lists when the class loads. It involves no network or storage.
 */
package tv.dalneno.data;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class MockCatalog {
    /**
     * Singleton instance; the lists are static, so every access returns the same data.
     */
    public static final MockCatalog INSTANCE = new MockCatalog();
    /**
     * Ids run from 9001 to 9006, each entry has an empty list in two places, and only the first
     * two entries pass true for the boolean argument. Labels are built with id 0 and an empty
     * third string.
     */
    public static final List<Drama> dramas = CollectionsKt.listOf(new Drama[]{new Drama(9001, "The Billionaire's Secret Vow", "secret-vow", null, "A marriage of convenience turns into a dangerous, irresistible love.", CollectionsKt.emptyList(), 0L, 0L, 0L, true, 76, 12, null, new LabelRef(0, "Romance", ""), null, "2026-09-20", null, CollectionsKt.emptyList()), new Drama(9002, "Falling for My Rival", "falling-rival", null, "Two fierce rivals discover the one thing they cannot compete against: fate.", CollectionsKt.emptyList(), 0L, 0L, 0L, true, 64, 8, null, new LabelRef(0, "Romance", ""), null, "2026-09-19", null, CollectionsKt.emptyList()), new Drama(9003, "The Heiress Returns", "heiress-returns", null, "She came home for justice. She never expected to find love.", CollectionsKt.emptyList(), 0L, 0L, 0L, false, 82, 14, null, new LabelRef(0, "Drama", ""), null, "2026-09-18", null, CollectionsKt.emptyList()), new Drama(9004, "Married at Midnight", "married-midnight", null, "One impulsive night. One impossible secret. One unforgettable story.", CollectionsKt.emptyList(), 0L, 0L, 0L, false, 58, 10, null, new LabelRef(0, "Romance", ""), null, "2026-09-17", null, CollectionsKt.emptyList()), new Drama(9005, "Revenge in Red", "revenge-red", null, "Betrayed by everyone she trusted, she returns stronger than ever.", CollectionsKt.emptyList(), 0L, 0L, 0L, false, 70, 9, null, new LabelRef(0, "Revenge", ""), null, "2026-09-16", null, CollectionsKt.emptyList()), new Drama(9006, "My Boss, My Secret", "boss-secret", null, "The office has rules. Their hearts have other plans.", CollectionsKt.emptyList(), 0L, 0L, 0L, false, 66, 11, null, new LabelRef(0, "Romance", ""), null, "2026-09-15", null, CollectionsKt.emptyList())});
    /**
     * The counts 4, 1 and 1 match the number of dramas carrying each label above: four Romance,
     * one Drama and one Revenge. The categories use negative ids, -1 to -3.
     */
    public static final List<HotCategory> categories = CollectionsKt.listOf(new HotCategory[]{new HotCategory(-1, "Romance", 4), new HotCategory(-2, "Drama", 1), new HotCategory(-3, "Revenge", 1)});

    private MockCatalog() {
    }

    /**
     * Returns the shared static list itself, so every caller sees the same instance.
     */
    public final List<Drama> getDramas() {
        return dramas;
    }

    /**
     * Likewise returns the shared static category list, not a copy.
     */
    public final List<HotCategory> getCategories() {
        return categories;
    }
}
