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
 * the field letters are the names its callers read.
 */
public final class ActivityPlayerBinding {
    /** Root. */
    public FrameLayout a;
    /** btn_aspect. */
    public TextView b;
    /** btn_autoplay. */
    public TextView c;
    /** btn_play. */
    public TextView d;
    /** btn_speed. */
    public TextView e;
    /** btn_bookmark. */
    public TextView f;
    /** drama_meta. */
    public TextView g;
    /** drama_desc. */
    public TextView h;
    /** drama_title. */
    public TextView i;
    /** episode_grid. */
    public RecyclerView j;
    /** episode_ranges. */
    public LinearLayout k;
    /** episode_progress. */
    public TextView l;
    /** error_back. */
    public TextView m;
    /** error_retry (next episode). */
    public TextView n;
    /** error_panel. */
    public LinearLayout o;
    /** flash_message. */
    public TextView p;
    /** frame_overlay. */
    public LinearLayout q;
    /** frame_paused. */
    public TextView r;
    /** frame_title. */
    public LinearLayout s;
    /** player_backdrop. */
    public ImageView t;
    /** player_badges. */
    public LinearLayout u;
    /** player_dim. */
    public View v;
    /** player_info. */
    public LinearLayout w;
    /** player_scrim. */
    public View x;
    /** player_surface. */
    public FrameLayout y;
    /** player_view. */
    public PlayerView z;
    /** progress_bar (max 1000). */
    public ProgressBar A;
    /** replay_button. */
    public TextView B;
    /** subtitle_close. */
    public TextView C;
    /** subtitle_list. */
    public RecyclerView D;
    /** subtitle_panel. */
    public LinearLayout E;
    /** time_duration. */
    public TextView F;
    /** time_position. */
    public TextView G;
    /** video_frame. */
    public FrameLayout H;
}
