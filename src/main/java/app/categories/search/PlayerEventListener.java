package app.categories.search;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.dalneno.R;
import tv.dalneno.ui.FeaturedActivity;
import tv.dalneno.ui.PlayerActivity;

import views.CardHolder;

/**
 * One listener serves three targets chosen by kind: 0 casts target to FeaturedActivity, 1 to
 * PlayerActivity, any other value to ProgressIndicator. Callbacks without a switch on kind do
 * nothing for every target.
 */
public final class PlayerEventListener implements U.V_2 {
    public final int kind;
    public final Object target;

    public PlayerEventListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        switch (this.kind) {
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                b0.G_2 exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    // Reason 5 is handled like playback state 4 in onPlaybackStateChanged: mark
                    // finished, warn about a numbering gap, leave the episode and drop its saved
                    // position. Keep both branches in step.
                    if (reason == 5) {
                        playerActivity.finished = true;
                        int index = exoPlayer.t();
                        if (playerActivity.isNumberingGapAfter(index)) {
                            Toast.makeText(playerActivity, R.string.player_gap_unavailable, 1).show();
                        }
                        playerActivity.onEpisodeLeft(exoPlayer.t());
                        playerActivity.sharedPrefs().edit().remove(playerActivity.episodePositionKey(exoPlayer.t())).apply();
                    }
                    // Control labels refresh on every play-when-ready change, not only at the end.
                    playerActivity.updateControlLabels();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onMediaItemTransition(U.H_2 mediaItem, int reason) {
        switch (this.kind) {
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                playerActivity.updateWatchTracker();
                b0.G_2 exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    // The frame swap animation runs only for reason 1.
                    if (reason == 1) {
                        playerActivity.animateFrameSwap(1);
                    }
                    // finished is reset before the new flag is computed, because the new item has
                    // not ended.
                    playerActivity.finished = false;
                    // Passes true when autoplay is off or a numbering gap follows the new index.
                    exoPlayer.S(!playerActivity.autoplayEnabled || playerActivity.isNumberingGapAfter(exoPlayer.t()));
                    playerActivity.hideSettingsPanel();
                    EpisodeAdapter episodeAdapter = playerActivity.episodeAdapter;
                    if (episodeAdapter != null) {
                        episodeAdapter.setCurrent(exoPlayer.t());
                        // Episodes are grouped 20 per range: index 45 highlights range 2, index 19
                        // range 0.
                        playerActivity.highlightEpisodeRange(exoPlayer.t() / 20);
                        U.J_2 activityPlayerBinding = playerActivity.binding;
                        if (activityPlayerBinding != null) {
                            ((RecyclerView) activityPlayerBinding.j).c0(exoPlayer.t());
                            // Track preferences are applied before subtitle options are rebuilt,
                            // the same order onTracksChanged uses.
                            playerActivity.applyTrackPreferences(exoPlayer);
                            playerActivity.refreshSubtitleOptions();
                            playerActivity.updateProgressUi();
                            return;
                        }
                        T1.h_2.m0("binding");
                        throw null;
                    }
                    T1.h_2.m0("episodeAdapter");
                    throw null;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPlayerError(U.P_2 error) {
        int visibility = 0;
        switch (this.kind) {
            case 0:
                return;
            case 1:
                T1.h_2.r(error, "error");
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                // The failed resume is reported before any error UI is shown.
                playerActivity.reportResumeResult("playback_error", false);
                b0.G_2 exoPlayer = playerActivity.player;
                U.J_2 activityPlayerBinding = playerActivity.binding;
                if (activityPlayerBinding == null) {
                    T1.h_2.m0("binding");
                    throw null;
                }
                ((LinearLayout) activityPlayerBinding.o).setVisibility(0);
                U.J_2 nextBinding = playerActivity.binding;
                if (nextBinding == null) {
                    T1.h_2.m0("binding");
                    throw null;
                }
                View textView = (TextView) nextBinding.n;
                // Only offer the next-episode action when the timeline has an item after the current one.
                if (exoPlayer != null) {
                    U.b0_2 timeline = exoPlayer.x();
                    if (!timeline.q()) {
                        int index = exoPlayer.t();
                        exoPlayer.f0();
                        int repeatMode = exoPlayer.F;
                        // Repeat mode 1 is queried as mode 0; other modes pass through unchanged.
                        // A returned index of -1 hides the next action.
                        int nextRepeatMode = repeatMode == 1 ? 0 : repeatMode;
                        exoPlayer.f0();
                        if (timeline.e(index, nextRepeatMode, exoPlayer.G) == -1) {
                            visibility = 8;
                        }
                    } else {
                        visibility = 8;
                    }
                } else {
                    visibility = 8;
                }
                // visibility stays 0 only when a following item exists; an empty timeline or a
                // missing player gives 8.
                textView.setVisibility(visibility);
                U.J_2 hintBinding = playerActivity.binding;
                if (hintBinding == null) {
                    T1.h_2.m0("binding");
                    throw null;
                }
                ((TextView) hintBinding.p).setVisibility(8);
                // Focus moves into the error view only while the episode panel is hidden, so an
                // open panel keeps its focus.
                if (!playerActivity.isEpisodePanelShown()) {
                    U.J_2 focusBinding = playerActivity.binding;
                    if (focusBinding == null) {
                        T1.h_2.m0("binding");
                        throw null;
                    }
                    ((TextView) focusBinding.B).requestFocus();
                }
                return;
            default:
                T1.h_2.r(error, "error");
                ProgressIndicator progressIndicator = (ProgressIndicator) this.target;
                progressIndicator.coverView.setVisibility(0);
                Handler handler = progressIndicator.handler;
                RecoveryTask recoveryTask = progressIndicator.recoveryTask;
                // Removing the pending task first keeps a single retry queued, run 350 ms after
                // the latest error.
                handler.removeCallbacks(recoveryTask);
                handler.postDelayed(recoveryTask, 350L);
                return;
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                b0.G_2 exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    if (playbackState == 4) {
                        playerActivity.finished = true;
                        int index = exoPlayer.t();
                        if (playerActivity.isNumberingGapAfter(index)) {
                            Toast.makeText(playerActivity, R.string.player_gap_unavailable, 1).show();
                        }
                        playerActivity.onEpisodeLeft(exoPlayer.t());
                        playerActivity.sharedPrefs().edit().remove(playerActivity.episodePositionKey(exoPlayer.t())).apply();
                    }
                    // Progress UI updates on every state change, whether or not the end handling
                    // ran.
                    playerActivity.updateProgressUi();
                    return;
                }
                return;
            default:
                if (playbackState == 4) {
                    ((ProgressIndicator) this.target).complete(true);
                }
                return;
        }
    }

    @Override
    public void onAvailableCommandsChanged(U.T_2 commands) {
    }

    @Override
    public void onCues(W.c_2 cueGroup) {
    }

    @Override
    public void onDeviceInfoChanged(U.l_2 deviceInfo) {
    }

    @Override
    public void onEvents(U.X_2 player, U.U_2 events) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        switch (this.kind) {
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                playerActivity.updateWatchTracker();
                return;
            default:
                return;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onMediaMetadataChanged(U.K_2 mediaMetadata) {
    }

    @Override
    public void onMetadata(U.M_2 metadata) {
    }

    @Override
    public void onPlaybackParametersChanged(U.Q_2 playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public void onPlayerErrorChanged(U.P_2 playbackException) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onTimelineChanged(U.b0_2 timeline, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(U.h0_2 trackSelectionParameters) {
    }

    @Override
    public void onTracksChanged(U.j0_2 tracks) {
        switch (this.kind) {
            case 1:
                T1.h_2.r(tracks, "tracks");
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                b0.G_2 exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    playerActivity.applyTrackPreferences(exoPlayer);
                }
                // Subtitle options are refreshed even when there is no player.
                playerActivity.refreshSubtitleOptions();
                return;
            default:
                return;
        }
    }

    @Override
    public void onVolumeChanged(float volume) {
    }

    @Override
    public void onRenderedFirstFrame() {
        switch (this.kind) {
            case 0:
                FeaturedActivity featuredActivity = (FeaturedActivity) this.target;
                CardHolder nextCard = (CardHolder) Q1.o_2.o0(1, featuredActivity.cards);
                View nextSurface = nextCard != null ? nextCard.view : null;
                // Views already above 0.99 alpha are skipped so repeated first frames do not
                // restart the fade.
                if (nextSurface != null && !(nextSurface.getAlpha() > 0.99f)) {
                    nextSurface.animate().alpha(1.0f).setDuration(260L).setInterpolator(TagViews.standardInterpolator).start();
                    return;
                }
                return;
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                playerActivity.reportResumeResult("first_frame", true);
                return;
            default:
                ((ProgressIndicator) this.target).coverView.setVisibility(8);
                return;
        }
    }

    @Override
    public void onVideoSizeChanged(U.m0_2 videoSize) {
        switch (this.kind) {
            case 1:
                T1.h_2.r(videoSize, "videoSize");
                // Ratios above 1.15 count as landscape: 1920 by 1080 gives about 1.78, 1080 by
                // 1080 gives 1.0 and stays portrait.
                float displayWidth = videoSize.a * videoSize.d;
                float displayHeight = videoSize.b;
                // Zero or negative sizes are ignored, which also avoids dividing by zero.
                if (!(displayWidth <= 0.0f) && !(displayHeight <= 0.0f)) {
                    boolean landscape = displayWidth / displayHeight > 1.15f;
                    PlayerActivity playerActivity = (PlayerActivity) this.target;
                    // Layout and aspect mode are reapplied only when the orientation actually
                    // flips.
                    if (landscape != playerActivity.landscape) {
                        playerActivity.landscape = landscape;
                        playerActivity.applyLayoutForOrientation();
                        // The aspect preference is stored per orientation, so it is reread after
                        // the flag changes.
                        playerActivity.aspectMode = T1.h_2.w(playerActivity.sharedPrefs().getInt(playerActivity.landscape ? "aspect_landscape" : "aspect_portrait", 0), 2);
                        playerActivity.applyResizeMode();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onCues(List cues) {
    }

    @Override
    public void onPositionDiscontinuity(U.W_2 oldPosition, U.W_2 newPosition, int reason) {
        switch (this.kind) {
            case 1:
                T1.h_2.r(oldPosition, "oldPosition");
                T1.h_2.r(newPosition, "newPosition");
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                b0.G_2 exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    // The old position is recorded with the current time before updateWatchTracker
                    // runs.
                    playerActivity.watchTracker.record(
                            SystemClock.elapsedRealtime(),
                            false,
                            oldPosition.b,
                            oldPosition.f,
                            exoPlayer.C().a);
                    playerActivity.updateWatchTracker();
                }
                // An index is counted only for reason 1 and when the new position's f is above 0.
                if (reason == 1 && newPosition.f > 0) {
                    playerActivity.countedEpisodes.add(Integer.valueOf(newPosition.b));
                }
                // Reason 0 leaves the old episode and drops its saved position, as the
                // end-of-playback paths do.
                if (reason == 0) {
                    int index = oldPosition.b;
                    playerActivity.onEpisodeLeft(index);
                    playerActivity.sharedPrefs().edit().remove(playerActivity.episodePositionKey(index)).apply();
                }
                return;
            default:
                return;
        }
    }
}
