package listeners;

import android.view.View;

import app.categories.search.CategoryAdapter;

/** Click on a filter option row; kind 1 (the one the app uses) hands the bound position to the adapter's callback. */
public final class PositionClickListener implements View.OnClickListener {
    public final CategoryAdapter adapter;
    public final int position;
    public final int kind;

    public PositionClickListener(CategoryAdapter adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        adapter.clickListener.invoke(Integer.valueOf(position));
    }
}
