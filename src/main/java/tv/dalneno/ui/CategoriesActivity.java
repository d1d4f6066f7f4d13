/*
 * Runs one screen in two modes, a category browser or a search screen, picked by the
 * "open_keyboard" intent extra, which isSearchMode re-reads on every call. onCreate binds the
 * inflated views into CategoriesBinding and adapts the layout to the mode. It then installs
 * adapters for the category lists, the filter options and the on-screen keyboard, and starts
 * loadHotCategories. Data arrive through coroutine jobs launched in the lifecycle scope, and the
 * static helpers renderCategories and showStatus take the activity as a parameter to fill its
 * views. dispatchKeyEvent steers D-pad focus between the keyboard, hot list, recommendations,
 * result grid, filter panel and the sidebar rail. The query text, filter codes, page counters and
 * jobs are shared fields that these methods read and reset.
 */
package tv.dalneno.ui;

import databinding.CategoriesBinding;

import app.categories.search.ActivityCallbackAdapter;
import app.categories.search.CatalogueLoader;
import app.categories.search.CategoriesClickListener;
import app.categories.search.CategoriesFocusRunnable;
import app.categories.search.CategoryAdapter;
import app.categories.search.CategoryListener;
import app.categories.search.DramaListAdapter;
import app.categories.search.KeyboardAdapter;
import app.categories.search.NavSection;
import app.categories.search.ScreenAction;
import app.categories.search.SearchSubmitRoutine;
import app.categories.search.SidebarController;
import app.categories.search.SpacingDecoration;
import app.categories.search.TagViews;

import listeners.SearchListListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import bindings.PanelBinding;

import androidx.viewbinding.ViewBindings;

import runnables.KeyFocusRunnable;

import backpress.BackPressCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.dalneno.data.Drama;
import tv.dalneno.data.HotCategory;

/**
 * Every field is public and mutable, so coroutine routines and listeners that receive this
 * activity can read and write its state directly; the binding and adapters are set in onCreate and
 * must exist before renderCategories, showStatus or any key handling runs.
 */
public final class CategoriesActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG;
    /**
     * Holds the raw query text; updateQueryHint shows it as typed, and runSearch trims it before
     * comparing and submitting, so spaces around the text never change what is searched.
     */
    public final StringBuilder queryBuilder = new StringBuilder();
    /**
     * Starts empty; its size becomes the count shown for the leading "all" entry in
     * renderCategories, independent of the per-category counts.
     */
    public List<Drama> allDramas = CollectionsKt.emptyList();
    /**
     * Each category becomes entry k + 1 in the rendered lists, because index 0 is reserved for the
     * "all" entry.
     */
    public List<HotCategory> categories = CollectionsKt.emptyList();
    /**
     * Index into the combined label list, not into categories: 0 is "all" and 1 is the first
     * category. renderCategories applies it to both adapters.
     */
    public int selectedCategory = 0;
    /**
     * runSearch resets this to 1 before launching a new search job.
     */
    public int currentPage = 1;
    public boolean usingFallback = false;
    /**
     * Created lazily by the first renderCategories call and reused afterwards through updateItems.
     */
    public DramaListAdapter categoryListAdapter;
    public DramaListAdapter filterGridAdapter;
    /**
     * Assigned in onCreate before any key event can arrive; dispatchKeyEvent, the focus helpers,
     * onNewIntent and onResume dereference it without a null check.
     */
    public SidebarController railController;
    /**
     * Reset to 1 together with currentPage at the start of every runSearch call.
     */
    public int lastSearchPage = 1;
    public boolean dramasLoaded = false;
    /**
     * The three option adapters are built once in onCreate from fixed string lists and attached to
     * the filter panel slots fifth, second and fourth.
     */
    public CategoryAdapter statusAdapter;
    public CategoryAdapter formatAdapter;
    public CategoryAdapter sortAdapter;
    /**
     * Assigned once in onCreate right after every required view is found; all other methods read
     * views only through it.
     */
    public CategoriesBinding binding;
    /**
     * Filter codes follow the option index: 0 is the default. updateFilterSummary labels status
     * and format codes 1 and 2 and sort code 1; any other value adds nothing to the summary.
     */
    public int statusFilter = 0;
    public int formatFilter = 0;
    public int sortOrder = 0;
    public String searchId;

    /**
     * Reads the current intent on each call instead of caching, so after onNewIntent calls
     * setIntent the answer follows the new intent; a missing extra counts as false, which means
     * category mode.
     */
    public final boolean isSearchMode() {
        return getIntent().getBooleanExtra("open_keyboard", false);
    }

    /**
     * Set true only by showKeyboard and never cleared in this class; once true, the category-mode
     * up/down and left handling in dispatchKeyEvent is skipped.
     */
    public boolean keyboardShown = false;
    /**
     * Each job field keeps the latest launched coroutine so the next launch can cancel it first; a
     * null value means nothing was launched yet.
     */
    public Job loadJob;
    public Job searchJob;
    public Job nextPageJob;

    /**
     * Starts null, so the first runSearch in search mode always counts as a new query, even for an
     * empty one: areEqual(null, "") is false, and the headings and placeholders are reset.
     */
    public String lastQuery;
    public long searchStartedAt = 0;

    static {
        DEFAULT_FLAG = 0;
    }

    public CategoriesActivity() {
        new Handler(Looper.getMainLooper());
    }

    /**
     * Builds the parallel label and count lists: a leading "all" entry whose count is the total
     * number of dramas, then one entry per category, so category k sits at index k + 1. With 3
     * categories there are 4 entries and "all" sits at index 0. Both lists are shared by the list
     * and the grid adapter. Each adapter
     * is created once and only has its items replaced afterwards, and the same selected index is
     * applied to both.
     */
    public static final void renderCategories(CategoriesActivity activity) {
        // The leading "all" label comes from a string resource and sits at index 0 before all
        // category names.
        List allLabel = CollectionsKt.listOf(activity.getString(2131820678));
        ArrayList names = new ArrayList<>(activity.categories.size());
        for (HotCategory category : activity.categories) {
            names.add(category.getName());
        }
        // CollectionsKt.plus returns a new list with the "all" label first; wrapping it in an
        // ArrayList gives the adapters a separate list from the two input lists.
        ArrayList labels = new ArrayList<>(CollectionsKt.plus(allLabel, names));
        // The "all" count is the size of allDramas. With 40 loaded dramas it shows 40 whatever the
        // categories report through getAvailableDramaCount.
        List allCount = CollectionsKt.listOf(activity.allDramas.size());
        ArrayList dramaCounts = new ArrayList<>(activity.categories.size());
        for (HotCategory category : activity.categories) {
            dramaCounts.add(Integer.valueOf(category.getAvailableDramaCount()));
        }
        ArrayList counts = new ArrayList<>(CollectionsKt.plus(allCount, dramaCounts));
        DramaListAdapter listAdapter = activity.categoryListAdapter;
        // The first call creates the vertical list adapter with the flag true and a
        // CategoryListener with selector 0; every later call keeps that adapter and only swaps its
        // items.
        if (listAdapter == null) {
            DramaListAdapter created = new DramaListAdapter(labels, counts, true, new CategoryListener(activity, 0));
            activity.binding.categoryList.setAdapter(created);
            activity.categoryListAdapter = created;
        } else {
            listAdapter.updateItems(labels, counts);
        }
        DramaListAdapter gridAdapter = activity.filterGridAdapter;
        if (gridAdapter == null) {
            // The grid copy in the filter panel uses the flag false and selector 1, and is
            // attached to slot first of the filter panel, the four-column category grid.
            DramaListAdapter created = new DramaListAdapter(labels, counts, false, new CategoryListener(activity, 1));
            ((RecyclerView) activity.binding.filterPanel.first).setAdapter(created);
            activity.filterGridAdapter = created;
        } else {
            gridAdapter.updateItems(labels, counts);
        }
        // The fields are read again instead of the locals above, because either branch may just
        // have stored a new adapter; at this point both are non-null.
        DramaListAdapter selectedList = activity.categoryListAdapter;
        if (selectedList != null) {
            selectedList.setSelectedPosition(activity.selectedCategory);
        }
        DramaListAdapter selectedGrid = activity.filterGridAdapter;
        if (selectedGrid != null) {
            selectedGrid.setSelectedPosition(activity.selectedCategory);
        }
        // The filter button text is rebuilt after every render, so it matches the current filter
        // codes.
        activity.updateFilterSummary();
    }

    /**
     * Clearing the adapter empties the results before the message panel is shown.
     */
    public static final void showStatus(CategoriesActivity activity, int messageRes) {
        // Removing the adapter from the result grid hides old cards while the message is shown;
        // callers must set an adapter again to show results.
        activity.binding.dramas.setAdapter(null);
        activity.binding.statusMessage.setText(messageRes);
        activity.binding.statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Works in three stages: search-mode arrow steering, trapping focus in an open filter panel,
     * then category-mode rail handling. Returning true consumes the key, and any case that breaks
     * out or does not match falls through to the next stage and finally to the default dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are steered. Key-up and other keys go to the default dispatch below.
        if (isSearchMode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                // D-pad up/down: keep focus inside the panel that currently holds it
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // The rail gets first claim on up/down whenever it has focus or focus pending,
                    // and its answer alone decides whether the key is consumed.
                    if (railController.hasFocusOrPending()) {
                        return railController.handleKeyNavigation(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP);
                    }
                    int direction = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP;
                    ViewGroup container;
                    // The first pane found holding focus becomes the container: keyboard, then
                    // result grid, then hot list, then recommendations. If none holds focus,
                    // container stays null and up/down is not restricted here.
                    if (binding.keyboard.fifth.hasFocus()) {
                        container = (FrameLayout) binding.keyboard.fifth;
                    } else if (binding.dramas.hasFocus()) {
                        container = binding.dramas;
                    } else if (isSearchMode() && binding.searchHotList.hasFocus()) {
                        container = binding.searchHotList;
                    } else if (isSearchMode() && binding.searchRecommended.hasFocus()) {
                        container = binding.searchRecommended;
                    } else {
                        container = null;
                    }
                    View currentFocus = getCurrentFocus();
                    View focused;
                    if (currentFocus != null) {
                        // focusSearch reports where the framework would move focus in this
                        // direction, without moving it, so the code can decide before the default
                        // dispatch acts.
                        focused = currentFocus.focusSearch(direction);
                    } else {
                        focused = null;
                    }
                    // Up/down is consumed whenever the next focus would leave the pane or no
                    // target exists. For example, pressing down on the bottom keyboard row when
                    // the next view lies in the results grid does nothing, while moving between
                    // rows inside the keyboard passes through.
                    if (container != null && (focused == null || !isDescendantOf(focused, container))) {
                        return true;
                    }
                    break;
                }
                // D-pad left/right: move between keyboard, hot list, recommendations and results
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    int direction = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
                    View currentFocus = getCurrentFocus();
                    View focused;
                    if (currentFocus != null) {
                        focused = currentFocus.focusSearch(direction);
                    } else {
                        focused = null;
                    }
                    // These three flags say whether the framework's next focus stays inside each
                    // pane; a null next focus counts as leaving.
                    boolean staysInKeyboard = focused != null
                            && isDescendantOf(focused, (FrameLayout) binding.keyboard.fifth);
                    boolean staysInDramas = focused != null && isDescendantOf(focused, binding.dramas);
                    boolean staysInRecommended = focused != null
                            && isDescendantOf(focused, binding.searchRecommended);
                    // Left/right moves that stay inside the keyboard are left to the default
                    // dispatch.
                    if (binding.keyboard.fifth.hasFocus() && staysInKeyboard) {
                        break;
                    }
                    // Leaving the keyboard to the right goes to the hot list in search mode and to
                    // the drama grid otherwise; the key is consumed in both cases.
                    if (binding.keyboard.fifth.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (isSearchMode()) {
                            focusHotList();
                        } else {
                            focusDramaList();
                        }
                        return true;
                    }
                    // The only remaining way out of the keyboard is to the left, which hands focus
                    // to the sidebar rail through requestItemFocus(false).
                    if (binding.keyboard.fifth.hasFocus()) {
                        railController.requestItemFocus(false);
                        return true;
                    }
                    if (binding.dramas.hasFocus() && staysInDramas) {
                        break;
                    }
                    // Right from the hot list collapses the rail and posts CategoriesFocusRunnable
                    // with selector 1 to the recommendations list, so it runs after this key event
                    // has been handled.
                    if (isSearchMode() && binding.searchHotList.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        railController.collapseIfUnfocused();
                        binding.searchRecommended.post(new CategoriesFocusRunnable(this, 1));
                        return true;
                    }
                    // Left from the recommendations returns to the hot list only when the
                    // framework's next focus would leave the recommendations; moves between grid
                    // columns pass through.
                    if (isSearchMode() && binding.searchRecommended.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                            && !staysInRecommended) {
                        focusHotList();
                        return true;
                    }
                    if (isSearchMode() && binding.searchHotList.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        railController.collapseIfUnfocused();
                        showKeyboard();
                        // Finds the index of the first hot list child that holds focus; if none
                        // does, the search yields null and index stays 0.
                        Iterator iterator = RangesKt.until(0, binding.searchHotList.getChildCount()).iterator();
                        Object focusedIndex;
                        do {
                            if (!iterator.hasNext()) {
                                focusedIndex = null;
                                break;
                            }
                            focusedIndex = iterator.next();
                        } while (!binding.searchHotList.getChildAt(((Number) focusedIndex).intValue()).hasFocus());
                        int index = 0;
                        Integer found = (Integer) focusedIndex;
                        if (found != null) {
                            index = found;
                        }
                        int childCount = binding.searchHotList.getChildCount();
                        // map the hot list row onto the last key of the matching keyboard row
                        int keyPosition = RangesKt.coerceAtMost(index * 6 / (childCount < 1 ? 1 : childCount), 5) * 6 + 5;
                        // Posting the KeyFocusRunnable to the keys grid lets the keyboard shown by
                        // showKeyboard take part before the focus request runs.
                        binding.keyboard.third.post(new KeyFocusRunnable(keyPosition, 2, this));
                        return true;
                    }
                    // Right from the recommendations is consumed when it would leave the grid, so
                    // focus stops at its right edge.
                    if (isSearchMode() && binding.searchRecommended.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                            && !staysInRecommended) {
                        return true;
                    }
                    // Left out of the result grid returns to the keyboard keys through
                    // focusKeyboardKeys.
                    if (binding.dramas.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        focusKeyboardKeys();
                        return true;
                    }
                    // Focus is in the grid but the move leaves it, and left was handled above, so
                    // this swallows a rightward exit.
                    if (binding.dramas.hasFocus()) {
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // The open filter panel keeps focus as the search panes do: an arrow whose next focus would
        // leave the panel, or that finds none, is consumed.
        // The nearest view inside the panel in that direction, if any, takes focus instead: views
        // behind the panel can lie nearer than the panel's next row.
        FrameLayout filterPanel = (FrameLayout) binding.filterPanel.third;
        if (filterPanel.getVisibility() == View.VISIBLE && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP && event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_RIGHT) {
            // The range check above limits the key code to the four consecutive D-pad codes UP,
            // DOWN, LEFT and RIGHT, so subtracting KEYCODE_DPAD_UP gives an index from 0 to 3 into
            // this table.
            int direction = new int[]{View.FOCUS_UP, View.FOCUS_DOWN, View.FOCUS_LEFT, View.FOCUS_RIGHT}[event.getKeyCode() - KeyEvent.KEYCODE_DPAD_UP];
            View currentFocus = getCurrentFocus();
            View focused = currentFocus != null ? currentFocus.focusSearch(direction) : null;
            if (focused == null || !isDescendantOf(focused, filterPanel)) {
                // findNextFocus is rooted at the panel, so it only returns views inside it. When
                // the current focus is outside the panel, nothing is searched and the key is still
                // consumed.
                View inside = isDescendantOf(currentFocus, filterPanel)
                        ? FocusFinder.getInstance().findNextFocus(filterPanel, currentFocus, direction)
                        : null;
                if (inside != null) {
                    inside.requestFocus(direction);
                }
                return true;
            }
        }
        // Category mode without the keyboard: up/down goes to the rail first. Otherwise the key is
        // consumed when the framework's next focus is one that isWithinRail accepts, so the
        // default dispatch does not move into it.
        if (!isSearchMode() && !this.keyboardShown && event.getAction() == KeyEvent.ACTION_DOWN
                && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (railController.hasFocusOrPending()) {
                return railController.handleKeyNavigation(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP);
            }
            View currentFocus = getCurrentFocus();
            View focused = currentFocus != null
                    ? currentFocus.focusSearch(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : View.FOCUS_UP) : null;
            if (railController.isWithinRail(focused)) {
                return true;
            }
        }
        // Left in category mode lets the rail decide from the current focus; a false answer leaves
        // the key to the default dispatch.
        if (!isSearchMode() && !this.keyboardShown && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (railController.handleBackFocus(getCurrentFocus())) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Walks up the parent chain starting at the view itself, so a view counts as its own
     * descendant. A null view returns false, and a parent that is not a View, such as the window's
     * root, ends the walk.
     */
    public static boolean isDescendantOf(View view, ViewGroup viewGroup) {
        while (view != null) {
            if (view == viewGroup) {
                return true;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
            } else {
                view = null;
            }
        }
        return false;
    }

    /**
     * Collapses the rail, makes the keyboard visible, then queues CategoriesFocusRunnable with
     * selector 0 on the keys grid, so it runs after this call returns and not during the
     * visibility change.
     */
    public final void focusKeyboardKeys() {
        railController.collapseIfUnfocused();
        showKeyboard();
        binding.keyboard.third.post(new CategoriesFocusRunnable(this, 0));
    }

    /**
     * Same pattern as focusKeyboardKeys without showing the keyboard; the runnable with selector 2
     * is queued on the hot list.
     */
    public final void focusHotList() {
        railController.collapseIfUnfocused();
        binding.searchHotList.post(new CategoriesFocusRunnable(this, 2));
    }

    /**
     * Queues CategoriesFocusRunnable with selector 3 on the result grid after collapsing the rail.
     */
    public final void focusDramaList() {
        railController.collapseIfUnfocused();
        binding.dramas.post(new CategoriesFocusRunnable(this, 3));
    }

    /**
     * Order matters: views must be bound and set as content before the rail controller and
     * listeners are created. Adapters and placeholders come before loadHotCategories, so loaded
     * data find their views in place, and the back callback is registered last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavSection navSection;

        // Draws edge to edge and hides the status and navigation bars; a swipe shows them briefly
        // without leaving this state.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Inflated without a parent, so the layout's root becomes the view passed to
        // setContentView below.
        View rootView = getLayoutInflater().inflate(2131558428, null, false);
        // Each required view is looked up by resource id and a missing one throws a
        // NullPointerException that names the resource, so a layout that lacks a view fails at
        // startup rather than later.
        LinearLayout sideColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131361872);
        if (sideColumn == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361872)));
        }
        View sideDivider = ViewBindings.findChildViewById(rootView, 2131361874);
        if (sideDivider == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361874)));
        }
        LinearLayout categoryListPlaceholder = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131361876);
        if (categoryListPlaceholder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361876)));
        }
        RecyclerView dramas = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131361898);
        if (dramas == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361898)));
        }
        View filterView = ViewBindings.findChildViewById(rootView, 2131361978);
        if (filterView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361978)));
        }
        // The four filter lists are looked up under the filter panel view, not the activity root.
        RecyclerView filterCategories = (RecyclerView) ViewBindings.findChildViewById(filterView, 2131361979);
        if (filterCategories == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(filterView.getResources().getResourceName(2131361979)));
        }
        RecyclerView filterTypes = (RecyclerView) ViewBindings.findChildViewById(filterView, 2131361980);
        if (filterTypes == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(filterView.getResources().getResourceName(2131361980)));
        }
        FrameLayout filterRoot = (FrameLayout) filterView;
        RecyclerView filterSort = (RecyclerView) ViewBindings.findChildViewById(filterView, 2131361982);
        if (filterSort == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(filterView.getResources().getResourceName(2131361982)));
        }
        RecyclerView filterStatus = (RecyclerView) ViewBindings.findChildViewById(filterView, 2131361983);
        if (filterStatus == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(filterView.getResources().getResourceName(2131361983)));
        }
        // Filter panel slots: first is the category grid, second the type list, third the panel
        // root, fourth the sort list and fifth the status list. Every later access reads these
        // slots by position.
        PanelBinding filterPanel = new PanelBinding(filterRoot, filterCategories, filterTypes, filterRoot,
                filterSort, filterStatus, 5);
        RecyclerView categoryList = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131361995);
        if (categoryList == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361995)));
        }
        FrameLayout categoryHeader = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131361996);
        if (categoryHeader == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131361996)));
        }
        View keyboardView = ViewBindings.findChildViewById(rootView, 2131362031);
        if (keyboardView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362031)));
        }
        TextView keyboardClear = (TextView) ViewBindings.findChildViewById(keyboardView, 2131362032);
        if (keyboardClear == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(keyboardView.getResources().getResourceName(2131362032)));
        }
        TextView keyboardDelete = (TextView) ViewBindings.findChildViewById(keyboardView, 2131362033);
        if (keyboardDelete == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(keyboardView.getResources().getResourceName(2131362033)));
        }
        RecyclerView keyboardKeys = (RecyclerView) ViewBindings.findChildViewById(keyboardView, 2131362034);
        if (keyboardKeys == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(keyboardView.getResources().getResourceName(2131362034)));
        }
        TextView keyboardQuery = (TextView) ViewBindings.findChildViewById(keyboardView, 2131362035);
        if (keyboardQuery == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(keyboardView.getResources().getResourceName(2131362035)));
        }
        FrameLayout keyboardRoot = (FrameLayout) keyboardView;
        // Keyboard slots: first is the clear button, second the delete button, third the keys
        // grid, fourth the query text and fifth the keyboard root. Later code reaches each one by
        // its slot.
        PanelBinding keyboard = new PanelBinding(keyboardRoot, keyboardClear, keyboardDelete, keyboardKeys,
                keyboardQuery, keyboardRoot, 6);
        ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, 2131362041);
        if (loading == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362041)));
        }
        TextView openFilter = (TextView) ViewBindings.findChildViewById(rootView, 2131362066);
        if (openFilter == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362066)));
        }
        TextView pageTitle = (TextView) ViewBindings.findChildViewById(rootView, 2131362068);
        if (pageTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362068)));
        }
        LinearLayout resultsColumn = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131362109);
        if (resultsColumn == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362109)));
        }
        FrameLayout resultsHeader = (FrameLayout) ViewBindings.findChildViewById(rootView, 2131362110);
        if (resultsHeader == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362110)));
        }
        GridLayout resultsPlaceholder = (GridLayout) ViewBindings.findChildViewById(rootView, 2131362111);
        if (resultsPlaceholder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362111)));
        }
        LinearLayout searchHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131362133);
        if (searchHeader == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362133)));
        }
        LinearLayout searchHotList = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131362134);
        if (searchHotList == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362134)));
        }
        RecyclerView searchRecommended = (RecyclerView) ViewBindings.findChildViewById(rootView, 2131362135);
        if (searchRecommended == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362135)));
        }
        // This view must exist in the layout but is not kept in the binding.
        if ((FrameLayout) ViewBindings.findChildViewById(rootView, 2131362136) == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362136)));
        }
        GridLayout searchRecommendedPlaceholder = (GridLayout) ViewBindings.findChildViewById(rootView, 2131362137);
        if (searchRecommendedPlaceholder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362137)));
        }
        TextView searchHint = (TextView) ViewBindings.findChildViewById(rootView, 2131362138);
        if (searchHint == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362138)));
        }
        TextView searchSubtitle = (TextView) ViewBindings.findChildViewById(rootView, 2131362139);
        if (searchSubtitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362139)));
        }
        TextView searchTitle = (TextView) ViewBindings.findChildViewById(rootView, 2131362140);
        if (searchTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362140)));
        }
        LinearLayout statusPanel = (LinearLayout) ViewBindings.findChildViewById(rootView, 2131362165);
        if (statusPanel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362165)));
        }
        TextView statusRetry = (TextView) ViewBindings.findChildViewById(rootView, 2131362166);
        if (statusRetry == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362166)));
        }
        TextView statusMessage = (TextView) ViewBindings.findChildViewById(rootView, 2131362167);
        if (statusMessage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(2131362167)));
        }
        FrameLayout root = (FrameLayout) rootView;
        // The binding holds every view found above; all later code reaches views only through it.
        binding = new CategoriesBinding(root, sideColumn, sideDivider, categoryListPlaceholder, dramas, filterPanel,
                categoryList, categoryHeader, keyboard, loading, openFilter, pageTitle, resultsColumn, resultsHeader,
                resultsPlaceholder, searchHeader, searchHotList, searchRecommended, searchRecommendedPlaceholder,
                searchHint, searchSubtitle, searchTitle, statusPanel, statusRetry, statusMessage);
        setContentView(root);
        // The rail controller learns which section to mark from the mode read at creation; a mode
        // change later restarts the activity in onNewIntent instead of updating this.
        if (isSearchMode()) {
            navSection = NavSection.SEARCH;
        } else {
            navSection = NavSection.CATEGORIES;
        }
        // ScreenAction with code 5 is the listener handed to the SidebarController, which then
        // reads the launching intent.
        ScreenAction railListener = new ScreenAction(5, this);
        SidebarController sidebarController = new SidebarController(this, navSection, railListener);
        this.railController = sidebarController;
        sidebarController.handleIntent(getIntent());
        // Search layout: category controls are hidden. The side and results columns
        // share the width by weight 1:2, so the results take two thirds. Recommendations use a
        // three-column grid.
        if (isSearchMode()) {
            binding.pageTitle.setVisibility(View.GONE);
            binding.openFilter.setVisibility(View.GONE);
            binding.categoryList.setVisibility(View.GONE);
            binding.categoryHeader.setVisibility(View.GONE);
            binding.sideDivider.setVisibility(View.GONE);
            // The keyboard's top margin is removed only when its layout params are LinearLayout
            // params; other param types are left unchanged.
            ViewGroup.LayoutParams keyboardParams = binding.keyboard.fifth.getLayoutParams();
            LinearLayout.LayoutParams keyboardLinearParams = null;
            if (keyboardParams instanceof LinearLayout.LayoutParams) {
                keyboardLinearParams = (LinearLayout.LayoutParams) keyboardParams;
            }
            if (keyboardLinearParams != null) {
                keyboardLinearParams.topMargin = 0;
            }
            View sideView = binding.sideColumn;
            ViewGroup.LayoutParams sideParams = sideView.getLayoutParams();
            sideParams.width = 0;
            ((LinearLayout.LayoutParams) sideParams).weight = 1.0f;
            sideView.setLayoutParams(sideParams);
            View resultsView = binding.resultsColumn;
            ViewGroup.LayoutParams resultsParams = resultsView.getLayoutParams();
            resultsParams.width = 0;
            ((LinearLayout.LayoutParams) resultsParams).weight = 2.0f;
            resultsView.setLayoutParams(resultsParams);
            binding.resultsHeader.setVisibility(View.GONE);
            binding.searchHeader.setVisibility(View.VISIBLE);
            binding.searchTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
            // The recommendations drop item animations and keep focus across layout passes, so a
            // D-pad focused card stays focused when the list updates.
            binding.searchRecommended.setLayoutManager(new GridLayoutManager(this, 3));
            binding.searchRecommended.setItemAnimator(null);
            binding.searchRecommended.setHasFixedSize(true);
            binding.searchRecommended.setPreserveFocusAfterLayout(true);
            int gridSpacing = getResources().getDimensionPixelSize(2131165275);
            binding.searchRecommended.addItemDecoration(new SpacingDecoration(gridSpacing, 1));
        } else {
            // Category mode starts with the keyboard hidden; it stays hidden unless showKeyboard
            // runs.
            binding.keyboard.fifth.setVisibility(View.GONE);
        }
        TagViews.setFocusScale(binding.statusRetry, 1.04f);
        // Clicks on the retry button go to CategoriesClickListener with selector 0; the filter
        // panel root, filter button, clear and delete use selectors 1 to 4 below.
        binding.statusRetry.setOnClickListener(new CategoriesClickListener(this, 0));
        binding.categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int listSpacing = getResources().getDimensionPixelSize(2131165283);
        binding.categoryList.addItemDecoration(new SpacingDecoration(listSpacing, 2));
        ((RecyclerView) binding.filterPanel.first).setLayoutManager(new GridLayoutManager(this, 4));
        int filterGridSpacing = getResources().getDimensionPixelSize(2131165283);
        ((RecyclerView) binding.filterPanel.first).addItemDecoration(new SpacingDecoration(filterGridSpacing, 3));
        // Status, format and sort lists scroll horizontally.
        RecyclerView[] optionLists = new RecyclerView[3];
        PanelBinding filterBinding = binding.filterPanel;
        optionLists[0] = (RecyclerView) filterBinding.fifth;
        optionLists[1] = (RecyclerView) filterBinding.second;
        optionLists[2] = (RecyclerView) binding.filterPanel.fourth;
        Iterator iterator = CollectionsKt.listOf(optionLists).iterator();
        while (iterator.hasNext()) {
            ((RecyclerView) iterator.next()).setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        }
        binding.filterPanel.third.setOnClickListener(new CategoriesClickListener(this, 1));
        TextView filterButton = binding.openFilter;
        TagViews.setFocusScale(filterButton, 1.03f);
        binding.openFilter.setOnClickListener(new CategoriesClickListener(this, 2));
        // Five columns in the results grid match the five-column skeleton built below for category
        // mode.
        binding.dramas.setLayoutManager(new GridLayoutManager(this, 5));
        int gridSpacing = getResources().getDimensionPixelSize(2131165275);
        binding.dramas.addItemDecoration(new SpacingDecoration(gridSpacing, 0));
        SearchListListener searchListListener = new SearchListListener(1, this);
        RecyclerView recommendedList = binding.searchRecommended;
        recommendedList.addOnScrollListener(searchListListener);
        ((RecyclerView) binding.keyboard.third).setLayoutManager(new GridLayoutManager(this, 6));
        RecyclerView keysView = (RecyclerView) binding.keyboard.third;
        ActivityCallbackAdapter activityCallbackAdapter = new ActivityCallbackAdapter(0, this);
        keysView.setAdapter(new KeyboardAdapter(activityCallbackAdapter));
        TagViews.setFocusScale(binding.keyboard.first, 1.04f);
        TagViews.setFocusScale(binding.keyboard.second, 1.04f);
        binding.keyboard.first.setOnClickListener(new CategoriesClickListener(this, 3));
        binding.keyboard.second.setOnClickListener(new CategoriesClickListener(this, 4));
        // Clears any click listener on the keyboard root.
        binding.keyboard.fifth.setOnClickListener(null);
        // Search mode shows the keyboard and search skeletons straight away; category mode builds
        // its own skeletons for the category list and the result grid.
        if (isSearchMode()) {
            showKeyboard();
            showSearchPlaceholders();
        } else {
            binding.categoryListPlaceholder.removeAllViews();
            // Twelve placeholder rows, each one row-height tall with a bottom margin and a
            // drawable background, fill the category column until data arrive.
            for (int row = 0; row < 12; row++) {
                View rowView = new View(this);
                int rowHeight = rowView.getResources().getDimensionPixelSize(2131165284);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
                rowParams.bottomMargin = rowView.getResources().getDimensionPixelSize(2131165283);
                rowView.setLayoutParams(rowParams);
                rowView.setBackground(getDrawable(2131230806));
                // Placeholder views are hidden from accessibility, so screen readers
                // skip them.
                rowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                binding.categoryListPlaceholder.addView(rowView);
            }
            binding.categoryListPlaceholder.setVisibility(View.VISIBLE);
            GridLayout resultsGrid = binding.resultsPlaceholder;
            resultsGrid.removeAllViews();
            // Fifteen cells make three rows of five; cell 7 lands at row 1, column 2. Outer edges
            // get no margin and inner edges get half the spacing on each side, so neighbouring
            // cards are one full spacing apart.
            for (int cell = 0; cell < 15; cell++) {
                int gridRow = cell / 5;
                int gridColumn = cell % 5;
                int spacing = getResources().getDimensionPixelSize(2131165275);
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                View poster = new View(card.getContext());
                int posterHeight = poster.getResources().getDimensionPixelSize(2131165276);
                poster.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, posterHeight));
                poster.setBackground(getDrawable(2131230833));
                card.addView(poster);
                View titleLine = new View(card.getContext());
                // The title bar is a third of the width dimension and the subtitle a quarter, with
                // the same height.
                int titleWidth = titleLine.getResources().getDimensionPixelSize(2131165444) / 3;
                int titleHeight = titleLine.getResources().getDimensionPixelSize(2131165443);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, titleHeight);
                titleParams.topMargin = titleLine.getResources().getDimensionPixelSize(2131165280);
                titleLine.setLayoutParams(titleParams);
                titleLine.setBackground(getDrawable(2131230842));
                card.addView(titleLine);
                View subtitleLine = new View(card.getContext());
                int subtitleWidth = subtitleLine.getResources().getDimensionPixelSize(2131165444) / 4;
                int subtitleHeight = subtitleLine.getResources().getDimensionPixelSize(2131165443);
                LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(subtitleWidth,
                        subtitleHeight);
                subtitleParams.topMargin = subtitleLine.getResources().getDimensionPixelSize(2131165279);
                subtitleLine.setLayoutParams(subtitleParams);
                subtitleLine.setBackground(getDrawable(2131230842));
                card.addView(subtitleLine);
                GridLayout.Spec rowSpec = GridLayout.spec(gridRow, 1);
                GridLayout.Spec columnSpec = GridLayout.spec(gridColumn, 1.0f);
                GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                cellParams.width = 0;
                // The 52 is added in raw pixels and is not scaled by screen density, unlike the
                // dimension resources around it.
                cellParams.height = getResources().getDimensionPixelSize(2131165276) + 52;
                cellParams.setMargins(gridColumn == 0 ? 0 : spacing / 2, gridRow == 0 ? 0 : spacing,
                        gridColumn == 4 ? 0 : spacing / 2, 0);
                resultsGrid.addView(card, cellParams);
            }
            resultsGrid.setVisibility(View.VISIBLE);
        }
        // The option order matches the filter codes: index 0 is the default and is left out of the
        // summary. Indexes 1 and 2 carry the labels that updateFilterSummary shows for a code of 1
        // or 2. The same holds for the format and sort options below.
        List statusOptions = CollectionsKt.listOf(new String[]{getString(2131820823), getString(2131820825), getString(2131820826)});
        // Status, format and sort clicks reach CategoryListener with selectors 2, 3 and 4.
        CategoryAdapter statusOptionAdapter = new CategoryAdapter(statusOptions, new CategoryListener(this, 2));
        ((RecyclerView) binding.filterPanel.fifth).setAdapter(statusOptionAdapter);
        this.statusAdapter = statusOptionAdapter;
        List formatOptions = CollectionsKt.listOf(new String[]{getString(2131820686), getString(2131820687), getString(2131820688)});
        CategoryAdapter formatOptionAdapter = new CategoryAdapter(formatOptions, new CategoryListener(this, 3));
        ((RecyclerView) binding.filterPanel.second).setAdapter(formatOptionAdapter);
        this.formatAdapter = formatOptionAdapter;
        List sortOptions = CollectionsKt.listOf(new String[]{getString(2131820820), getString(2131820821)});
        CategoryAdapter sortOptionAdapter = new CategoryAdapter(sortOptions, new CategoryListener(this, 4));
        ((RecyclerView) binding.filterPanel.fourth).setAdapter(sortOptionAdapter);
        this.sortAdapter = sortOptionAdapter;
        // Starts the first catalogue load only after all adapters and placeholders exist.
        loadHotCategories();
        // The back callback is tied to this activity's lifecycle, so it is active only while the
        // activity is at least started.
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));
    }

    /**
     * Marks the keyboard as shown, which turns off the category-mode rail handling in
     * dispatchKeyEvent, then makes it visible and refreshes the query line.
     */
    public final void showKeyboard() {
        this.keyboardShown = true;
        binding.keyboard.fifth.setVisibility(View.VISIBLE);
        updateQueryHint();
    }

    public final void updateQueryHint() {
        String query = this.queryBuilder.toString();
        TextView queryView = (TextView) binding.keyboard.fourth;
        String text;
        // A blank query, empty or whitespace only, shows the hint string at 0.62 opacity; any
        // other text is shown as typed at full opacity. "  " shows the hint, while " a" shows "
        // a".
        if (StringsKt.isBlank(query)) {
            text = getString(2131820799);
        } else {
            text = query;
        }
        queryView.setText(text);
        binding.keyboard.fourth.setAlpha(StringsKt.isBlank(query) ? 0.62f : 1.0f);
    }

    /**
     * Builds the filter button text from the base label plus one label per non-default code, in
     * status, format, sort order. With status 2 and sort 1 the text is the base label, " · ", the
     * status label, " · ", the sort label.
     */
    public final void updateFilterSummary() {
        List selected = new ArrayList();
        if (this.statusFilter == 1) {
            selected.add(getString(2131820825));
        }
        if (this.statusFilter == 2) {
            selected.add(getString(2131820826));
        }
        if (this.formatFilter == 1) {
            selected.add(getString(2131820687));
        }
        if (this.formatFilter == 2) {
            selected.add(getString(2131820688));
        }
        if (this.sortOrder == 1) {
            selected.add(getString(2131820821));
        }
        String buttonText;
        if (selected.isEmpty()) {
            buttonText = getString(2131820680);
        } else {
            buttonText = getString(2131820680) + " · " + String.join(" · ", selected);
        }
        binding.openFilter.setText(buttonText);
    }

    /**
     * Hides the panel root and queues CategoriesFocusRunnable with selector 6 on the filter
     * button, which runs after the hide.
     */
    public final void hideFilterPanel() {
        binding.filterPanel.third.setVisibility(View.GONE);
        binding.openFilter.post(new CategoriesFocusRunnable(this, 6));
    }

    /**
     * Cancels any earlier load so only one CatalogueLoader runs at a time, and clears the spinner
     * and status panel. The lifecycle scope cancels the job when the activity is destroyed.
     */
    public final void loadHotCategories() {
        Job job = this.loadJob;
        if (job != null) {
            job.cancel(null);
        }
        binding.loading.setVisibility(View.GONE);
        binding.statusPanel.setVisibility(View.GONE);
        CatalogueLoader catalogueLoader = new CatalogueLoader(this);
        this.loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, catalogueLoader);
    }

    /**
     * Any running search and next-page jobs are cancelled first, so only the newest query can
     * deliver results. Both page counters restart at 1.
     */
    public final void runSearch() {
        Job job = this.searchJob;
        if (job != null) {
            job.cancel(null);
        }
        Job pageJob = this.nextPageJob;
        if (pageJob != null) {
            pageJob.cancel(null);
        }
        this.currentPage = 1;
        this.lastSearchPage = 1;
        // Trimming happens before the comparison, so "abc " and "abc" count as the same query and
        // do not reset the screen.
        String query = StringsKt.trim(this.queryBuilder.toString()).toString();
        // The screen is reset only in search mode and only when the trimmed query differs from the
        // last one: old recommendations are dropped, skeletons return, and the headings switch
        // between their empty-query and query texts.
        if (isSearchMode() && !Intrinsics.areEqual(this.lastQuery, query)) {
            this.lastQuery = query;
            binding.searchRecommended.setAdapter(null);
            showSearchPlaceholders();
            binding.searchTitle.setText(query.length() == 0 ? 2131820792 : 2131820795);
            binding.searchSubtitle.setText(query.length() == 0 ? 2131820797 : 2131820804);
            binding.searchHint.setText(query.length() == 0 ? 2131820801 : 2131820803);
            binding.statusPanel.setVisibility(View.GONE);
        }
        // The new job receives the trimmed query; the cancellation above keeps older searches from
        // finishing later.
        this.searchJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SearchSubmitRoutine(query, this));
    }

    /**
     * Resets the headings to their empty-query texts, then rebuilds both skeletons from scratch,
     * so repeated calls never pile up placeholder views.
     */
    public final void showSearchPlaceholders() {
        binding.searchTitle.setText(2131820792);
        binding.searchSubtitle.setText(2131820797);
        binding.searchHotList.removeAllViews();
        // Each bar width is a percentage of a width dimension: with 500 px, 86 gives 430 px and 55
        // gives 275 px. The width of 0 passed to the constructor is replaced before use.
        for (int widthPercent : new int[]{86, 72, 78, 62, 88, 70, 80, 55}) {
            View bar = new View(this);
            int barHeight = bar.getResources().getDimensionPixelSize(2131165443);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(0, barHeight);
            barParams.width = (bar.getResources().getDimensionPixelSize(2131165444) * widthPercent) / 100;
            barParams.height = bar.getResources().getDimensionPixelSize(2131165443);
            barParams.setMarginStart(bar.getResources().getDimensionPixelSize(2131165442));
            barParams.bottomMargin = bar.getResources().getDimensionPixelSize(2131165441);
            bar.setLayoutParams(barParams);
            bar.setBackground(getDrawable(2131230842));
            bar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            binding.searchHotList.addView(bar);
        }
        GridLayout placeholderGrid = binding.searchRecommendedPlaceholder;
        placeholderGrid.removeAllViews();
        // Nine cells form three rows of three, matching the three-column recommendations grid;
        // margins follow the same outer-edge rule as the category-mode skeleton.
        for (int cell = 0; cell < 9; cell++) {
            int row = cell / 3;
            int column = cell % 3;
            GridLayout.LayoutParams cellParams = new GridLayout.LayoutParams(GridLayout.spec(row, 1),
                    GridLayout.spec(column, 1.0f));
            cellParams.width = 0;
            cellParams.height = getResources().getDimensionPixelSize(2131165440);
            int spacing = getResources().getDimensionPixelSize(2131165275);
            cellParams.setMargins(column == 0 ? 0 : spacing / 2, row == 0 ? 0 : spacing,
                    column == 2 ? 0 : spacing / 2, 0);
            View cellView = new View(this);
            cellView.setLayoutParams(cellParams);
            cellView.setBackground(getDrawable(2131230842));
            cellView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            placeholderGrid.addView(cellView);
        }
        placeholderGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old mode must be read before setIntent, because isSearchMode reads whichever intent
        // is current.
        boolean wasSearchMode = isSearchMode();
        boolean newSearchMode = intent.getBooleanExtra("open_keyboard", false);
        setIntent(intent);
        // switching between search and category mode needs a fresh layout
        if (newSearchMode != wasSearchMode) {
            // finish followed by startActivity recreates the screen with the new intent, since the
            // layout for each mode is fixed in onCreate.
            finish();
            startActivity(intent);
            return;
        }
        // In the same mode the intent only goes to the rail controller; the views and data stay as
        // they are.
        railController.handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        railController.resetSiblingViews();
    }
}
