package app.categories.search;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;

import app.coroutine.Checks;
import builders.ListAssembler;
import collections.CharCursor;
import functions.Callback;
import layouts.TextItemBinding;
import outcome.UnmatchedBranchException;
import ranges.CharSpan;
import ranges.CharStepIterator;
import recycler.ItemAdapter;
import recycler.ItemHolder;

/**
 * On-screen keyboard. The loops add letters A–Z with the lower-case letter as the value, then
 * digits 0–9 with the digit as the value: 36 keys, all with action INPUT.
 */
public final class KeyboardAdapter extends ItemAdapter {
    public final Callback clickListener;
    public final ListAssembler keys;

    public KeyboardAdapter(ActivityCallbackAdapter clickListener) {
        this.clickListener = clickListener;
        ListAssembler list = new ListAssembler();

        Iterator it = new CharSpan('A', 'Z').iterator();
        while (((CharStepIterator) it).hasMore) {
            char letter = ((CharCursor) it).nextChar();
            list.add(new KeyboardKey(String.valueOf(letter), String.valueOf(Character.toLowerCase(letter))));
        }

        Iterator it2 = new CharSpan('0', '9').iterator();
        while (((CharStepIterator) it2).hasMore) {
            char digit = ((CharCursor) it2).nextChar();
            list.add(new KeyboardKey(String.valueOf(digit), String.valueOf(digit)));
        }

        this.keys = com.bumptech.glide.c_2.c(list);
        populateKeys();
    }

    @Override
    public final int itemCount() {
        return keys.count();
    }

    /**
     * Item ids are the positions themselves.
     */
    @Override
    public final long itemKey(int i) {
        return i;
    }

    @Override
    public final void bind(ItemHolder holder, int i) {
        KeyViewHolder keyViewHolder = (KeyViewHolder) holder;
        KeyboardKey key = (KeyboardKey) keys.get(i);
        Checks.checkParam(key, "key");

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
                throw new UnmatchedBranchException();
        }
        root.setContentDescription(label);
        TagViews.setFocusScale(root, 1.07f, 2);
        root.setOnClickListener(new ClickListener(keyViewHolder.adapter, 2, key));
    }

    @Override
    public final ItemHolder create(RecyclerView recyclerView) {
        Checks.checkParam(recyclerView, "parent");
        View view = LayoutInflater.from(recyclerView.getContext()).inflate(2131558457, recyclerView, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        } else {
            TextView textView = (TextView) view;
            return new KeyViewHolder(this, new TextItemBinding(textView, 1));
        }
    }
}
