package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CharIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.CharRange;
import layouts.TextItemBinding;

/**
 * On-screen keyboard. The loops add letters A–Z with the lower-case letter as the value, then
 * digits 0–9 with the digit as the value: 36 keys, all with action INPUT.
 */
public final class KeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Function1 clickListener;
    public final List keys;

    public KeyboardAdapter(ActivityCallbackAdapter clickListener) {
        this.clickListener = clickListener;
        List list = new ArrayList();

        Iterator it = new CharRange('A', 'Z').iterator();
        while (it.hasNext()) {
            char letter = ((CharIterator) it).nextChar();
            list.add(new KeyboardKey(String.valueOf(letter), String.valueOf(Character.toLowerCase(letter))));
        }

        Iterator it2 = new CharRange('0', '9').iterator();
        while (it2.hasNext()) {
            char digit = ((CharIterator) it2).nextChar();
            list.add(new KeyboardKey(String.valueOf(digit), String.valueOf(digit)));
        }

        this.keys = list;
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return keys.size();
    }

    /**
     * Item ids are the positions themselves.
     */
    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
        KeyboardKey key = (KeyboardKey) keys.get(i);
        Intrinsics.checkNotNullParameter(key, "key");

        TextItemBinding binding = keyViewHolder.binding;
        int viewType = binding.variant;

        TextView root = binding.root;
        root.setText(key.label);

        String label;
        // The content description depends on the key action's ordinal. This relies on KeyAction's
        // order INPUT, BACKSPACE, SPACE, CLEAR. INPUT keys are announced by their label; the other
        // actions use string resources.
        switch (key.action.ordinal()) {
            case 1:
                label = root.getContext().getString(2131820695);
                break;
            case 2:
                label = root.getContext().getString(2131820698);
                break;
            case 3:
                label = root.getContext().getString(2131820696);
                break;
            case 0:
                label = key.label;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        root.setContentDescription(label);
        TagViews.setFocusScale(root, 1.07f);
        root.setOnClickListener(new ClickListener(keyViewHolder.adapter, 2, key));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        Intrinsics.checkNotNullParameter(recyclerView, "parent");
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(2131558457, recyclerView, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            TextView textView = (TextView) view;
            return new KeyViewHolder(this, new TextItemBinding(textView, 1));
        }
    }
}
