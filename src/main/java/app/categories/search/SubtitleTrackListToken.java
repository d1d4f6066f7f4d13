package app.categories.search;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.SubtitleTrack;

/**
 * The subclass keeps the List type argument readable at runtime, for the player's
 * episode_subtitle_tracks JSON.
 */
public final class SubtitleTrackListToken extends TypeToken<List<SubtitleTrack>> {
}
