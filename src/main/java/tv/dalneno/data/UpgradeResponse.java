/*
 * Turns an upgrade response into UpgradeInfo with Gson. It first flattens a nested latest_version
 * object into top-level keys so they line up with the flat fields Gson reads. The input is
 * deep-copied first, so the caller's JsonObject is left unchanged.
 */
package tv.dalneno.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class UpgradeResponse {
    public static final UpgradeResponse INSTANCE = new UpgradeResponse();

    private UpgradeResponse() {
    }

    public static final UpgradeInfo parse(JsonObject data) {
        Intrinsics.checkNotNullParameter(data, "data");
        JsonObject normalized = data.deepCopy();
        JsonElement latestElement = normalized.get("latest_version");
        // Only the object form is rewritten; any other latest_version value reaches Gson
        // unchanged.
        if (latestElement instanceof JsonObject) {
            JsonObject latest = latestElement.getAsJsonObject();
            // latest_version becomes the nested version_name; if that key is absent, a JsonNull is
            // stored.
            normalized.add("latest_version", latest.get("version_name"));
            // Maps each nested key to a top-level key: version_code to latest_version_code,
            // download_url to itself, release_notes to notes. A missing nested key writes JsonNull
            // over any existing top-level value.
            Iterable<Pair<String, String>> mappings = CollectionsKt.listOf(new Pair[]{new Pair<>("version_code", "latest_version_code"), new Pair<>("download_url", "download_url"), new Pair<>("release_notes", "notes")});
            for (Pair<String, String> mapping : mappings) {
                String sourceKey = (String) mapping.getFirst();
                normalized.add((String) mapping.getSecond(), latest.get(sourceKey));
            }
            JsonElement isForce = latest.get("is_force");
            // is_force is only ever set to true here, never cleared, so a top-level true in the
            // input survives.
            if (isForce != null && isForce.getAsBoolean()) {
                normalized.add("is_force", new JsonPrimitive(Boolean.TRUE));
            }
            JsonElement minimumElement = latest.get("min_supported_version_code");
            // A missing minimum counts as 0, which can never force an upgrade.
            int latestMinimumVersion = minimumElement != null ? minimumElement.getAsInt() : 0;
            JsonElement currentElement = normalized.get("current_version_code");
            Integer currentVersionCode = currentElement != null ? Integer.valueOf(currentElement.getAsInt()) : null;
            // current_version_code is read from the top level of the same response. Example:
            // minimum 12 and current 10 force the upgrade; if current is absent, this rule forces
            // nothing.
            if (currentVersionCode != null && latestMinimumVersion > currentVersionCode.intValue()) {
                normalized.add("is_force", new JsonPrimitive(Boolean.TRUE));
            }
        }
        Gson gson = new Gson();
        // Tree reader over the normalized object
        UpgradeInfo result = gson.fromJson(normalized, UpgradeInfo.class);
        Intrinsics.checkNotNullExpressionValue(result, "fromJson(...)");
        return result;
    }
}
