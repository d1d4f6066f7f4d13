package tv.dalneno.data;

import com.bumptech.glide.c_2;

import java.util.List;

/**
 * Fixed sample data. The category counts match the dramas: four Romance, one Drama and one
 * Revenge.
 */
public final class MockCatalog {
    public static final MockCatalog INSTANCE = new MockCatalog();
    private static final List<Drama> dramas = c_2.R(new Drama[]{new Drama(9001, "The Billionaire's Secret Vow", "secret-vow", null, "A marriage of convenience turns into a dangerous, irresistible love.", null, 0L, 0L, 0L, true, 76, 12, null, new LabelRef(0, "Romance", null, 5, null), null, "2026-09-20", null, null, 217576, null), new Drama(9002, "Falling for My Rival", "falling-rival", null, "Two fierce rivals discover the one thing they cannot compete against: fate.", null, 0L, 0L, 0L, true, 64, 8, null, new LabelRef(0, "Romance", null, 5, null), null, "2026-09-19", null, null, 217576, null), new Drama(9003, "The Heiress Returns", "heiress-returns", null, "She came home for justice. She never expected to find love.", null, 0L, 0L, 0L, false, 82, 14, null, new LabelRef(0, "Drama", null, 5, null), null, "2026-09-18", null, null, 218088, null), new Drama(9004, "Married at Midnight", "married-midnight", null, "One impulsive night. One impossible secret. One unforgettable story.", null, 0L, 0L, 0L, false, 58, 10, null, new LabelRef(0, "Romance", null, 5, null), null, "2026-09-17", null, null, 218088, null), new Drama(9005, "Revenge in Red", "revenge-red", null, "Betrayed by everyone she trusted, she returns stronger than ever.", null, 0L, 0L, 0L, false, 70, 9, null, new LabelRef(0, "Revenge", null, 5, null), null, "2026-09-16", null, null, 218088, null), new Drama(9006, "My Boss, My Secret", "boss-secret", null, "The office has rules. Their hearts have other plans.", null, 0L, 0L, 0L, false, 66, 11, null, new LabelRef(0, "Romance", null, 5, null), null, "2026-09-15", null, null, 218088, null)});
    /**
     * Category ids are negative while drama ids start at 9001. Update these counts whenever the
     * drama list changes.
     */
    private static final List<HotCategory> categories = c_2.R(new HotCategory[]{new HotCategory(-1, "Romance", 4), new HotCategory(-2, "Drama", 1), new HotCategory(-3, "Revenge", 1)});

    private MockCatalog() {
    }

    public final List<Drama> getDramas() {
        return dramas;
    }

    public final List<HotCategory> getCategories() {
        return categories;
    }
}
