/*
 * Sections the sidebar controller can navigate to and mark as current.
 */
package app.categories.search;

public enum NavSection {
    SEARCH,
    FEATURED,
    HOME,
    RANKING,
    CATEGORIES,
    WATCHLIST,
    HISTORY,
    PROFILE,
    SETTINGS
}
