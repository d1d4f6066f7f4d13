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

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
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

public final class CategoriesActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG;
    public final StringBuilder queryBuilder = new StringBuilder();
    public List<Drama> allDramas = CollectionsKt.emptyList();
    /**
     * Both lists start as the shared empty collection until the catalogue loads.
     */
    public List<HotCategory> categories = CollectionsKt.emptyList();
    public int selectedCategory = 0;
    public int currentPage = 1;
    public boolean pendingFlag = false;
    public DramaListAdapter categoryAdapter;
    public DramaListAdapter subCategoryAdapter;
    public SidebarController railController;
    public int searchPage = 1;
    public boolean cachedFlag = false;
    public CategoryAdapter sortAdapter;
    public CategoryAdapter typeAdapter;
    public CategoryAdapter statusAdapter;
    public CategoriesBinding binding;
    public int lengthFilter = 0;
    public int updateFilter = 0;
    public int completedFilter = 0;
    public String cachedText;

    /**
     * Read from the current intent on every call, so it follows setIntent in onNewIntent.
     */
    public final boolean isSearchMode() {
        return getIntent().getBooleanExtra("open_keyboard", false);
    }

    public boolean keyboardShown = false;
    public Job loadJob;
    public Job searchJob;
    public Job suggestJob;

    public String lastQuery;
    public long lastTimestamp = 0;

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
        List allLabel = CollectionsKt.listOf(activity.getString(2131820678));
        Iterable categoryItems = activity.categories;
        ArrayList names = new ArrayList<>(activity.categories.size());
        for (HotCategory category : (Iterable<HotCategory>) categoryItems) {
            names.add(category.getName());
        }
        ArrayList labels = new ArrayList<>(CollectionsKt.plus(allLabel, names));
        List allCount = CollectionsKt.listOf(activity.allDramas.size());
        Iterable countItems = activity.categories;
        ArrayList dramaCounts = new ArrayList<>(activity.categories.size());
        for (HotCategory category : (Iterable<HotCategory>) countItems) {
            dramaCounts.add(Integer.valueOf(category.getAvailableDramaCount()));
        }
        ArrayList counts = new ArrayList<>(CollectionsKt.plus(allCount, dramaCounts));
        DramaListAdapter listAdapter = activity.categoryAdapter;
        if (listAdapter == null) {
            DramaListAdapter created = new DramaListAdapter(labels, counts, true, new CategoryListener(activity, 0));
            activity.binding.categoryList.setAdapter(created);
            activity.categoryAdapter = created;
        } else {
            listAdapter.updateItems(labels, counts);
        }
        DramaListAdapter gridAdapter = activity.subCategoryAdapter;
        if (gridAdapter == null) {
            DramaListAdapter created = new DramaListAdapter(labels, counts, false, new CategoryListener(activity, 1));
            ((RecyclerView) activity.binding.filterPanel.first).setAdapter(created);
            activity.subCategoryAdapter = created;
        } else {
            gridAdapter.updateItems(labels, counts);
        }
        DramaListAdapter selectedList = activity.categoryAdapter;
        if (selectedList != null) {
            selectedList.setSelectedPosition(activity.selectedCategory);
        }
        DramaListAdapter selectedGrid = activity.subCategoryAdapter;
        if (selectedGrid != null) {
            selectedGrid.setSelectedPosition(activity.selectedCategory);
        }
        activity.updateFilterSummary();
    }

    /**
     * Clearing the adapter empties the results before the message panel (0 is VISIBLE) is shown.
     */
    public static final void showStatus(CategoriesActivity activity, int messageRes) {
        activity.binding.dramas.setAdapter(null);
        activity.binding.statusMessage.setText(messageRes);
        activity.binding.statusPanel.setVisibility(0);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events (action 0) are steered. Key-up and other keys go to the default
        // dispatch below. Key codes 19 to 22 are the D-pad up, down, left and right. 130 and 33
        // are View.FOCUS_DOWN and FOCUS_UP, and 66 and 17 are FOCUS_RIGHT and FOCUS_LEFT.
        if (isSearchMode() && event.getAction() == 0) {
            switch (event.getKeyCode()) {
                // D-pad up/down: keep focus inside the panel that currently holds it
                case 19:
                case 20: {
                    if (railController.hasFocusOrPending()) {
                        return railController.handleKeyNavigation(event.getKeyCode() == 20 ? 130 : 33);
                    }
                    int direction = event.getKeyCode() == 20 ? 130 : 33;
                    ViewGroup container;
                    if (((FrameLayout) binding.keyboard.fifth).hasFocus()) {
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
                        focused = currentFocus.focusSearch(direction);
                    } else {
                        focused = null;
                    }
                    // Consumes the key when focus would leave the panel that holds it, or when no
                    // next view exists in that direction, so up/down never jumps between panels.
                    // When no panel is matched, the key falls through to the default handling.
                    if (container != null && (focused == null || !isDescendantOf(focused, container))) {
                        return true;
                    }
                    break;
                }
                // D-pad left/right: move between keyboard, hot list, recommendations and results
                case 21:
                case 22: {
                    int direction = event.getKeyCode() == 22 ? 66 : 17;
                    View currentFocus = getCurrentFocus();
                    View focused;
                    if (currentFocus != null) {
                        focused = currentFocus.focusSearch(direction);
                    } else {
                        focused = null;
                    }
                    boolean staysInKeyboard = focused != null
                            && isDescendantOf(focused, (FrameLayout) binding.keyboard.fifth);
                    boolean staysInDramas = focused != null && isDescendantOf(focused, binding.dramas);
                    boolean staysInRecommended = focused != null
                            && isDescendantOf(focused, binding.searchRecommended);
                    // Left/right moves between keys inside the keyboard take the normal focus
                    // search. Only a move that would leave the keyboard is redirected below.
                    if (((FrameLayout) binding.keyboard.fifth).hasFocus() && staysInKeyboard) {
                        break;
                    }
                    if (((FrameLayout) binding.keyboard.fifth).hasFocus() && event.getKeyCode() == 22) {
                        if (isSearchMode()) {
                            focusHotList();
                        } else {
                            focusDramaList();
                        }
                        return true;
                    }
                    // Left out of the keyboard hands focus to the rail.
                    if (((FrameLayout) binding.keyboard.fifth).hasFocus()) {
                        railController.requestItemFocus(false);
                        return true;
                    }
                    if (binding.dramas.hasFocus() && staysInDramas) {
                        break;
                    }
                    // Right from the hot list goes to the recommendations. The focus request is
                    // posted so it runs after the rail has collapsed.
                    if (isSearchMode() && binding.searchHotList.hasFocus() && event.getKeyCode() == 22) {
                        railController.collapseIfUnfocused();
                        binding.searchRecommended.post(new CategoriesFocusRunnable(this, 1));
                        return true;
                    }
                    // Left from the left edge of the recommendations returns to the hot list. Left
                    // moves inside the grid stay with the normal focus search.
                    if (isSearchMode() && binding.searchRecommended.hasFocus() && event.getKeyCode() == 21
                            && !staysInRecommended) {
                        focusHotList();
                        return true;
                    }
                    if (isSearchMode() && binding.searchHotList.hasFocus() && event.getKeyCode() == 21) {
                        railController.collapseIfUnfocused();
                        showKeyboard();
                        // Finds the index of the hot list child that holds focus. If no child
                        // holds it, the index stays null and row 0 is used below.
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
                        ((RecyclerView) binding.keyboard.third).post(new KeyFocusRunnable(keyPosition, 2, this));
                        return true;
                    }
                    // Right from the right edge of the recommendations is consumed, so focus stays
                    // in the grid.
                    if (isSearchMode() && binding.searchRecommended.hasFocus() && event.getKeyCode() == 22
                            && !staysInRecommended) {
                        return true;
                    }
                    // Left from the results always goes to the keyboard keys. Any other left/right
                    // within the results is consumed below unless it stays inside the list.
                    if (binding.dramas.hasFocus() && event.getKeyCode() == 21) {
                        focusKeyboardKeys();
                        return true;
                    }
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
        // leave the panel, or that finds none, is consumed. Key codes 19 to 22 map to 33, 130, 17, 66.
        // The nearest view inside the panel in that direction, if any, takes focus instead: views
        // behind the panel can lie nearer than the panel's next row.
        FrameLayout filterPanel = (FrameLayout) binding.filterPanel.third;
        if (filterPanel.getVisibility() == 0 && event.getAction() == 0
                && event.getKeyCode() >= 19 && event.getKeyCode() <= 22) {
            int direction = new int[]{33, 130, 17, 66}[event.getKeyCode() - 19];
            View currentFocus = getCurrentFocus();
            View focused = currentFocus != null ? currentFocus.focusSearch(direction) : null;
            if (focused == null || !isDescendantOf(focused, filterPanel)) {
                View inside = isDescendantOf(currentFocus, filterPanel)
                        ? FocusFinder.getInstance().findNextFocus(filterPanel, currentFocus, direction)
                        : null;
                if (inside != null) {
                    inside.requestFocus(direction);
                }
                return true;
            }
        }
        // Category mode with the keyboard hidden: the rail gets up/down first. A move whose target
        // lies in the rail is consumed, so the rail is only entered through its own handling.
        if (!isSearchMode() && !this.keyboardShown && event.getAction() == 0
                && (event.getKeyCode() == 19 || event.getKeyCode() == 20)) {
            if (railController.hasFocusOrPending()) {
                return railController.handleKeyNavigation(event.getKeyCode() == 20 ? 130 : 33);
            }
            View currentFocus = getCurrentFocus();
            View focused = currentFocus != null
                    ? currentFocus.focusSearch(event.getKeyCode() == 20 ? 130 : 33) : null;
            if (railController.isWithinRail(focused)) {
                return true;
            }
        }
        // Category mode left: the rail decides whether this is a move back to it and consumes the
        // key if so.
        if (!isSearchMode() && !this.keyboardShown && event.getAction() == 0 && event.getKeyCode() == 21) {
            if (railController.handleBackFocus(getCurrentFocus())) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Walks up the parent chain. The view itself counts as a descendant, a null view gives false,
     * and the walk stops at the first parent that is not a View.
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
     * Focus requests are posted so they run after the current event, once the rail has collapsed
     * and any newly shown panel can take focus.
     */
    public final void focusKeyboardKeys() {
        railController.collapseIfUnfocused();
        showKeyboard();
        ((RecyclerView) binding.keyboard.third).post(new CategoriesFocusRunnable(this, 0));
    }

    public final void focusHotList() {
        railController.collapseIfUnfocused();
        binding.searchHotList.post(new CategoriesFocusRunnable(this, 2));
    }

    public final void focusDramaList() {
        railController.collapseIfUnfocused();
        binding.dramas.post(new CategoriesFocusRunnable(this, 3));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NavSection navSection;

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        View inflate = getLayoutInflater().inflate(2131558428, null, false);
        LinearLayout sideColumn = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131361872);
        // Every view in the layout is required. A missing one fails at once with the resource
        // name, instead of failing later in a null view access.
        if (sideColumn == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131361872)));
        }
        View sideDivider = ViewBindings.findChildViewById(inflate, 2131361874);
        if (sideDivider == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131361874)));
        }
        LinearLayout categoryListPlaceholder = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131361876);
        if (categoryListPlaceholder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131361876)));
        }
        RecyclerView dramas = (RecyclerView) ViewBindings.findChildViewById(inflate, 2131361898);
        if (dramas == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131361898)));
        }
        View filterView = ViewBindings.findChildViewById(inflate, 2131361978);
        if (filterView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131361978)));
        }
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
        RecyclerView filterStatus = (RecyclerView) ViewBindings.findChildViewById(filterView, 2131361982);
        if (filterStatus == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(filterView.getResources().getResourceName(2131361982)));
        }
        RecyclerView filterSort = (RecyclerView) ViewBindings.findChildViewById(filterView, 2131361983);
        if (filterSort == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(filterView.getResources().getResourceName(2131361983)));
        }
        // Filter panel slots: first is the category grid, second the type list, third the panel
        // root, fourth the status list and fifth the sort list. Every later access reads these
        // slots by position.
        PanelBinding filterPanel = new PanelBinding(filterRoot, filterCategories, filterTypes, filterRoot,
                filterStatus, filterSort, 5);
        RecyclerView categoryList = (RecyclerView) ViewBindings.findChildViewById(inflate, 2131361995);
        if (categoryList == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131361995)));
        }
        FrameLayout categoryHeader = (FrameLayout) ViewBindings.findChildViewById(inflate, 2131361996);
        if (categoryHeader == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131361996)));
        }
        View keyboardView = ViewBindings.findChildViewById(inflate, 2131362031);
        if (keyboardView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362031)));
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
        // Keyboard slots: first is clear, second delete, third the key grid, fourth the query text
        // and fifth the keyboard root.
        PanelBinding keyboard = new PanelBinding(keyboardRoot, keyboardClear, keyboardDelete, keyboardKeys,
                keyboardQuery, keyboardRoot, 6);
        ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(inflate, 2131362041);
        if (loading == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362041)));
        }
        TextView openFilter = (TextView) ViewBindings.findChildViewById(inflate, 2131362066);
        if (openFilter == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362066)));
        }
        TextView pageTitle = (TextView) ViewBindings.findChildViewById(inflate, 2131362068);
        if (pageTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362068)));
        }
        LinearLayout resultsColumn = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131362109);
        if (resultsColumn == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362109)));
        }
        FrameLayout resultsHeader = (FrameLayout) ViewBindings.findChildViewById(inflate, 2131362110);
        if (resultsHeader == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362110)));
        }
        GridLayout resultsPlaceholder = (GridLayout) ViewBindings.findChildViewById(inflate, 2131362111);
        if (resultsPlaceholder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362111)));
        }
        LinearLayout searchHeader = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131362133);
        if (searchHeader == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362133)));
        }
        LinearLayout searchHotList = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131362134);
        if (searchHotList == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362134)));
        }
        RecyclerView searchRecommended = (RecyclerView) ViewBindings.findChildViewById(inflate, 2131362135);
        if (searchRecommended == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362135)));
        }
        if ((FrameLayout) ViewBindings.findChildViewById(inflate, 2131362136) == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362136)));
        }
        GridLayout searchRecommendedPlaceholder = (GridLayout) ViewBindings.findChildViewById(inflate, 2131362137);
        if (searchRecommendedPlaceholder == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362137)));
        }
        TextView searchHint = (TextView) ViewBindings.findChildViewById(inflate, 2131362138);
        if (searchHint == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362138)));
        }
        TextView searchSubtitle = (TextView) ViewBindings.findChildViewById(inflate, 2131362139);
        if (searchSubtitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362139)));
        }
        TextView searchTitle = (TextView) ViewBindings.findChildViewById(inflate, 2131362140);
        if (searchTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362140)));
        }
        LinearLayout statusPanel = (LinearLayout) ViewBindings.findChildViewById(inflate, 2131362165);
        if (statusPanel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362165)));
        }
        TextView statusRetry = (TextView) ViewBindings.findChildViewById(inflate, 2131362166);
        if (statusRetry == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362166)));
        }
        TextView statusMessage = (TextView) ViewBindings.findChildViewById(inflate, 2131362167);
        if (statusMessage == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(inflate.getResources().getResourceName(2131362167)));
        }
        FrameLayout root = (FrameLayout) inflate;
        binding = new CategoriesBinding(root, sideColumn, sideDivider, categoryListPlaceholder, dramas, filterPanel,
                categoryList, categoryHeader, keyboard, loading, openFilter, pageTitle, resultsColumn, resultsHeader,
                resultsPlaceholder, searchHeader, searchHotList, searchRecommended, searchRecommendedPlaceholder,
                searchHint, searchSubtitle, searchTitle, statusPanel, statusRetry, statusMessage);
        setContentView(root);
        if (isSearchMode()) {
            navSection = NavSection.SEARCH;
        } else {
            navSection = NavSection.CATEGORIES;
        }
        ScreenAction railListener = new ScreenAction(5, this);
        SidebarController sidebarController = new SidebarController(this, navSection, railListener);
        this.railController = sidebarController;
        Intent intent = getIntent();
        sidebarController.handleIntent(intent);
        // Search layout: category controls are hidden (8 is GONE). The side and results columns
        // share the width by weight 1:2, so the results take two thirds. Recommendations use a
        // three-column grid.
        if (isSearchMode()) {
            binding.pageTitle.setVisibility(8);
            binding.openFilter.setVisibility(8);
            binding.categoryList.setVisibility(8);
            binding.categoryHeader.setVisibility(8);
            binding.sideDivider.setVisibility(8);
            ViewGroup.LayoutParams layoutParams = ((FrameLayout) binding.keyboard.fifth).getLayoutParams();
            LinearLayout.LayoutParams layoutParams2 = null;
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                layoutParams2 = (LinearLayout.LayoutParams) layoutParams;
            }
            if (layoutParams2 != null) {
                layoutParams2.topMargin = 0;
            }
            View view = binding.sideColumn;
            ViewGroup.LayoutParams layoutParams3 = view.getLayoutParams();
            layoutParams3.width = 0;
            ((LinearLayout.LayoutParams) layoutParams3).weight = 1.0f;
            view.setLayoutParams(layoutParams3);
            View view2 = binding.resultsColumn;
            ViewGroup.LayoutParams layoutParams4 = view2.getLayoutParams();
            layoutParams4.width = 0;
            ((LinearLayout.LayoutParams) layoutParams4).weight = 2.0f;
            view2.setLayoutParams(layoutParams4);
            binding.resultsHeader.setVisibility(8);
            binding.searchHeader.setVisibility(0);
            binding.searchTitle.setTextSize(2, 14.0f);
            binding.searchRecommended.setLayoutManager(new GridLayoutManager(this, 3));
            binding.searchRecommended.setItemAnimator(null);
            binding.searchRecommended.setHasFixedSize(true);
            binding.searchRecommended.setPreserveFocusAfterLayout(true);
            int dimensionPixelSize = getResources().getDimensionPixelSize(2131165275);
            binding.searchRecommended.addItemDecoration(new SpacingDecoration(dimensionPixelSize, 1));
        } else {
            ((FrameLayout) binding.keyboard.fifth).setVisibility(8);
        }
        TextView retryView = binding.statusRetry;
        TagViews.setFocusScale(retryView, 1.04f);
        binding.statusRetry.setOnClickListener(new CategoriesClickListener(this, 0));
        binding.categoryList.setLayoutManager(new LinearLayoutManager(this, 1, false));
        int dimensionPixelSize2 = getResources().getDimensionPixelSize(2131165283);
        binding.categoryList.addItemDecoration(new SpacingDecoration(dimensionPixelSize2, 2));
        ((RecyclerView) binding.filterPanel.first).setLayoutManager(new GridLayoutManager(this, 4));
        int dimensionPixelSize3 = getResources().getDimensionPixelSize(2131165283);
        ((RecyclerView) binding.filterPanel.first).addItemDecoration(new SpacingDecoration(dimensionPixelSize3, 3));
        // Sort, type and status lists scroll horizontally (orientation 0).
        RecyclerView[] recyclerViewArr = new RecyclerView[3];
        PanelBinding filterBinding = binding.filterPanel;
        recyclerViewArr[0] = (RecyclerView) filterBinding.fifth;
        recyclerViewArr[1] = (RecyclerView) filterBinding.second;
        recyclerViewArr[2] = (RecyclerView) binding.filterPanel.fourth;
        Iterator it2 = CollectionsKt.listOf(recyclerViewArr).iterator();
        while (it2.hasNext()) {
            ((RecyclerView) it2.next()).setLayoutManager(new LinearLayoutManager(this, 0, false));
        }
        ((FrameLayout) binding.filterPanel.third).setOnClickListener(new CategoriesClickListener(this, 1));
        TextView filterButton = binding.openFilter;
        TagViews.setFocusScale(filterButton, 1.03f);
        binding.openFilter.setOnClickListener(new CategoriesClickListener(this, 2));
        binding.dramas.setLayoutManager(new GridLayoutManager(this, 5));
        int dimensionPixelSize4 = getResources().getDimensionPixelSize(2131165275);
        binding.dramas.addItemDecoration(new SpacingDecoration(dimensionPixelSize4, 0));
        SearchListListener searchListListener = new SearchListListener(1, this);
        RecyclerView recommendedList = binding.searchRecommended;
        recommendedList.addOnScrollListener(searchListListener);
        ((RecyclerView) binding.keyboard.third).setLayoutManager(new GridLayoutManager(this, 6));
        RecyclerView keysView = (RecyclerView) binding.keyboard.third;
        ActivityCallbackAdapter activityCallbackAdapter = new ActivityCallbackAdapter(0, this);
        keysView.setAdapter(new KeyboardAdapter(activityCallbackAdapter));
        TextView clearView = (TextView) binding.keyboard.first;
        TagViews.setFocusScale(clearView, 1.04f);
        TextView deleteView = (TextView) binding.keyboard.second;
        TagViews.setFocusScale(deleteView, 1.04f);
        ((TextView) binding.keyboard.first).setOnClickListener(new CategoriesClickListener(this, 3));
        ((TextView) binding.keyboard.second).setOnClickListener(new CategoriesClickListener(this, 4));
        ((FrameLayout) binding.keyboard.fifth).setOnClickListener(null);
        if (isSearchMode()) {
            showKeyboard();
            showSearchPlaceholders();
        } else {
            binding.categoryListPlaceholder.removeAllViews();
            for (int row = 0; row < 12; row++) {
                View rowView = new View(this);
                int rowHeight = rowView.getResources().getDimensionPixelSize(2131165284);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, rowHeight);
                rowParams.bottomMargin = rowView.getResources().getDimensionPixelSize(2131165283);
                rowView.setLayoutParams(rowParams);
                rowView.setBackground(getDrawable(2131230806));
                // Placeholder views are hidden from accessibility (2 is NO), so screen readers
                // skip them.
                rowView.setImportantForAccessibility(2);
                binding.categoryListPlaceholder.addView(rowView);
            }
            binding.categoryListPlaceholder.setVisibility(0);
            GridLayout resultsGrid = binding.resultsPlaceholder;
            resultsGrid.removeAllViews();
            // 15 placeholder cells fill 3 rows of the five-column results grid. Outer edges get no
            // margin and inner edges half the spacing each, so every gap equals the spacing. With
            // spacing 16, column 0 has 0/8 and column 2 has 8/8. The first row has no top margin.
            for (int cell = 0; cell < 15; cell++) {
                int gridRow = cell / 5;
                int gridColumn = cell % 5;
                int spacing = getResources().getDimensionPixelSize(2131165275);
                LinearLayout card = new LinearLayout(this);
                card.setOrientation(1);
                card.setImportantForAccessibility(2);
                Context context = card.getContext();
                View poster = new View(context);
                int posterHeight = poster.getResources().getDimensionPixelSize(2131165276);
                poster.setLayoutParams(new LinearLayout.LayoutParams(-1, posterHeight));
                poster.setBackground(getDrawable(2131230833));
                card.addView(poster);
                Context context2 = card.getContext();
                View titleLine = new View(context2);
                // Title bar is a third of the base width and the subtitle bar below a quarter, so
                // the two lines differ in length.
                int titleWidth = titleLine.getResources().getDimensionPixelSize(2131165444) / 3;
                int titleHeight = titleLine.getResources().getDimensionPixelSize(2131165443);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(titleWidth, titleHeight);
                titleParams.topMargin = titleLine.getResources().getDimensionPixelSize(2131165280);
                titleLine.setLayoutParams(titleParams);
                titleLine.setBackground(getDrawable(2131230842));
                card.addView(titleLine);
                Context context3 = card.getContext();
                View subtitleLine = new View(context3);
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
                // The cell is as tall as the poster, plus 52 pixels for the two text bars.
                cellParams.height = getResources().getDimensionPixelSize(2131165276) + 52;
                cellParams.setMargins(gridColumn == 0 ? 0 : spacing / 2, gridRow == 0 ? 0 : spacing,
                        gridColumn == 4 ? 0 : spacing / 2, 0);
                resultsGrid.addView(card, cellParams);
            }
            resultsGrid.setVisibility(0);
        }
        // The option order matches the filter codes: index 0 is the default and is left out of the
        // summary. Indexes 1 and 2 carry the labels that updateFilterSummary shows for a code of 1
        // or 2. The same holds for the type and status options below.
        List sortOptions = CollectionsKt.listOf(new String[]{getString(2131820823), getString(2131820825), getString(2131820826)});
        CategoryAdapter categoryAdapter = new CategoryAdapter(sortOptions, new CategoryListener(this, 2));
        ((RecyclerView) binding.filterPanel.fifth).setAdapter(categoryAdapter);
        this.sortAdapter = categoryAdapter;
        List typeOptions = CollectionsKt.listOf(new String[]{getString(2131820686), getString(2131820687), getString(2131820688)});
        CategoryAdapter categoryAdapter2 = new CategoryAdapter(typeOptions, new CategoryListener(this, 3));
        ((RecyclerView) binding.filterPanel.second).setAdapter(categoryAdapter2);
        this.typeAdapter = categoryAdapter2;
        List statusOptions = CollectionsKt.listOf(new String[]{getString(2131820820), getString(2131820821)});
        CategoryAdapter categoryAdapter3 = new CategoryAdapter(statusOptions, new CategoryListener(this, 4));
        ((RecyclerView) binding.filterPanel.fourth).setAdapter(categoryAdapter3);
        this.statusAdapter = categoryAdapter3;
        loadHotCategories();
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 1));
    }

    public final void showKeyboard() {
        this.keyboardShown = true;
        ((FrameLayout) binding.keyboard.fifth).setVisibility(0);
        updateQueryHint();
    }

    /**
     * A blank query shows the hint text at reduced opacity. Typed text shows at full opacity.
     */
    public final void updateQueryHint() {
        String query = this.queryBuilder.toString();
        TextView textView = (TextView) binding.keyboard.fourth;
        String text;
        if (StringsKt.isBlank(query)) {
            text = getString(2131820799);
        } else {
            text = query;
        }
        textView.setText(text);
        ((TextView) binding.keyboard.fourth).setAlpha(StringsKt.isBlank(query) ? 0.62f : 1.0f);
    }

    public final void updateFilterSummary() {
        List selected = new ArrayList();
        if (this.lengthFilter == 1) {
            selected.add(getString(2131820825));
        }
        if (this.lengthFilter == 2) {
            selected.add(getString(2131820826));
        }
        if (this.updateFilter == 1) {
            selected.add(getString(2131820687));
        }
        if (this.updateFilter == 2) {
            selected.add(getString(2131820688));
        }
        if (this.completedFilter == 1) {
            selected.add(getString(2131820821));
        }
        // With no filter set, the button shows only its label. Otherwise the chosen options follow
        // it, each joined with " · ", for example label · long · completed.
        List summary = selected;
        String str;
        if (summary.isEmpty()) {
            str = getString(2131820680);
        } else {
            str = getString(2131820680) + " · " + String.join(" · ", summary);
        }
        binding.openFilter.setText(str);
    }

    /**
     * After the panel closes, focus is posted back to the button that opens it.
     */
    public final void hideFilterPanel() {
        ((FrameLayout) binding.filterPanel.third).setVisibility(8);
        binding.openFilter.post(new CategoriesFocusRunnable(this, 6));
    }

    /**
     * Cancels a previous load so at most one catalogue load runs. The job is kept so the next call
     * can cancel it. Loading and status views are hidden before the new attempt starts.
     */
    public final void loadHotCategories() {
        Job job = this.loadJob;
        if (job != null) {
            job.cancel(null);
        }
        binding.loading.setVisibility(8);
        binding.statusPanel.setVisibility(8);
        CatalogueLoader catalogueLoader = new CatalogueLoader(this);
        this.loadJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, catalogueLoader);
    }

    /**
     * Any running search and suggestion jobs are cancelled first, so only the newest query can
     * deliver results. Both page counters restart at 1.
     */
    public final void runSearch() {
        Job job = this.searchJob;
        if (job != null) {
            job.cancel(null);
        }
        Job suggest = this.suggestJob;
        if (suggest != null) {
            suggest.cancel(null);
        }
        this.currentPage = 1;
        this.searchPage = 1;
        String text = this.queryBuilder.toString();
        String query = StringsKt.trim((CharSequence) text).toString();
        // The search screen is reset to placeholders, with titles chosen by whether the query is
        // empty, only when the trimmed query differs from the last one shown. Repeating the same
        // query keeps the current results visible until the new job answers.
        if (isSearchMode() && !Intrinsics.areEqual(this.lastQuery, query)) {
            this.lastQuery = query;
            binding.searchRecommended.setAdapter(null);
            showSearchPlaceholders();
            binding.searchTitle.setText(query.length() == 0 ? 2131820792 : 2131820795);
            binding.searchSubtitle.setText(query.length() == 0 ? 2131820797 : 2131820804);
            binding.searchHint.setText(query.length() == 0 ? 2131820801 : 2131820803);
            binding.statusPanel.setVisibility(8);
        }
        this.searchJob = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SearchSubmitRoutine(query, this));
    }

    /**
     * Search placeholders: 8 hot list bars with staggered widths, and a 3 by 3 block matching the
     * three-column recommendations grid.
     */
    public final void showSearchPlaceholders() {
        binding.searchTitle.setText(2131820792);
        binding.searchSubtitle.setText(2131820797);
        binding.searchHotList.removeAllViews();
        for (int widthPercent : new int[]{86, 72, 78, 62, 88, 70, 80, 55}) {
            View view = new View(this);
            int dimensionPixelSize = view.getResources().getDimensionPixelSize(2131165443);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, dimensionPixelSize);
            // Width is a percentage of the base bar width. With a 300 px base, 86 gives 258 px and
            // 55 gives 165 px.
            layoutParams.width = (view.getResources().getDimensionPixelSize(2131165444) * widthPercent) / 100;
            layoutParams.height = view.getResources().getDimensionPixelSize(2131165443);
            layoutParams.setMarginStart(view.getResources().getDimensionPixelSize(2131165442));
            layoutParams.bottomMargin = view.getResources().getDimensionPixelSize(2131165441);
            view.setLayoutParams(layoutParams);
            view.setBackground(getDrawable(2131230842));
            view.setImportantForAccessibility(2);
            binding.searchHotList.addView(view);
        }
        GridLayout gridLayout = binding.searchRecommendedPlaceholder;
        gridLayout.removeAllViews();
        for (int cell = 0; cell < 9; cell++) {
            int row = cell / 3;
            int column = cell % 3;
            GridLayout.LayoutParams layoutParams2 = new GridLayout.LayoutParams(GridLayout.spec(row, 1),
                    GridLayout.spec(column, 1.0f));
            layoutParams2.width = 0;
            layoutParams2.height = getResources().getDimensionPixelSize(2131165440);
            int dimensionPixelSize2 = getResources().getDimensionPixelSize(2131165275);
            // Same edge rule as the results placeholders, with column 2 as the last column.
            layoutParams2.setMargins(column == 0 ? 0 : dimensionPixelSize2 / 2, row == 0 ? 0 : dimensionPixelSize2,
                    column == 2 ? 0 : dimensionPixelSize2 / 2, 0);
            View view2 = new View(this);
            view2.setLayoutParams(layoutParams2);
            view2.setBackground(getDrawable(2131230842));
            view2.setImportantForAccessibility(2);
            gridLayout.addView(view2);
        }
        gridLayout.setVisibility(0);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Read before setIntent, because isSearchMode reads the current intent. Reading it
        // afterwards would compare the new mode with itself and never restart.
        boolean isSearchMode = isSearchMode();
        boolean booleanExtra = intent.getBooleanExtra("open_keyboard", false);
        setIntent(intent);
        // switching between search and category mode needs a fresh layout
        if (booleanExtra != isSearchMode) {
            finish();
            startActivity(intent);
            return;
        }
        // Same mode: the layout is kept and the rail only takes in the new intent.
        railController.handleIntent(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();
        railController.resetSiblingViews();
    }
}
