/*
 * Inflates the Featured screen and binds its eight required child views in the constructor. Each
 * lookup goes through require, so the first id missing from the layout throws and names that id,
 * and the fields after it are never looked up.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.dalneno.R;

/** View binding of the Featured screen (layout activity_featured): the card stage and its states. */
public final class FeaturedStageBinding implements ViewBinding {
    public final FrameLayout root;
    public final View previousCard;
    public final View primaryCard;
    public final View nextCard;
    public final ProgressBar progressBar;
    public final LinearLayout errorView;
    public final TextView message;
    public final Button retryButton;
    /** The banner over the primary card, shown when its preview has ended. */
    public final TextView label;

    private FeaturedStageBinding(FrameLayout root) {
        this.root = root;
        this.previousCard = require(root, R.id.featured_card_previous);
        this.primaryCard = require(root, R.id.featured_card_primary);
        this.nextCard = require(root, R.id.featured_card_next);
        this.progressBar = require(root, R.id.featured_progress);
        this.errorView = require(root, R.id.featured_error);
        this.message = require(root, R.id.featured_message);
        this.retryButton = require(root, R.id.featured_retry);
        this.label = require(root, R.id.featured_label);
    }

    /**
     * T is inferred from the field the result is assigned to, so an id bound to a view of another
     * class fails at that assignment with ClassCastException.
     */
    private static <T extends View> T require(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    public static FeaturedStageBinding inflate(LayoutInflater inflater) {
        // With no parent given, the root's own layout attributes from the XML are dropped; the
        // cast expects the layout's root to be a FrameLayout.
        return new FeaturedStageBinding((FrameLayout) inflater.inflate(R.layout.activity_featured, null, false));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
