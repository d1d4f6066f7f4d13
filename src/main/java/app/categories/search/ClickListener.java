/*
 * One click listener type serving five screens, chosen by mode: mode 0 puts a drama title into the
 * activity's search query, 1 reports a chip position, 2 forwards a keyboard key, 3 navigates the
 * sidebar, and any other mode forwards a subtitle choice. owner and target are cast according to
 * mode, so a mode given with the wrong object types fails with ClassCastException on the first
 * click.
 */
package app.categories.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Drama;
import tv.dalneno.ui.CategoriesActivity;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object target;

    public ClickListener(Object owner, int mode, Object target) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                CategoriesActivity categoriesActivity = (CategoriesActivity) this.owner;
                Drama drama = (Drama) this.target;
                Intrinsics.checkNotNullParameter(categoriesActivity, "this$0");
                Intrinsics.checkNotNullParameter(drama, "$drama");
                StringBuilder query = categoriesActivity.queryBuilder;
                Intrinsics.checkNotNullParameter(query, "<this>");
                // The query is emptied before appending, so the title replaces the text; e.g.
                // "abc" followed by title "Moon" leaves "Moon". The hint is refreshed before the
                // search starts.
                query.setLength(0);
                query.append(drama.getTitle());
                categoriesActivity.updateQueryHint();
                categoriesActivity.runSearch();
                return;
            case 1:
                ViewHolder holder = (ChipViewHolder) this.owner;
                DramaListAdapter dramaListAdapter = (DramaListAdapter) this.target;
                int i = ChipViewHolder.NO_VALUE;
                Intrinsics.checkNotNullParameter(holder, "this$0");
                Intrinsics.checkNotNullParameter(dramaListAdapter, "this$1");
                // As in ChipFocusListener, the position comes from getAdapterPosition at click
                // time, not from the bind position.
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder has no current adapter position, and the click is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    dramaListAdapter.onItemClick.invoke(Integer.valueOf(position));
                    return;
                }
                return;
            case 2:
                KeyboardAdapter keyboardAdapter = (KeyboardAdapter) this.owner;
                KeyboardKey keyboardKey = (KeyboardKey) this.target;
                int i2 = KeyViewHolder.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(keyboardAdapter, "this$0");
                Intrinsics.checkNotNullParameter(keyboardKey, "$key");
                // The key object captured at creation is passed unchanged to the adapter's
                // clickListener.
                keyboardAdapter.clickListener.invoke(keyboardKey);
                return;
            case 3:
                SidebarController sidebarController = (SidebarController) this.owner;
                NavSection navSection = (NavSection) this.target;
                Intrinsics.checkNotNullParameter(sidebarController, "this$0");
                Intrinsics.checkNotNullParameter(navSection, "$item");
                // Same order as ItemKeyListener's D-pad right path: pending callbacks are cleared,
                // then navigateTo runs for the captured section.
                sidebarController.clearPendingCallbacks();
                sidebarController.navigateTo(navSection);
                return;
            default:
                SubtitleChoiceAdapter subtitleChoiceAdapter = (SubtitleChoiceAdapter) this.owner;
                SubtitleChoice subtitleChoice = (SubtitleChoice) this.target;
                int i3 = SubtitleChoiceHolder.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(subtitleChoiceAdapter, "this$0");
                Intrinsics.checkNotNullParameter(subtitleChoice, "$choice");
                // The captured choice goes straight to the adapter's onSelect callback, with no
                // position lookup.
                subtitleChoiceAdapter.onSelect.invoke(subtitleChoice);
                return;
        }
    }
}
