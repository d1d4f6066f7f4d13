/*
 * Holds the result of an update check as read from JSON by Gson, where the annotations map
 * snake_case keys onto the camelCase properties.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and a key absent
 * from the JSON keeps its default; unannotated fields match by property name.
 */
data class UpgradeInfo(
    val platform: String = "android_tv",
    @SerializedName("current_version_code") val currentVersionCode: Int = 0,
    @SerializedName("update_available") val updateAvailable: Boolean = false,
    @SerializedName("is_force") val isForce: Boolean = false,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("latest_version") val latestVersion: String? = null,
    @SerializedName("latest_version_code") val latestVersionCode: Int? = null,
    @SerializedName("download_url") val downloadUrl: String? = null,
    @SerializedName("release_url") val releaseUrl: String? = null,
    val url: String? = null,
    val notes: String? = null,
    val analyticsCheckId: String? = null,
    val analyticsSource: String? = null
)
