/*
 * Binds ranking entries into rows that show rank, cover, title and a meta line, and each bind
 * gives the row a fresh ImpressionTracker. The tracker for a holder lives from one bind until the
 * next bind or until the row is recycled, and is stopped at either point. Impression params are
 * the fixed row keys followed by `tracking`. Kotlin's map `+` lets the right side win, so a
 * `tracking` entry such as "position" to 9 replaces the row's own position.
 */
package widgets

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.categories.search.ImpressionTracker
import app.categories.search.TagViews
import com.bumptech.glide.Glide
import tv.dalneno.R
import tv.dalneno.data.Drama
import tv.dalneno.data.RankingItem
import tv.dalneno.data.Telemetry

/**
 * Rows of one ranking board: rank, cover, title and genre. `tracking` (snapshot, strategy, board)
 * goes into each row's impression params; a click reports it and hands the drama to `onClick`.
 */
class RankingAdapter(
    private val items: List<RankingItem>,
    private val tracking: Map<String, Any>,
    private val onClick: (Drama) -> Unit,
) : RecyclerView.Adapter<RankingAdapter.Holder>() {
    /**
     * Taken once when the adapter is built, so every row this adapter binds reports the same
     * render_id.
     */
    private val renderId = Telemetry.id()

    /**
     * The four views are looked up once per inflated row. The tracker stays null until the first
     * bind and again after recycling.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.ranking_row_rank)
        val cover: ImageView = view.findViewById(R.id.ranking_row_cover)
        val title: TextView = view.findViewById(R.id.ranking_row_title)
        val meta: TextView = view.findViewById(R.id.ranking_row_meta)
        var impressionTracker: ImpressionTracker? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ranking_row, parent, false)
        TagViews.setFocusScale(view, 1.04f)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val drama = item.drama
        val context = holder.itemView.context
        // A holder can be bound again without onViewRecycled in between, so the tracker from the
        // previous bind is stopped before it is replaced.
        holder.impressionTracker?.stop()
        holder.impressionTracker = ImpressionTracker(
            holder.itemView as ViewGroup,
            mapOf("source_screen" to "ranking", "placement" to "ranking_row", "drama_id" to drama.id, "position" to position, "render_id" to renderId) + tracking,
        )
        // A missing rank shows the same fallback as the hero.
        holder.rank.text = item.rank?.let { context.getString(R.string.ranking_rank, it) } ?: context.getString(R.string.ranking_unranked)
        holder.title.text = drama.title
        // A non-blank type name wins, then the first tag, then an empty string. A type named " "
        // with tags ["Romance"] shows "Romance", and no type with no tags shows "".
        holder.meta.text = drama.type?.name?.takeUnless { it.isBlank() } ?: drama.tags.firstOrNull().orEmpty()
        Glide.with(holder.cover).load(drama.coverUrl).centerCrop().into(holder.cover)
        holder.itemView.contentDescription = drama.title
        // The listener is set again on every bind, so a reused row reports through its current
        // tracker and hands over the drama it now shows.
        holder.itemView.setOnClickListener {
            holder.impressionTracker?.reportClick()
            onClick(drama)
        }
    }

    /**
     * Stopping and dropping the tracker here keeps an off-screen row from holding a tracker for
     * its old drama.
     */
    override fun onViewRecycled(holder: Holder) {
        holder.impressionTracker?.stop()
        holder.impressionTracker = null
    }

    override fun getItemCount(): Int = items.size
}
