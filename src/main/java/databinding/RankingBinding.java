/*
 * Holds the rankings screen's fifteen views, a hero block and two list sections among them,
 * exactly as they are passed in. No lookup or null check happens here, and every field is final,
 * so the set never changes after construction.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** View binding of the rankings screen (layout activity_ranking); RankingActivity looks the views up. */
public final class RankingBinding {
    public final FrameLayout root;
    public final TextView countLabel;
    /**
     * Each list section pairs a container with its RecyclerView: completedSection with
     * completedList, and risingSection with risingList. The binding keeps no link between the two
     * halves of a pair.
     */
    public final RecyclerView completedList;
    public final LinearLayout completedSection;
    public final TextView rankLabel;
    public final ImageView coverImage;
    public final TextView description;
    public final TextView title;
    public final LinearLayout rankingContent;
    public final FrameLayout rankingHero;
    public final TextView updatedAt;
    public final TextView heading;
    public final TextView risingCount;
    public final RecyclerView risingList;
    public final LinearLayout risingSection;

    /**
     * Parameters follow the field order; seven of them are TextViews, so a swapped pair compiles
     * and binds the wrong view.
     */
    public RankingBinding(FrameLayout root, TextView countLabel, RecyclerView completedList,
            LinearLayout completedSection, TextView rankLabel, ImageView coverImage, TextView description,
            TextView title, LinearLayout rankingContent, FrameLayout rankingHero, TextView updatedAt,
            TextView heading, TextView risingCount, RecyclerView risingList, LinearLayout risingSection) {
        this.root = root;
        this.countLabel = countLabel;
        this.completedList = completedList;
        this.completedSection = completedSection;
        this.rankLabel = rankLabel;
        this.coverImage = coverImage;
        this.description = description;
        this.title = title;
        this.rankingContent = rankingContent;
        this.rankingHero = rankingHero;
        this.updatedAt = updatedAt;
        this.heading = heading;
        this.risingCount = risingCount;
        this.risingList = risingList;
        this.risingSection = risingSection;
    }
}
