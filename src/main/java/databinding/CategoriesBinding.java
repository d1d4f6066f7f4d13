/*
 * Holds the categories screen's views, two included panels among them, as the caller passes them;
 * nothing here looks views up or checks for null. Other code reads these fields directly: the back
 * handler tests filterPanel, and ScreenAction posts to categoryList.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bindings.PanelBinding;

/**
 * Binding of the categories / search screen (layout 0x7F0D001C); CategoriesActivity looks the
 * views up and passes them in id order. The side rail is found by SidebarController itself.
 */
public final class CategoriesBinding {
    public final FrameLayout root;
    public final LinearLayout sideColumn;
    public final View sideDivider;
    public final LinearLayout categoryListPlaceholder;
    public final RecyclerView dramas;
    /**
     * A PanelBinding whose third slot is the backdrop; the back handler tests that view's
     * visibility to decide whether back closes the panel or leaves the app.
     */
    public final PanelBinding filterPanel;
    /**
     * ScreenAction's kind 5 posts its focus runnable to this list, so focus moves only after the
     * work already running on the main thread ends.
     */
    public final RecyclerView categoryList;
    public final FrameLayout categoryHeader;
    /**
     * The second PanelBinding, whose five slots hold the keyboard's views.
     */
    public final PanelBinding keyboard;
    public final ProgressBar loading;
    public final TextView openFilter;
    public final TextView pageTitle;
    public final LinearLayout resultsColumn;
    public final FrameLayout resultsHeader;
    public final GridLayout resultsPlaceholder;
    public final LinearLayout searchHeader;
    public final LinearLayout searchHotList;
    public final RecyclerView searchRecommended;
    public final GridLayout searchRecommendedPlaceholder;
    public final TextView searchHint;
    public final TextView searchSubtitle;
    public final TextView searchTitle;
    /**
     * statusPanel, statusRetry and statusMessage are separate fields; the binding keeps no link
     * between them.
     */
    public final LinearLayout statusPanel;
    public final TextView statusRetry;
    public final TextView statusMessage;

    /**
     * Parameters run in the same order as the fields. Many share a type, such as the three search
     * TextViews, so a swapped pair compiles and binds the wrong views.
     */
    public CategoriesBinding(FrameLayout root, LinearLayout sideColumn, View sideDivider,
            LinearLayout categoryListPlaceholder, RecyclerView dramas, PanelBinding filterPanel,
            RecyclerView categoryList, FrameLayout categoryHeader, PanelBinding keyboard, ProgressBar loading,
            TextView openFilter, TextView pageTitle, LinearLayout resultsColumn, FrameLayout resultsHeader,
            GridLayout resultsPlaceholder, LinearLayout searchHeader, LinearLayout searchHotList,
            RecyclerView searchRecommended, GridLayout searchRecommendedPlaceholder, TextView searchHint,
            TextView searchSubtitle, TextView searchTitle, LinearLayout statusPanel, TextView statusRetry,
            TextView statusMessage) {
        this.root = root;
        this.sideColumn = sideColumn;
        this.sideDivider = sideDivider;
        this.categoryListPlaceholder = categoryListPlaceholder;
        this.dramas = dramas;
        this.filterPanel = filterPanel;
        this.categoryList = categoryList;
        this.categoryHeader = categoryHeader;
        this.keyboard = keyboard;
        this.loading = loading;
        this.openFilter = openFilter;
        this.pageTitle = pageTitle;
        this.resultsColumn = resultsColumn;
        this.resultsHeader = resultsHeader;
        this.resultsPlaceholder = resultsPlaceholder;
        this.searchHeader = searchHeader;
        this.searchHotList = searchHotList;
        this.searchRecommended = searchRecommended;
        this.searchRecommendedPlaceholder = searchRecommendedPlaceholder;
        this.searchHint = searchHint;
        this.searchSubtitle = searchSubtitle;
        this.searchTitle = searchTitle;
        this.statusPanel = statusPanel;
        this.statusRetry = statusRetry;
        this.statusMessage = statusMessage;
    }

    public FrameLayout getRoot() {
        return root;
    }
}
