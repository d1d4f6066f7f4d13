package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import tv.dalneno.data.UpgradeInfo;
import tv.dalneno.ui.UpgradeActivity;

/**
 * The upgrade gate. An R8-merged class: only the project's functions are written here; its
 * library members are called through their real APIs.
 */
public final class d_2 {
    private d_2() {
    }

    /**
     * "Already installed": the installed version code reaches the upgrade's latest version code.
     * Without a latest version code nothing counts as installed.
     */
    public static boolean K(Context context, UpgradeInfo upgrade) {
        Integer latestVersionCode = upgrade.getLatestVersionCode();
        if (latestVersionCode == null) {
            return false;
        }
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return PackageInfoCompat.getLongVersionCode(installed) >= latestVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the upgrade prompt for the given upgrade, passed as JSON in the extra "upgrade". */
    public static void R(Activity activity, UpgradeInfo upgrade) {
        Intent intent = new Intent(activity, UpgradeActivity.class);
        intent.putExtra("upgrade", new Gson().toJson(upgrade));
        activity.startActivity(intent);
    }

    /**
     * Called on every resume: prompts for the stored forced upgrade ("required" in
     * dalneno_upgrade) until it is installed, then forgets it. The prompt itself is left alone.
     */
    public static void r(Activity activity) {
        if (activity instanceof UpgradeActivity) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("dalneno_upgrade", Context.MODE_PRIVATE);
        String required = prefs.getString("required", null);
        if (required == null) {
            return;
        }
        UpgradeInfo upgrade;
        try {
            upgrade = new Gson().fromJson(required, UpgradeInfo.class);
        } catch (JsonParseException e) {
            upgrade = null;
        }
        if (upgrade == null || K(activity, upgrade)) {
            prefs.edit().remove("required").apply();
            return;
        }
        R(activity, upgrade);
    }
}
