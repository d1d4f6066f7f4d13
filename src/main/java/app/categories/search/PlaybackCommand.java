package app.categories.search;

/**
 * Playback actions. Reordering the entries changes their ordinals.
 */
public enum PlaybackCommand {
    PREVIOUS,
    NEXT,
    REWIND,
    FORWARD,
    TOGGLE,
    PLAY,
    PAUSE,
    MENU,
    CONSUME
}
