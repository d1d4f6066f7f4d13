/*
 * Four constants naming the styles in which a row can be drawn.
 */
package app.categories.search;

public enum RowStyle {
    PLAIN,
    RANKED,
    PROGRESS,
    SEARCH
}
