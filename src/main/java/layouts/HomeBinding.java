package layouts;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.dalneno.R;
import tv.dalneno.ui.TvScrollView;

/** View binding of the Home screen (layout activity_home). */
public final class HomeBinding implements ViewBinding {
    /** The shelf rows' column inside the scrolling content. */
    public static final class Panel {
        public final LinearLayout container;

        public Panel(LinearLayout container) {
            this.container = container;
        }
    }

    public final FrameLayout root;
    public final ImageView backdrop;
    public final LinearLayout heroPanel;
    public final TextView heroBadge;
    public final TextView heroTitle;
    public final TextView heroMeta;
    public final TextView heroDescription;
    /** The hero's preview: its root, video, cover and end label. */
    public final FrameLayout previewRoot;
    public final PlayerView previewVideo;
    public final View previewCover;
    public final TextView previewLabel;
    public final Panel panel;
    public final View railRoot;
    public final ProgressBar loadingView;
    public final TvScrollView contentView;
    public final LinearLayout errorLayout;
    public final TextView errorText;
    public final Button retryButton;

    private HomeBinding(FrameLayout root) {
        this.root = root;
        this.backdrop = require(root, R.id.home_backdrop);
        this.heroPanel = require(root, R.id.home_hero_panel);
        this.heroBadge = require(root, R.id.home_hero_badge);
        this.heroTitle = require(root, R.id.home_hero_title);
        this.heroMeta = require(root, R.id.home_hero_meta);
        this.heroDescription = require(root, R.id.home_hero_description);
        this.previewRoot = require(root, R.id.home_preview);
        this.previewVideo = require(root, R.id.home_preview_video);
        this.previewCover = require(root, R.id.home_preview_cover);
        this.previewLabel = require(root, R.id.home_preview_label);
        this.panel = new Panel(require(root, R.id.home_shelves));
        this.railRoot = require(root, R.id.sidebar_content);
        this.loadingView = require(root, R.id.home_loading);
        this.contentView = require(root, R.id.home_content);
        this.errorLayout = require(root, R.id.home_error_layout);
        this.errorText = require(root, R.id.home_error_text);
        this.retryButton = require(root, R.id.home_retry);
    }

    private static <T extends View> T require(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    public static HomeBinding inflate(LayoutInflater inflater) {
        return new HomeBinding((FrameLayout) inflater.inflate(R.layout.activity_home, null, false));
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
