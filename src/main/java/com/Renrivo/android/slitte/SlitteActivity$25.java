package com.Renrivo.android.slitte;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The answer of the location server to one load of SlitteActivity.
 */
final class SlitteActivity$25 implements Callback {
    final SlitteActivity activity;
    final Bundle bundle;
    final Map<String, String> map;

    SlitteActivity$25(SlitteActivity activity, Bundle bundle, Map<String, String> map) {
        this.activity = activity;
        this.bundle = bundle;
        this.map = map;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(call.isCanceled() ? OnFailureRunnable.create(this) : OnFailureBundleMapRunnable.create(this, bundle, map));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Map<String, Object> location = new HashMap<>();
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code());
            }
            JSONObject json = new JSONObject(r.body().string());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                location.put(key, json.get(key));
            }
        } catch (IOException | JSONException e) {
            onFailure(call, new IOException(e));
            return;
        }
        activity.runOnUiThread(OnResponseMapRunnable.create(this, location));
        activity.runOnUiThread(OnResponseRunnable.create(this));
        OnResponseMapTaskRunnable.create(this, location).run();
        OnResponseTaskRunnable.create(this).run();
    }

    static void _lambda$null$0(SlitteActivity$25 outer, Bundle bundle) {
        outer.activity.handleExtras(bundle);
    }

    static void _lambda$onFailure$1(SlitteActivity$25 outer, Bundle bundle, Map map) {
        outer.activity.swipeRefreshLayout.setRefreshing(false);
        outer.activity.showMessage(outer.activity.getString(R.string.location_error));
        outer.activity.reloginOnChaynsLocation(map);
        outer.activity.pushManager.addCallback(DeferredBundleCallback.create(outer, bundle));
    }

    static void _lambda$onFailure$2(SlitteActivity$25 outer) {
        outer.activity.swipeRefreshLayout.setRefreshing(false);
    }

    static void _lambda$onResponse$3(SlitteActivity$25 outer, Map map) {
        outer.activity.showLocation(map);
        outer.activity.pushManager.addCallback(OnResponseBundleCallback.create(outer, outer.bundle));
        outer.activity.pushManager.setReady(true);
    }

    static void _lambda$onResponse$4(SlitteActivity$25 outer) {
        outer.activity.swipeRefreshLayout.setRefreshing(false);
        outer.activity.swipeRefreshLayout.setOnRefreshListener(RefreshListener.create(outer.activity));
    }

    static void _lambda$onResponse$5(SlitteActivity$25 outer, Map map) {
        Object appVersion = map.get("appVersion");
        if (appVersion instanceof Number && ((Number) appVersion).intValue() > outer.activity.getPackageInfo().versionCode) {
            outer.activity.onUpdateAvailable();
        }
    }

    static void _lambda$onResponse$6(SlitteActivity$25 outer, Bundle bundle) {
        outer.activity.handleExtras(bundle);
    }

    static void _lambda$onResponse$7(SlitteActivity$25 outer) {
        outer.activity.getPreferences(SlitteActivity.MODE_PRIVATE).edit()
                .putString(SlitteActivity.LOCATION_ID, outer.map.get(SlitteActivity.LOCATION_ID)).apply();
    }
}
