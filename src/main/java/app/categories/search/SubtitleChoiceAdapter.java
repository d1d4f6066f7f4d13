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

/**
 * Rows are choices.size(); on every bind the check mark and the activated state are both derived
 * from selectedCode.
 */
public final class SubtitleChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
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
        ((TextView) itemBinding.labelView).setText(choice.label);
        ((TextView) itemBinding.detailView).setText("");
        TextView checkView = (TextView) itemBinding.checkView;
        SubtitleChoiceAdapter adapter = holder.adapter;
        String selected = adapter.selectedCode;
        String code = choice.code;
        checkView.setText(StringsKt.equals(code, selected, true) ? "\u2713" : "");
        // Activated state repeats the check-mark test so row styling and the tick always agree.
        itemBinding.getRoot().setActivated(StringsKt.equals(code, adapter.selectedCode, true));
        // A new listener is made on each bind so a click carries the choice now bound to this row.
        itemBinding.getRoot().setOnClickListener(new ClickListener(adapter, 4, choice));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_subtitle_choice, recyclerView, false);
        // Views are looked up in the order label, detail, check; the first one missing is named in
        // the thrown exception.
        int missingId;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.labelView);
        if (textView != null) {
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.detailView);
            if (textView2 != null) {
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.checkView);
                if (textView3 != null) {
                    return new SubtitleChoiceHolder(this, new ItemSubtitleChoiceBinding((LinearLayout) view, textView, textView2, textView3));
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
