package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views of layout activity_player. PlayerActivity.onCreate looks each id up and fills the fields;
 * each field is named after its layout id.
 */
public final class ActivityPlayerBinding {
    /** Root. */
    public FrameLayout root;
    /** btn_aspect. */
    public TextView btnAspect;
    /** btn_autoplay. */
    public TextView btnAutoplay;
    /** btn_play. */
    public TextView btnPlay;
    /** btn_speed. */
    public TextView btnSpeed;
    /** btn_bookmark. */
    public TextView btnBookmark;
    /** drama_meta. */
    public TextView dramaMeta;
    /** drama_desc. */
    public TextView dramaDesc;
    /** drama_title. */
    public TextView dramaTitle;
    /** episode_grid. */
    public RecyclerView episodeGrid;
    /** episode_ranges. */
    public LinearLayout episodeRanges;
    /** episode_progress. */
    public TextView episodeProgress;
    /** error_back. */
    public TextView errorBack;
    /** error_retry (next episode). */
    public TextView errorRetry;
    /** error_panel. */
    public LinearLayout errorPanel;
    /** flash_message. */
    public TextView flashMessage;
    /** frame_overlay. */
    public LinearLayout frameOverlay;
    /** frame_paused. */
    public TextView framePaused;
    /** frame_title. */
    public LinearLayout frameTitle;
    /** player_backdrop. */
    public ImageView playerBackdrop;
    /** player_badges. */
    public LinearLayout playerBadges;
    /** player_dim. */
    public View playerDim;
    /** player_info. */
    public LinearLayout playerInfo;
    /** player_scrim. */
    public View playerScrim;
    /** player_surface. */
    public FrameLayout playerSurface;
    /** player_view. */
    public PlayerView playerView;
    /** progress_bar (max 1000). */
    public ProgressBar progressBar;
    /** replay_button. */
    public TextView replayButton;
    /** subtitle_close. */
    public TextView subtitleClose;
    /** subtitle_list. */
    public RecyclerView subtitleList;
    /** subtitle_panel. */
    public LinearLayout subtitlePanel;
    /** time_duration. */
    public TextView timeDuration;
    /** time_position. */
    public TextView timePosition;
    /** video_frame. */
    public FrameLayout videoFrame;
}
