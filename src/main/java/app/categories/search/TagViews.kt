/*
 * Builds the small text labels of a drama's tag row and holds shared interpolators plus the
 * focus-scale hookup. addTags clears the row, adds at most one accented rank or label view, then
 * up to three plain tag views, each made by createTagView.
 */
package app.categories.search

import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import tv.dalneno.R
import tv.dalneno.data.Drama

/** Tag row views, shared interpolators and focus scaling. */
object TagViews {

    @JvmField
    val emphasizedInterpolator = PathInterpolator(0.2f, 0f, 0f, 1f)
    @JvmField
    val decelerateInterpolator = PathInterpolator(0.22f, 1f, 0.36f, 1f)
    @JvmField
    val standardInterpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

    fun createTagView(row: LinearLayout, text: String, accent: Boolean): TextView {
        // Sizes are given in dp and scaled by density: at density 2 the vertical padding is 4 px
        // and the end margin 20 px.
        val density = row.resources.displayMetrics.density
        return TextView(row.context).apply {
            this.text = text
            background = null
            setTextColor(context.getColor(if (accent) R.color.red else R.color.latte_subtext0))
            textSize = 11f
            typeface = ResourcesCompat.getFont(context, R.font.montserrat_800)
            includeFontPadding = false
            letterSpacing = 0.01f
            (2 * density).toInt().let { setPadding(0, it, 0, it) }
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply { marginEnd = (10 * density).toInt() }
        }
    }

    fun addTags(
        row: LinearLayout,
        drama: Drama,
        rank: Int? = null,
        maxRank: Int = 10,
        excludeTag: String? = null,
        label: String? = null,
    ) {
        row.removeAllViews()
        // A rank above maxRank is hidden: rank 11 with the default 10 shows no rank and falls
        // through to the label.
        val shownRank = rank?.takeIf { it <= maxRank }
        when {
            shownRank != null -> row.addView(createTagView(row, row.context.getString(R.string.tag_episode_count, shownRank), true))
            !label.isNullOrBlank() -> row.addView(createTagView(row, label, true))
        }
        // Blank tags and the excluded tag (case-insensitive) are removed before taking three, so
        // up to three remain visible when more exist.
        drama.tags.filter { it.isNotBlank() && !it.equals(excludeTag, ignoreCase = true) }
            .take(3)
            .forEach { tag ->
                val tagText = tag.replaceFirstChar { it.uppercase() }
                row.addView(createTagView(row, "\u2022  $tagText", false))
            }
        // The row is hidden when neither a rank, a label nor any tag was added.
        row.visibility = if (row.childCount == 0) View.GONE else View.VISIBLE
    }

    @JvmStatic
    @JvmOverloads
    fun setFocusScale(target: View, scale: Float = 1.20f) {
        // This replaces any focus listener already set on the view.
        target.onFocusChangeListener = FocusScaleListener(scale, null)
    }
}
