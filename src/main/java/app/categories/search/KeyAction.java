package app.categories.search;

/**
 * Key behaviours. KeyboardAdapter.onBindViewHolder maps them by ordinal, so this order must not change.
 */
public enum KeyAction {
    INPUT,
    BACKSPACE,
    SPACE,
    CLEAR
}
