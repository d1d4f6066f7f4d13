/*
 * Shows a grid of dramas from either the favorites store or the watch history, switched by two
 * tabs, beside a sidebar rail. onCreate binds the views and wires the tab listeners; selectTab and
 * onResume both rebuild the list through refreshList, which hands focus back to the active tab
 * when nothing else relevant holds it. dispatchKeyEvent routes D-pad keys among the tabs, the grid
 * and the rail before the default handling.
 */
package tv.dalneno.ui;

import app.categories.search.DramaAdapter;
import app.categories.search.RowStyle;
import app.categories.search.ScreenAction;
import app.categories.search.WatchProgressStore;
import app.categories.search.WatchlistTabClickListener;
import app.categories.search.WatchlistTabFocusListener;
import app.categories.search.WatchlistItemDecoration;
import app.categories.search.WatchlistStore;
import app.categories.search.NavSection;
import app.categories.search.SidebarController;

import collections.ItemClickHandler;

import recycler.OrderComparator;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import backpress.BackPressCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bindings.WatchlistBinding;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class WatchlistActivity extends AppCompatActivity {
    public static final int TAB_FAVORITES = 0;
    public WatchlistBinding binding;
    public SidebarController rail;
    // 0 shows the favorites, 1 the watch history
    public int selectedTab;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws under the system bars and hides them; a swipe shows them for a while.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Each child view is looked up in turn, with missingId set before each lookup, so the
        // exception below names the first view that is absent.
        View view = getLayoutInflater().inflate(2131558435, null, false);
        // ID reported if a required child view is missing
        int missingId = 2131361901;
        TextView emptyText = (TextView) ViewBindings.findChildViewById(view, 2131361901);
        if (emptyText != null) {
            missingId = 2131362127;
            RecyclerView grid = (RecyclerView) ViewBindings.findChildViewById(view, 2131362127);
            if (grid != null) {
                missingId = 2131362128;
                TextView header = (TextView) ViewBindings.findChildViewById(view, 2131362128);
                if (header != null) {
                    missingId = 2131362175;
                    TextView historyTab = (TextView) ViewBindings.findChildViewById(view, 2131362175);
                    if (historyTab != null) {
                        missingId = 2131362177;
                        TextView favoritesTab = (TextView) ViewBindings.findChildViewById(view, 2131362177);
                        if (favoritesTab != null) {
                            binding = new WatchlistBinding((FrameLayout) view, emptyText, grid, header, historyTab, favoritesTab);
                            setContentView(binding.getRoot());
                            // The rail gets the launching intent here; the other methods use rail
                            // and binding without null checks, so onCreate must finish first.
                            SidebarController sidebar = rail = new SidebarController(this, NavSection.WATCHLIST, new ScreenAction(11, this));
                            sidebar.handleIntent(getIntent());
                            binding.grid.setLayoutManager(new GridLayoutManager(this, 6));
                            binding.grid.addItemDecoration(new WatchlistItemDecoration(this));
                            binding.favoritesTab.setOnClickListener(new WatchlistTabClickListener(this, TAB_FAVORITES));
                            binding.historyTab.setOnClickListener(new WatchlistTabClickListener(this, 1));
                            binding.favoritesTab.setOnFocusChangeListener(new WatchlistTabFocusListener(this, TAB_FAVORITES));
                            binding.historyTab.setOnFocusChangeListener(new WatchlistTabFocusListener(this, 1));
                            // Starts activated to match selectedTab's default of 0.
                            binding.favoritesTab.setActivated(true);
                            getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 8));
                            return;
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Collapses the rail if it lacks focus, then focuses the tab for the current selection.
     */
    public final void restoreFocus() {
        rail.collapseIfUnfocused();
        TextView tab;
        if (selectedTab == 1) {
            tab = binding.historyTab;
        } else {
            tab = binding.favoritesTab;
        }
        tab.requestFocus();
    }

    /**
     * Reloads the selected tab's data on each call with nothing cached, so store changes show on
     * the next refresh.
     */
    public final void refreshList() {
        List list;
        if (selectedTab == 1) {
            // History entries are sorted with OrderComparator(9) and turned into dramas in that
            // order.
            List history = CollectionsKt.sortedWith(WatchProgressStore.load(this).values(), new OrderComparator(9));
            int size = history.size();
            ArrayList dramas = new ArrayList<>(size);
            list = dramas;
            for (WatchProgress.Entry entry : (Iterable<WatchProgress.Entry>) history) {
                dramas.add(entry.toDrama());
            }
        } else {
            list = WatchlistStore.loadWatchlist(this);
        }
        ((TextView) binding.emptyText).setText(selectedTab == 1 ? 2131820694 : 2131820857);
        ((TextView) binding.emptyText).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        ((RecyclerView) binding.grid).setVisibility(!list.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView grid = (RecyclerView) binding.grid;
        DramaAdapter adapter;
        // An empty list shows the tab's empty text instead of the grid, and the grid gets a null
        // adapter so old items are cleared.
        if (list.isEmpty()) {
            adapter = null;
        } else {
            String placement = selectedTab == 1 ? "history" : "favorites";
            Map trackingParams = MapsKt.mapOf(new Pair("placement", placement));
            ItemClickHandler clickHandler = new ItemClickHandler(9, this);
            adapter = new DramaAdapter(list, RowStyle.PLAIN, trackingParams, null, clickHandler);
        }
        grid.setAdapter(adapter);
        // Focus moves to the active tab only when neither the rail nor a tab holds it, so a
        // refresh also pulls focus from the grid back to the tab.
        if (!rail.hasFocusOrPending()
                && !((TextView) binding.favoritesTab).hasFocus()
                && !((TextView) binding.historyTab).hasFocus()) {
            restoreFocus();
        }
    }

    /**
     * Reselecting the current tab does nothing and skips the reload; otherwise the activated
     * states change and the list is rebuilt.
     */
    public final void selectTab(int tab) {
        if (selectedTab == tab) {
            return;
        }
        selectedTab = tab;
        binding.favoritesTab.setActivated(tab == TAB_FAVORITES);
        ((TextView) binding.historyTab).setActivated(tab == 1);
        refreshList();
    }

    /**
     * Handles key-down events in three passes before the default dispatch; returning true consumes
     * the event.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // D-pad handling while one of the tabs has focus
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && !rail.hasFocusOrPending()
                && (((TextView) binding.favoritesTab).hasFocus() || ((TextView) binding.historyTab).hasFocus())) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down is consumed whenever a tab has focus; it reaches the first grid item
                    // only if the grid is shown and that item's view holder is laid out.
                    if (((RecyclerView) binding.grid).getVisibility() == View.VISIBLE) {
                        RecyclerView.ViewHolder holder = ((RecyclerView) binding.grid).findViewHolderForAdapterPosition(0);
                        if (holder != null) {
                            View itemView = holder.itemView;
                            if (itemView != null) {
                                itemView.requestFocus();
                            }
                        }
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left from the favorites tab falls through to the later passes.
                    if (((TextView) binding.historyTab).hasFocus()) {
                        ((TextView) binding.favoritesTab).requestFocus();
                        return true;
                    }
                    break;
                // Right always goes to historyTab, even when it already has focus.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ((TextView) binding.historyTab).requestFocus();
                    return true;
                default:
                    break;
            }
        }
        // Up and down go to the rail while it has focus; otherwise a move whose target lies in the
        // rail is consumed, keeping focus out of it.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            int direction = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP;
            if (rail.hasFocusOrPending()) {
                return rail.handleKeyNavigation(direction);
            }
            View currentFocus = getCurrentFocus();
            View next = currentFocus != null ? currentFocus.focusSearch(direction) : null;
            if (rail.isWithinRail(next)) {
                return true;
            }
        }
        // Left lets the rail decide whether to take focus from the current view.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (rail.handleBackFocus(getCurrentFocus())) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the new intent.
        setIntent(intent);
        rail.handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        rail.resetSiblingViews();
        // Rebuilds the list on every resume so store changes made while paused appear.
        refreshList();
    }
}
