/*
 * Callback for the player screen: kind 0 plays the episode given as an Int, and any other kind
 * applies a SubtitleChoice.
 */
package app.categories.search

import tv.dalneno.data.Telemetry
import tv.dalneno.ui.PlayerActivity

internal class PlayerCallbackLambda(
    private val kind: Int,
    private val activity: PlayerActivity
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> activity.playEpisode(value as Int)
            else -> {
                val choice = value as SubtitleChoice
                // This is emitted before subtitleLanguage changes, so old_value holds the previous
                // language.
                Telemetry.emit(
                    "player_setting_change",
                    mapOf("setting" to "subtitle", "old_value" to activity.subtitleLanguage, "new_value" to choice.code, "drama_id" to activity.dramaId)
                )
                activity.subtitleLanguage = choice.code
                // Saves the choice, then applies it to the player only when one exists.
                activity.preferences.edit().putString("subtitle_language", activity.subtitleLanguage).apply()
                activity.player?.let(activity::applySubtitlePreference)
                activity.hideSubtitlePanel()
                activity.updateControlLabels()
            }
        }
    }
}
