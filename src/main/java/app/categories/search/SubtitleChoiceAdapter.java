package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ItemSubtitleChoiceBinding;

import java.util.List;

import tv.dalneno.R;

/**
 * Rows are choices.size(); on every bind the check mark and the activated state are both derived
 * from selectedCode.
 */
public final class SubtitleChoiceAdapter extends X0.L_2 {
    public List choices;
    public final b2.l_2 onSelect;
    public String selectedCode;

    public SubtitleChoiceAdapter(SubtitleSelectCallback onSelect) {
        this.onSelect = onSelect;
        this.choices = Q1.q_2.o;
        this.selectedCode = "";
    }

    @Override
    public int a() {
        return this.choices.size();
    }

    @Override
    public void c(X0.i0_2 viewHolder, int position) {
        ChoiceViewHolder holder = (ChoiceViewHolder) viewHolder;
        SubtitleChoice choice = (SubtitleChoice) this.choices.get(position);
        T1.h_2.r(choice, "choice");
        ItemSubtitleChoiceBinding itemBinding = holder.binding;
        ((TextView) itemBinding.labelView).setText(choice.label);
        ((TextView) itemBinding.detailView).setText("");
        TextView checkView = (TextView) itemBinding.checkView;
        SubtitleChoiceAdapter adapter = holder.adapter;
        String selected = adapter.selectedCode;
        String code = choice.code;
        checkView.setText(i2.m_2.z0(code, selected) ? "\u2713" : "");
        // Activated state repeats the check-mark test so row styling and the tick always agree.
        itemBinding.getRoot().setActivated(i2.m_2.z0(code, adapter.selectedCode));
        // A new listener is made on each bind so a click carries the choice now bound to this row.
        itemBinding.getRoot().setOnClickListener(new ActionClickListener(adapter, 4, choice));
    }

    @Override
    public X0.i0_2 e(RecyclerView recyclerView) {
        T1.h_2.r(recyclerView, "parent");
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_subtitle_choice, recyclerView, false);
        // Views are looked up in the order label, detail, check; the first one missing is named in
        // the thrown exception.
        int missingId;
        TextView textView = (TextView) V0.d_2.p(view, R.id.labelView);
        if (textView != null) {
            TextView textView2 = (TextView) V0.d_2.p(view, R.id.detailView);
            if (textView2 != null) {
                TextView textView3 = (TextView) V0.d_2.p(view, R.id.checkView);
                if (textView3 != null) {
                    return new ChoiceViewHolder(this, new ItemSubtitleChoiceBinding((LinearLayout) view, textView, textView2, textView3, 6));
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
