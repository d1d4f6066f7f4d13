/*
 * Routes Media3 player events to one of three targets chosen by kind: 0 fades in the next featured
 * card's video on its first frame, 1 drives the full player screen (episode completion, saved
 * positions, error panel, subtitles, orientation and watch tracking), and any other value drives a
 * progress indicator's cover and recovery retry. Each handled event casts target to the class its
 * kind implies, so a mismatched pair fails with ClassCastException. Episode completion is reached
 * from three callbacks (pause at item end, ended state, automatic transition), and each one marks
 * the episode and drops its stored position.
 */
package app.categories.search;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

import databinding.ActivityPlayerBinding;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import tv.dalneno.R;
import tv.dalneno.ui.FeaturedActivity;
import tv.dalneno.ui.PlayerActivity;

import binding.FeaturedCardBinding;

public final class PlayerEventListener implements Player.Listener {
    /**
     * Selects the branch in each callback and the class that target is cast to: 0
     * FeaturedActivity, 1 PlayerActivity, anything else ProgressIndicator.
     */
    public final int kind;
    /**
     * The screen or indicator the events act on; it is not null-checked before the cast.
     */
    public final Object target;

    public PlayerEventListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * With pause at end of media items enabled (set in onMediaItemTransition), Media3 reports
     * reaching an item's end as a playWhenReady change with reason END_OF_MEDIA_ITEM instead of
     * moving on, so completion is handled here as well as in onPlaybackStateChanged.
     */
    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        switch (this.kind) {
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ExoPlayer exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) {
                        playerActivity.finished = true;
                        int index = exoPlayer.getCurrentMediaItemIndex();
                        // A numbering gap after the finished index shows a long toast before
                        // completion is recorded.
                        if (playerActivity.isNumberingGapAfter(index)) {
                            Toast.makeText(playerActivity, R.string.player_gap_unavailable, Toast.LENGTH_LONG).show();
                        }
                        playerActivity.markEpisodeCompleted(exoPlayer.getCurrentMediaItemIndex());
                        // Removes the saved resume position of the finished item, keyed by
                        // episodePositionKey of its index.
                        playerActivity.getPreferences().edit().remove(playerActivity.episodePositionKey(exoPlayer.getCurrentMediaItemIndex())).apply();
                    }
                    // Labels refresh on every playWhenReady change, not only at item end; nothing
                    // happens while player is null.
                    playerActivity.updateControlLabels();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        switch (this.kind) {
            case 1:
                // The watch tracker refreshes before the player check, so it runs even when player
                // is null.
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                playerActivity.updateWatchTracker();
                ExoPlayer exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    // Only automatic advances animate the frame swap; seeks and playlist changes
                    // switch without it.
                    if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                        playerActivity.animateFrameSwap(1);
                    }
                    playerActivity.finished = false;
                    // Re-evaluated for each new item: playback pauses at the item's end when
                    // autoplay is off or a numbering gap follows it. With autoplay on and no gap,
                    // it flows straight into the next item.
                    exoPlayer.setPauseAtEndOfMediaItems(!playerActivity.autoplayEnabled || playerActivity.isNumberingGapAfter(exoPlayer.getCurrentMediaItemIndex()));
                    playerActivity.hideErrorPanel();
                    // episodeAdapter and binding must both be set before a transition arrives with
                    // a live player; if either is unset, UninitializedPropertyAccessException is
                    // thrown.
                    EpisodeAdapter episodeAdapter = playerActivity.episodeAdapter;
                    if (episodeAdapter != null) {
                        episodeAdapter.setCurrent(exoPlayer.getCurrentMediaItemIndex());
                        // Integer division groups episodes in ranges of 20: index 45 highlights
                        // range 2, which covers indexes 40 to 59.
                        playerActivity.highlightEpisodeRange(exoPlayer.getCurrentMediaItemIndex() / 20);
                        ActivityPlayerBinding activityPlayerBinding = playerActivity.binding;
                        if (activityPlayerBinding != null) {
                            activityPlayerBinding.episodeGrid.scrollToPosition(exoPlayer.getCurrentMediaItemIndex());
                            playerActivity.applySubtitlePreference(exoPlayer);
                            playerActivity.refreshSubtitleOptions();
                            playerActivity.updateProgressUi();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("episodeAdapter");
                    throw null;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        int visibility = View.VISIBLE;
        switch (this.kind) {
            // Featured cards ignore playback errors, just as they ignore playback state changes.
            case 0:
                return;
            case 1:
                Intrinsics.checkNotNullParameter(error, "error");
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                // The resume attempt is reported as failed, with reason playback_error, before the
                // panel appears.
                playerActivity.reportResumeResult("playback_error", false);
                ExoPlayer exoPlayer = playerActivity.player;
                ActivityPlayerBinding activityPlayerBinding = playerActivity.binding;
                if (activityPlayerBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                activityPlayerBinding.errorPanel.setVisibility(View.VISIBLE);
                ActivityPlayerBinding nextBinding = playerActivity.binding;
                if (nextBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextView nextButton = nextBinding.errorRetry;
                // Only offer the next-episode action when the timeline has an item after the current one.
                if (exoPlayer != null) {
                    Timeline timeline = exoPlayer.getCurrentTimeline();
                    if (!timeline.isEmpty()) {
                        int index = exoPlayer.getCurrentMediaItemIndex();
                        int repeatMode = exoPlayer.getRepeatMode();
                        // Repeat-one is treated as off so the current item does not count as its
                        // own successor. Under repeat-all the last item wraps to the first, so the
                        // button stays visible there.
                        int nextRepeatMode = repeatMode == Player.REPEAT_MODE_ONE ? Player.REPEAT_MODE_OFF : repeatMode;
                        if (timeline.getNextWindowIndex(index, nextRepeatMode, exoPlayer.getShuffleModeEnabled()) == C.INDEX_UNSET) {
                            visibility = View.GONE;
                        }
                    } else {
                        visibility = View.GONE;
                    }
                } else {
                    visibility = View.GONE;
                }
                // visibility stays VISIBLE only when a following item exists; an empty timeline or a
                // missing player gives GONE.
                nextButton.setVisibility(visibility);
                ActivityPlayerBinding hintBinding = playerActivity.binding;
                if (hintBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // Any flash message is hidden while the error panel is shown.
                hintBinding.flashMessage.setVisibility(View.GONE);
                // Focus moves to the replay button unless the subtitle panel is open, in which
                // case the panel keeps focus.
                if (!playerActivity.isSubtitlePanelShown()) {
                    ActivityPlayerBinding focusBinding = playerActivity.binding;
                    if (focusBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    focusBinding.replayButton.requestFocus();
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(error, "error");
                ProgressIndicator progressIndicator = (ProgressIndicator) this.target;
                // Progress indicator path: the cover is shown and the recovery task is
                // rescheduled. Removing the task first leaves at most one pending run, so a burst
                // of errors retries once, 350 ms after the last error.
                progressIndicator.coverView.setVisibility(View.VISIBLE);
                Handler handler = progressIndicator.handler;
                Runnable recoveryTask = progressIndicator.recoveryTask;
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
                ExoPlayer exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    if (playbackState == Player.STATE_ENDED) {
                        playerActivity.finished = true;
                        int index = exoPlayer.getCurrentMediaItemIndex();
                        if (playerActivity.isNumberingGapAfter(index)) {
                            Toast.makeText(playerActivity, R.string.player_gap_unavailable, Toast.LENGTH_LONG).show();
                        }
                        playerActivity.markEpisodeCompleted(exoPlayer.getCurrentMediaItemIndex());
                        playerActivity.getPreferences().edit().remove(playerActivity.episodePositionKey(exoPlayer.getCurrentMediaItemIndex())).apply();
                    }
                    // The progress UI refreshes on every playback state change while a player
                    // exists.
                    playerActivity.updateProgressUi();
                    return;
                }
                return;
            default:
                // For the progress indicator only the ended state matters; it completes the
                // indicator with true.
                if (playbackState == Player.STATE_ENDED) {
                    ((ProgressIndicator) this.target).complete(true);
                }
                return;
        }
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
    }

    @Override
    public void onCues(CueGroup cueGroup) {
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        switch (this.kind) {
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                // Both starting and stopping playback refresh the watch tracker.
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
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException playbackException) {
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
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters trackSelectionParameters) {
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(tracks, "tracks");
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ExoPlayer exoPlayer = playerActivity.player;
                // The stored subtitle preference is re-applied whenever the track set changes; the
                // option list refreshes even when player is null.
                if (exoPlayer != null) {
                    playerActivity.applySubtitlePreference(exoPlayer);
                }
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
                // Fades in the player view of the card at index 1 over 260 ms unless its alpha is
                // already above 0.99. With fewer than two cards, getOrNull returns null and
                // nothing happens.
                FeaturedCardBinding nextCard = CollectionsKt.getOrNull(featuredActivity.cards, 1);
                View nextSurface = nextCard != null ? nextCard.playerView : null;
                if (nextSurface != null && !(nextSurface.getAlpha() > 0.99f)) {
                    nextSurface.animate().alpha(1.0f).setDuration(260L).setInterpolator(TagViews.standardInterpolator).start();
                    return;
                }
                return;
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                // The first rendered frame marks the resume attempt as successful.
                playerActivity.reportResumeResult("first_frame", true);
                return;
            // For the progress indicator, the first frame hides the cover that an error showed.
            default:
                ((ProgressIndicator) this.target).coverView.setVisibility(View.GONE);
                return;
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(videoSize, "videoSize");
                // Display width corrects for non-square pixels. For example, 1440 by 1080 with
                // ratio 1.333 gives about 1920 by 1080, ratio 1.78, which is above 1.15 and so
                // landscape; 1080 by 1920 with ratio 1 gives 0.56, which is portrait.
                float displayWidth = videoSize.width * videoSize.pixelWidthHeightRatio;
                float displayHeight = videoSize.height;
                // Sizes with a zero or negative side, such as an unknown size, change nothing.
                if (!(displayWidth <= 0.0f) && !(displayHeight <= 0.0f)) {
                    boolean landscape = displayWidth / displayHeight > 1.15f;
                    PlayerActivity playerActivity = (PlayerActivity) this.target;
                    // Layout and aspect mode are reapplied only when the orientation flips;
                    // repeated reports with the same orientation do nothing.
                    if (landscape != playerActivity.landscape) {
                        playerActivity.landscape = landscape;
                        playerActivity.applyLayoutForOrientation();
                        // Each orientation keeps its own stored aspect mode, defaulting to 0 and
                        // capped at 2: a stored 5 becomes 2, while negative values pass through
                        // unchanged.
                        playerActivity.aspectMode = RangesKt.coerceAtMost(playerActivity.getPreferences().getInt(playerActivity.landscape ? "aspect_landscape" : "aspect_portrait", 0), 2);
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
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(oldPosition, "oldPosition");
                Intrinsics.checkNotNullParameter(newPosition, "newPosition");
                PlayerActivity playerActivity = (PlayerActivity) this.target;
                ExoPlayer exoPlayer = playerActivity.player;
                if (exoPlayer != null) {
                    // Before the jump, the old item index and position are recorded with the
                    // current elapsed time and playback speed.
                    playerActivity.watchTracker.record(
                            SystemClock.elapsedRealtime(),
                            false,
                            oldPosition.mediaItemIndex,
                            oldPosition.positionMs,
                            exoPlayer.getPlaybackParameters().speed);
                    playerActivity.updateWatchTracker();
                }
                // An index is counted only for reason 1 and when the new position's positionMs is above 0.
                if (reason == Player.DISCONTINUITY_REASON_SEEK && newPosition.positionMs > 0) {
                    playerActivity.countedEpisodes.add(Integer.valueOf(newPosition.mediaItemIndex));
                }
                // An automatic transition completes the old item and removes its saved position.
                // This is the third completion path, besides the end-of-item pause and
                // STATE_ENDED.
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    int index = oldPosition.mediaItemIndex;
                    playerActivity.markEpisodeCompleted(index);
                    playerActivity.getPreferences().edit().remove(playerActivity.episodePositionKey(index)).apply();
                }
                return;
            default:
                return;
        }
    }
}
