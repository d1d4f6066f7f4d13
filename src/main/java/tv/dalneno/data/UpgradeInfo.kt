package tv.dalneno.data

import serialization.SerializedField

/**
 * Defaults describe the no-update case: nothing available, nothing forced, version code 0, and no
 * links or notes. Only some properties carry explicit snake_case keys.
 */
data class UpgradeInfo(
    val platform: String = "android_tv",
    @SerializedField("current_version_code") val currentVersionCode: Int = 0,
    @SerializedField("update_available") val updateAvailable: Boolean = false,
    @SerializedField("is_force") val isForce: Boolean = false,
    @SerializedField("force_update") val forceUpdate: Boolean = false,
    @SerializedField("latest_version") val latestVersion: String? = null,
    @SerializedField("latest_version_code") val latestVersionCode: Int? = null,
    @SerializedField("download_url") val downloadUrl: String? = null,
    @SerializedField("release_url") val releaseUrl: String? = null,
    val url: String? = null,
    val notes: String? = null,
    val analyticsCheckId: String? = null,
    val analyticsSource: String? = null
)
