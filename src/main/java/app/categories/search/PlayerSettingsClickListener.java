/*
 * Handles the player's control buttons. The speed, aspect and autoplay changes follow the same
 * order: emit player_setting_change with the old value, the new value and the drama id; update the
 * activity field; persist it to the activity's preferences; apply it to the player or view; then
 * refresh the labels. The watchlist toggle rebuilds a Drama from the activity's fields. It adds
 * the drama to the front of the stored list or removes the stored entry, writes the list back
 * synchronously, and sets the bookmark button from the result.
 */
package app.categories.search;

import android.content.Context;
import android.view.View;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import databinding.ActivityPlayerBinding;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Drama;
import tv.dalneno.data.LabelRef;
import tv.dalneno.data.Telemetry;
import tv.dalneno.ui.PlayerActivity;

/**
 * kind picks the control: 0 and 1 both toggle playback, 2 to 5 cycle or flip a setting, 6 closes
 * the subtitle panel, 7 retries playback, 8 changes episode, and any other kind finishes the activity.
 */
public final class PlayerSettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerSettingsClickListener(PlayerActivity playerActivity, int kind) {
        this.kind = kind;
        this.activity = playerActivity;
    }

    @Override
    public final void onClick(View view) {
        // Used by cases 4 and 5. In case 4 it is still false and stands in as the false value of
        // the pause decision; in case 5 it becomes the new saved state.
        boolean inWatchlist = false;
        PlayerActivity playerActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.togglePlayPause();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.togglePlayPause();
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                Telemetry telemetry = Telemetry.INSTANCE;
                Pair setting = new Pair("setting", "speed");
                // The event carries the next speed before speedIndex advances. The index wraps, so
                // with five speeds index 4 goes to 0.
                float[] speeds = playerActivity.playbackSpeeds;
                Float oldSpeed = speeds[playerActivity.speedIndex];
                Pair oldValue = new Pair("old_value", oldSpeed);
                Float newSpeed = speeds[(playerActivity.speedIndex + 1) % speeds.length];
                Pair newValue = new Pair("new_value", newSpeed);
                telemetry.emit("player_setting_change", MapsKt.mapOf(setting, oldValue, newValue, new Pair("drama_id", playerActivity.dramaId)));
                // Uses the same modulo as the logged new value, so the logged speed and the stored
                // speed match.
                playerActivity.speedIndex = (playerActivity.speedIndex + 1) % speeds.length;
                // The index is stored rather than the speed itself, so the saved choice depends on
                // playbackSpeeds keeping its order.
                playerActivity.getPreferences().edit().putInt("speed", playerActivity.speedIndex).apply();
                ExoPlayer player = playerActivity.player;
                // With no player, only the stored index and labels change; the new speed is not
                // applied here.
                if (player != null) {
                    float speed = speeds[playerActivity.speedIndex];
                    PlaybackParameters parameters = player.getPlaybackParameters();
                    // Pitch is carried over from the current parameters, so only the speed
                    // changes.
                    player.setPlaybackParameters(new PlaybackParameters(speed, parameters.pitch));
                }
                playerActivity.updateControlLabels();
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                Telemetry telemetry = Telemetry.INSTANCE;
                Pair setting = new Pair("setting", "aspect");
                Integer oldAspect = playerActivity.aspectMode;
                Pair oldValue = new Pair("old_value", oldAspect);
                // aspectMode cycles 0, 1, 2, 0; for example, from 2 the new value is (2 + 1) % 3 =
                // 0.
                Integer newAspect = (playerActivity.aspectMode + 1) % 3;
                Pair newValue = new Pair("new_value", newAspect);
                telemetry.emit("player_setting_change", MapsKt.mapOf(setting, oldValue, newValue, new Pair("drama_id", playerActivity.dramaId)));
                playerActivity.aspectMode = (playerActivity.aspectMode + 1) % 3;
                // Stored under a separate key for each orientation, so portrait and landscape keep
                // their own aspect choice.
                playerActivity.getPreferences().edit().putInt(playerActivity.landscape ? "aspect_landscape" : "aspect_portrait", playerActivity.aspectMode).apply();
                playerActivity.applyResizeMode();
                playerActivity.updateControlLabels();
                // The array is indexed by the new aspectMode with one message per mode, so its
                // length has to match the modulo of 3.
                playerActivity.showMessage((new int[]{2131820734, 2131820732, 2131820753})[playerActivity.aspectMode]);
                return;
            }
            case 4: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                Telemetry telemetry = Telemetry.INSTANCE;
                Pair setting = new Pair("setting", "autoplay");
                Boolean oldAutoplay = playerActivity.autoplayEnabled;
                Pair oldValue = new Pair("old_value", oldAutoplay);
                Boolean newAutoplay = !playerActivity.autoplayEnabled;
                Pair newValue = new Pair("new_value", newAutoplay);
                telemetry.emit("player_setting_change", MapsKt.mapOf(setting, oldValue, newValue, new Pair("drama_id", playerActivity.dramaId)));
                // ^= true flips the flag, matching the negated value logged just above.
                playerActivity.autoplayEnabled ^= true;
                playerActivity.getPreferences().edit().putBoolean("autoplay", playerActivity.autoplayEnabled).apply();
                ExoPlayer player = playerActivity.player;
                if (player != null) {
                    // Pauses at the end of each item when autoplay is off, or when
                    // isNumberingGapAfter reports a gap after the current item; otherwise the
                    // false value of inWatchlist lets playback run on.
                    player.setPauseAtEndOfMediaItems(!playerActivity.autoplayEnabled || playerActivity.isNumberingGapAfter(player.getCurrentMediaItemIndex()) ? true : inWatchlist);
                }
                playerActivity.updateControlLabels();
                // The message is chosen by the state after the flip.
                playerActivity.showMessage(playerActivity.autoplayEnabled ? 2131820724 : 2131820723);
                return;
            }
            case 5: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                Gson serializer = WatchlistStore.gson;
                int dramaId = playerActivity.dramaId;
                String title = playerActivity.dramaTitle;
                String cover = playerActivity.coverUrl;
                List tags = playerActivity.dramaTags;
                String description = playerActivity.description;
                int episodeCount = playerActivity.episodeUrls.size();
                int availableCount = playerActivity.episodeUrls.size();
                String labelName = playerActivity.platform;
                // A platform name becomes a LabelRef with id 0 and an empty third argument; with
                // no platform the label is null.
                LabelRef label = labelName != null ? new LabelRef(0, labelName, "") : null;
                String orientation = playerActivity.landscape ? "landscape" : null;
                // Both count arguments use episodeUrls.size(), and the three long arguments are 0.
                Drama drama = new Drama(dramaId, title, "", cover, description, tags, 0L, 0L, 0L, false, episodeCount, availableCount, null, label,
                        orientation, null, null, CollectionsKt.emptyList());
                // Only positive ids are stored. For an id of 0 or below, the list is untouched,
                // inWatchlist stays false and the button shows the not-saved state.
                if (drama.getId() > 0) {
                    List stored = WatchlistStore.loadWatchlist(playerActivity);
                    Intrinsics.checkNotNullParameter(stored, "<this>");
                    // A new ArrayList is made so that inserting or removing does not touch the
                    // list that was loaded.
                    ArrayList updated = new ArrayList<>(stored);
                    Iterator iterator = updated.iterator();
                    // Linear search for the first entry with the same id; index ends at -1 when
                    // none matches. For example, stored ids [7, 3, 9] with id 3 give index 1.
                    int index = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        if (((Drama) iterator.next()).getId() == drama.getId()) {
                            break;
                        }
                        index++;
                    }
                    // Not found means this click saves the drama; found means this click removes
                    // it.
                    if (index < 0) {
                        inWatchlist = true;
                    } else {
                        inWatchlist = false;
                    }
                    if (inWatchlist) {
                        // New entries go to the front, so the list runs newest first.
                        updated.add(0, drama);
                    } else {
                        // remove(int) removes by position, so only the first entry with this id is
                        // removed.
                        updated.remove(index);
                    }
                    // commit() writes synchronously and returns false on failure. inWatchlist is
                    // then flipped back so the button shows the stored state, which did not
                    // change, and no event is emitted.
                    if (!playerActivity.getSharedPreferences("dalneno_watchlist", Context.MODE_PRIVATE).edit().putString("items", WatchlistStore.gson.toJson(updated))
                            .commit()) {
                        inWatchlist ^= true;
                    } else {
                        Telemetry telemetry = Telemetry.INSTANCE;
                        Integer savedId = drama.getId();
                        Pair idPair = new Pair("drama_id", savedId);
                        Boolean savedFlag = inWatchlist;
                        Pair savedPair = new Pair("saved", savedFlag);
                        Pair storagePair = new Pair("storage", "local");
                        Boolean success = Boolean.TRUE;
                        // success is always true here because the event is only sent after a
                        // successful commit.
                        telemetry.emit("favorite_change", MapsKt.mapOf(idPair, savedPair, storagePair, new Pair("success", success)));
                    }
                }
                ActivityPlayerBinding binding = playerActivity.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The activated state follows inWatchlist, including after a failed write or a
                // non-positive id.
                binding.btnBookmark.setActivated(inWatchlist);
                ActivityPlayerBinding binding2 = playerActivity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // The content description and the message both follow the final inWatchlist value.
                binding2.btnBookmark.setContentDescription(playerActivity.getString(inWatchlist ? 2131820858 : 2131820854));
                playerActivity.showMessage(inWatchlist ? 2131820855 : 2131820859);
                return;
            }
            case 6: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.hideSubtitlePanel();
                return;
            }
            case 7: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                playerActivity.retryPlayback();
                return;
            }
            case 8: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // Passes a step of 1 to stepEpisode.
                playerActivity.stepEpisode(1);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(playerActivity, "this$0");
                // Any kind outside 0 to 8 finishes the activity.
                playerActivity.finish();
                return;
            }
        }
    }
}
