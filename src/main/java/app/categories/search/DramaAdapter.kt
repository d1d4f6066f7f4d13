/*
 * Shows dramas as cards in a RecyclerView, with a RowStyle that decides the card width, the rank
 * badge and the progress bar. onCreateViewHolder inflates the card and collects its required child
 * views into a DramaCardBinding. onBindViewHolder fills that binding from the drama at the
 * position and attaches a new ImpressionTracker, which is stopped again when the holder is rebound
 * or recycled. updateDramas appends only ids not already present, so the stable ids from getItemId
 * stay distinct among the appended items.
 */
package app.categories.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import databinding.DramaCardBinding
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.data.RankingItem
import tv.dalneno.data.Telemetry
import androidx.viewbinding.ViewBindings

class DramaAdapter(
    items: List<Drama>,
    val style: RowStyle = RowStyle.PLAIN,
    val attribution: Map<String, Any>,
    val rankings: Map<Int, RankingItem>? = null,
    @JvmField
    val onDramaClick: ((Drama) -> Unit)?,
) : RecyclerView.Adapter<DramaViewHolder>() {
    /**
     * Every binding callback reads this by index. updateDramas replaces it with a longer list
     * instead of changing it in place.
     */
    var dramas: List<Drama> = items
    /**
     * One value per adapter, shared by every impression this adapter creates.
     */
    val renderId = Telemetry.id()

    init {
        // Stable ids let RecyclerView match cards across changes by drama id, which is why
        // getItemId needs ids that are unique within the list.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long = dramas[position].id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DramaViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(2131558452, parent, false)
        // Every child view is required; the first one missing is reported by its resource name.
        var missingId = 2131361869
        val progressBar = ViewBindings.findChildViewById<View>(view, 2131361869) as ProgressBar?
        if (progressBar != null) {
            missingId = 2131361870
            val badgeView = ViewBindings.findChildViewById<View>(view, 2131361870) as TextView?
            if (badgeView != null) {
                missingId = 2131361871
                val titleView = ViewBindings.findChildViewById<View>(view, 2131361871) as TextView?
                if (titleView != null) {
                    missingId = 2131362018
                    val metaView = ViewBindings.findChildViewById<View>(view, 2131362018) as TextView?
                    if (metaView != null) {
                        missingId = 2131362089
                        val coverView = ViewBindings.findChildViewById<View>(view, 2131362089) as ImageView?
                        if (coverView != null) {
                            missingId = 2131362090
                            val coverShadeView = ViewBindings.findChildViewById<View>(view, 2131362090)
                            if (coverShadeView != null) {
                                val binding =
                                    DramaCardBinding(
                                        view as LinearLayout,
                                        progressBar,
                                        badgeView,
                                        titleView,
                                        metaView,
                                        coverView,
                                        coverShadeView,
                                    )
                                return DramaViewHolder(this, binding)
                            }
                        }
                    }
                }
            }
        }
        throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId),
        )
    }

    override fun onBindViewHolder(holder: DramaViewHolder, position: Int) {
        val drama = dramas[position]
        // Holders are reused, so the tracker from the previous item is stopped before a new one
        // replaces it.
        holder.impressionTracker?.stop()
        val binding = holder.binding
        val root = binding.root
        val context = root.context
        val owner = holder.owner

        val screen = Telemetry.screenOf(context)
        // The attribution map is added last, so on a duplicate key its value replaces the default.
        // For example, an attribution entry for "position" overrides the adapter position.
        holder.impressionTracker =
            ImpressionTracker(
                root,
                mapOf<String, Any?>("source_screen" to screen, "placement" to "card_${owner.style.name.lowercase()}", "drama_id" to drama.id, "position" to position, "render_id" to owner.renderId) +
                    owner.attribution,
            )

        val title = binding.title
        val meta = binding.meta
        val badge = binding.badge
        val progress = binding.progress
        val cover = binding.cover
        val style = owner.style

        // Search cards use a fixed 90dp width; the cover's container height is scaled to match.
        if (style == RowStyle.SEARCH) {
            val cardWidth = (90 * root.resources.displayMetrics.density).toInt()
            root.layoutParams = root.layoutParams.apply { width = cardWidth }
            val coverFrame = cover.parent as View
            val baseWidth = root.resources.getDimensionPixelSize(2131165281)
            val baseHeight = root.resources.getDimensionPixelSize(2131165276)
            // The height is scaled by the ratio of the base dimensions. Example: at density 2.0
            // the card is 180 px wide, and with base dimensions of 120 by 160 px the cover frame
            // becomes 160 * 180 / 120 = 240 px tall. Multiplying before dividing avoids losing
            // precision to integer division early.
            coverFrame.layoutParams =
                coverFrame.layoutParams.apply { height = baseHeight * cardWidth / baseWidth }
        }

        // Title
        title.text = drama.title

        // Meta line
        meta.text = drama.type?.name?.takeUnless { it.isBlank() }
            ?: drama.tags.firstOrNull()
            ?: drama.description
            ?: ""
        // A blank type name falls through to the first tag, then to the description. When none of
        // these gives text, the line is hidden instead of left empty.
        meta.visibility = if (meta.text.isNullOrBlank()) View.GONE else View.VISIBLE

        // Rank badge
        val rankings = owner.rankings
        val rank = rankings?.get(drama.id)
        badge.visibility = if (style == RowStyle.RANKED) View.VISIBLE else View.GONE
        if (style == RowStyle.RANKED) {
            // With a rankings map, the badge shows the drama's own rank or the not-ranked text.
            // Without a map it falls back to list order, so position 0 shows "#1".
            badge.text = if (rankings != null) {
                rank?.rank?.let { "#$it" } ?: context.getString(R.string.not_ranked)
            } else {
                "#${position + 1}"
            }
        }

        // Progress bar
        val progressPercentage = if (drama.totalEpisodes > 0) (drama.availableEpisodes * 100) / drama.totalEpisodes else 0
        // Example: 3 of 10 episodes gives 30, so the bar shows. 0 or 10 of 10 gives 0 or 100, so
        // the bar is hidden. A total of zero or less yields 0 without dividing and also hides the
        // bar.
        val showProgress = style == RowStyle.PROGRESS && progressPercentage in 1..99
        progress.visibility = if (showProgress) View.VISIBLE else View.GONE
        if (showProgress) progress.progress = progressPercentage

        // Cover
        Glide.with(cover).load(drama.coverUrl).centerCrop().into(cover)

        // Text focus animation — title always visible, meta only when focused
        title.animate().cancel()
        // Cancelling first keeps a fade still running from an earlier binding from overwriting
        // these alpha values.
        title.alpha = 1f
        meta.animate().cancel()
        // Meta starts visible only if the card already has focus, because the listener below
        // reacts only to later focus changes.
        meta.alpha = if (root.hasFocus()) 1f else 0f
        root.setOnFocusChangeListener(FocusScaleListener(if (style == RowStyle.SEARCH) 1.05f else 1.2f) { focused ->
            meta.alpha = if (focused) 1f else 0f
        })

        // Click
        root.setOnClickListener(DramaClickListener(holder, owner, drama, 0))

        root.contentDescription = drama.title
    }

    override fun getItemCount(): Int = dramas.size

    /**
     * Clearing the tracker here means a recycled holder carries no tracker into its next bind.
     */
    override fun onViewRecycled(holder: DramaViewHolder) {
        holder.impressionTracker?.stop()
        holder.impressionTracker = null
    }

    /**
     * Example: with ids 1 to 5 shown and newDramas holding ids 3, 9 and 9, a single drama with id
     * 9 is appended at position 5, and one insertion of one item is reported. If nothing new
     * remains, nothing is notified.
     */
    fun updateDramas(newDramas: List<Drama>) {
        val existingIds = dramas.map { it.id }.toSet()
        val dedupedNew = newDramas
            .distinctBy { it.id }
            .filter { it.id !in existingIds }
        val oldSize = dramas.size
        dramas = dramas + dedupedNew
        if (dedupedNew.isNotEmpty()) {
            notifyItemRangeInserted(oldSize, dedupedNew.size)
        }
    }
}
