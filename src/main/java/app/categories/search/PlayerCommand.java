/*
 * Player command constants, each a plain value with no fields.
 */
package app.categories.search;

public enum PlayerCommand {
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
