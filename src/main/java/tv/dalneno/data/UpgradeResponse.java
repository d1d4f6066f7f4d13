package tv.dalneno.data;

import G1.n_2;
import G1.p_2;
import G1.s_2;
import G1.t_2;

import J1.l_2;

import P1.b_2;

import T1.h_2;
import T1.i_2;

import com.bumptech.glide.c_2;

public final class UpgradeResponse {
    public static final UpgradeResponse INSTANCE = new UpgradeResponse();

    private UpgradeResponse() {
    }

    /**
     * Flattens a nested latest_version object into top-level keys before mapping. Any other shape
     * is mapped as given.
     */
    public final UpgradeInfo parse(s_2 data) {
        h_2.r(data, "data");
        s_2 normalized = data.a();
        p_2 latestElement = normalized.g("latest_version");
        if (latestElement instanceof s_2) {
            // The nested object is kept in a local before its key is overwritten with the plain
            // version name.
            s_2 latest = latestElement.d();
            normalized.e("latest_version", latest.g("version_name"));
            // Renames: version_code becomes latest_version_code, and release_notes becomes notes.
            Iterable<b_2> mappings = c_2.R(new b_2[]{new b_2("version_code", "latest_version_code"), new b_2("download_url", "download_url"), new b_2("release_notes", "notes")});
            for (b_2 mapping : mappings) {
                String sourceKey = (String) mapping.o;
                normalized.e((String) mapping.p, latest.g(sourceKey));
            }
            p_2 isForce = latest.g("is_force");
            // This only ever sets is_force to true. An existing true value is never cleared.
            if (isForce != null && isForce.b()) {
                normalized.e("is_force", new t_2(Boolean.TRUE));
            }
            p_2 minimumElement = latest.g("min_supported_version_code");
            // A missing minimum counts as 0, so it never forces an update.
            int latestMinimumVersion = minimumElement != null ? minimumElement.c() : 0;
            p_2 currentElement = normalized.g("current_version_code");
            Integer currentVersionCode = currentElement != null ? Integer.valueOf(currentElement.c()) : null;
            // The update is forced when the installed version, read from the top-level
            // current_version_code, is below the minimum supported version.
            if (currentVersionCode != null && latestMinimumVersion > currentVersionCode.intValue()) {
                normalized.e("is_force", new t_2(Boolean.TRUE));
            }
        }
        n_2 gson = new n_2();
        N1.a typeToken = N1.a.get(UpgradeInfo.class);
        // Tree reader over the normalized object
        l_2 reader = new l_2(l_2.H);
        reader.D_3 = new Object[32];
        reader.E = 0;
        reader.F = new String[32];
        reader.G = new int[32];
        reader.h0(normalized);
        Object fromJson = gson.b(reader, typeToken);
        Object result = i_2.h0(UpgradeInfo.class).cast(fromJson);
        h_2.q(result, "fromJson(...)");
        return (UpgradeInfo) result;
    }
}
