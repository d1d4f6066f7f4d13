/*
 * Supplies the on-screen search keyboard, a fixed grid of letter and digit keys built once in the
 * constructor. Binding sets each key's label, accessibility text and focus scale. It also wires a
 * click listener that carries the key.
 */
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

public final class KeyboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Function1 clickListener;
    public final List keys;

    /**
     * Builds 36 keys in order. A to Z sit at positions 0 to 25 with lowercase values, so key "A"
     * enters "a". Digits 0 to 9 follow at positions 26 to 35 and enter themselves.
     */
    public KeyboardAdapter(ActivityCallbackAdapter clickListener) {
        this.clickListener = clickListener;
        List keys = new ArrayList();

        Iterator letters = new CharRange('A', 'Z').iterator();
        while (letters.hasNext()) {
            char letter = ((CharIterator) letters).nextChar();
            keys.add(new KeyboardKey(String.valueOf(letter), String.valueOf(Character.toLowerCase(letter))));
        }

        Iterator digits = new CharRange('0', '9').iterator();
        while (digits.hasNext()) {
            char digit = ((CharIterator) digits).nextChar();
            keys.add(new KeyboardKey(String.valueOf(digit), String.valueOf(digit)));
        }

        this.keys = keys;
        // Stable ids work here because the key list is fixed after construction, so the position
        // returned by getItemId always names the same key.
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return keys.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
        KeyboardKey key = (KeyboardKey) keys.get(position);
        Intrinsics.checkNotNullParameter(key, "key");

        TextItemBinding binding = keyViewHolder.binding;

        TextView root = binding.root;
        root.setText(key.label);

        String description;
        // Every key made in the constructor has action INPUT, so binding takes the ordinal 0
        // branch and the content description is the label itself. The other branches read string
        // resources.
        switch (key.action.ordinal()) {
            case 1:
                description = root.getContext().getString(2131820695);
                break;
            case 2:
                description = root.getContext().getString(2131820698);
                break;
            case 3:
                description = root.getContext().getString(2131820696);
                break;
            case 0:
                description = key.label;
                break;
            default:
                // Reached only by an ordinal outside the four KeyAction constants.
                throw new NoWhenBranchMatchedException();
        }
        root.setContentDescription(description);
        TagViews.setFocusScale(root, 1.07f);
        root.setOnClickListener(new ClickListener(keyViewHolder.adapter, 2, key));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated without attaching. The root must be a TextView because it is cast below.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558457, parent, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            TextView textView = (TextView) view;
            return new KeyViewHolder(this, new TextItemBinding(textView, 1));
        }
    }
}
