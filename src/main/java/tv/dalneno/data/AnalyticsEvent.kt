/*
 * Describes one analytics record for Gson serialization, with @SerializedName mapping the
 * camelCase properties to snake_case JSON keys.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * eventType and event copy eventName unless given; eventId gets a new random UUID, and the
 * installation and session ids are read from Analytics each time an instance is built, while
 * copy() keeps the existing values.
 */
data class AnalyticsEvent(
    val environment: String = "production",
    @SerializedName("schema_version") val schemaVersion: Int = 2,
    @SerializedName("event_id") val eventId: String = UUID.randomUUID().toString(),
    @SerializedName("installation_id") val installationId: String = Analytics.installationId,
    @SerializedName("session_id") val sessionId: String = Analytics.sessionId,
    @SerializedName("event_name") val eventName: String,
    @SerializedName("event_type") val eventType: String = eventName,
    val event: String = eventName,
    val platform: String = "android_tv",
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("app_version_code") val appVersionCode: Int,
    @SerializedName("occurred_at") val occurredAt: String,
    val properties: Map<String, Any?> = emptyMap(),
)
