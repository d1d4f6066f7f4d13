/*
 * RecyclerView adapter that lists subtitle choices. The row whose code equals selectedCode,
 * ignoring case, gets a check mark and the activated state. Each row gets a click listener built
 * from the adapter, mode 4 and that row's choice. choices and selectedCode are public and replaced
 * from outside, and rows show a change only after they are rebound.
 */
package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import databinding.ItemSubtitleChoiceBinding;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tv.dalneno.R;

public final class SubtitleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list whose items are cast to SubtitleChoice on bind; any other element type throws
     * ClassCastException.
     */
    public List choices;
    public final Function1<Object, Unit> onSelect;
    public String selectedCode;

    public SubtitleChoiceAdapter(Function1<Object, Unit> onSelect) {
        this.onSelect = onSelect;
        this.choices = CollectionsKt.emptyList();
        this.selectedCode = "";
    }

    @Override
    public int getItemCount() {
        return this.choices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SubtitleChoiceHolder holder = (SubtitleChoiceHolder) viewHolder;
        SubtitleChoice choice = (SubtitleChoice) this.choices.get(position);
        Intrinsics.checkNotNullParameter(choice, "choice");
        ItemSubtitleChoiceBinding itemBinding = holder.binding;
        itemBinding.labelView.setText(choice.label);
        // Detail text is cleared on each bind, so a recycled row never keeps an earlier text.
        itemBinding.detailView.setText("");
        TextView checkView = itemBinding.checkView;
        SubtitleChoiceAdapter adapter = holder.adapter;
        String code = choice.code;
        // Case-insensitive match: a selectedCode of en checks a choice whose code is EN.
        checkView.setText(StringsKt.equals(code, adapter.selectedCode, true) ? "\u2713" : "");
        itemBinding.getRoot().setActivated(StringsKt.equals(code, adapter.selectedCode, true));
        // A fresh listener on each bind ties the click to this row's current choice, not to one a
        // recycled view showed earlier.
        itemBinding.getRoot().setOnClickListener(new ClickListener(adapter, 4, choice));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subtitle_choice, parent, false);
        int missingId;
        // Children are looked up in the order label, detail, check. The first one missing is named
        // in the NullPointerException, and the root must be a LinearLayout.
        TextView labelView = (TextView) ViewBindings.findChildViewById(view, R.id.labelView);
        if (labelView != null) {
            TextView detailView = (TextView) ViewBindings.findChildViewById(view, R.id.detailView);
            if (detailView != null) {
                TextView checkView = (TextView) ViewBindings.findChildViewById(view, R.id.checkView);
                if (checkView != null) {
                    return new SubtitleChoiceHolder(this, new ItemSubtitleChoiceBinding((LinearLayout) view, labelView, detailView, checkView));
                }
                missingId = R.id.checkView;
            } else {
                missingId = R.id.detailView;
            }
        } else {
            missingId = R.id.labelView;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }
}
