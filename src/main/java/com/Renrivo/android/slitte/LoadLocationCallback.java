/*
 * Receives the answer to the location request that SlitteActivity.loadLocation enqueues on OkHttp.
 * A successful body becomes a map of its top-level JSON keys and is posted to the activity's UI
 * thread. A non-2xx status or an unparsable body goes through onFailure, which picks one runnable
 * for a cancelled call and another, given the request's bundle and map, otherwise. The static
 * helpers reach the activity through its package-private swipeRefreshLayout and pushManager, and
 * each takes the callback as its first argument.
 */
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
final class LoadLocationCallback implements Callback {
    final SlitteActivity activity;
    /**
     * The extras of the intent that started the load; this is null when loadLocation is called for
     * a refresh or a relogin.
     */
    final Bundle bundle;
    /**
     * The query parameters of the request, with at least the locationId entry.
     */
    final Map<String, String> map;

    LoadLocationCallback(SlitteActivity activity, Bundle bundle, Map<String, String> map) {
        this.activity = activity;
        this.bundle = bundle;
        this.map = map;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp runs callbacks on its own threads, so view work is moved to the UI thread.
        activity.runOnUiThread(call.isCanceled() ? OnFailureRunnable.create(this) : OnFailureBundleMapRunnable.create(this, bundle, map));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Values keep their org.json types, so "tapps" stays a JSONArray that getTapp can read.
        Map<String, Object> location = new HashMap<>();
        // try-with-resources closes the response on both the success and the error paths.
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
            // Wraps a JSONException as an IOException and returns, so no success runnables are
            // posted. An uncancelled call takes the bundle-and-map branch of onFailure.
            onFailure(call, new IOException(e));
            return;
        }
        activity.runOnUiThread(OnResponseMapRunnable.create(this, location));
        activity.runOnUiThread(OnResponseRunnable.create(this));
        // These two runnables run directly on OkHttp's thread, after the two UI posts are queued.
        OnResponseMapTaskRunnable.create(this, location).run();
        OnResponseTaskRunnable.create(this).run();
    }

    static void handleDeferredExtras(LoadLocationCallback callback, Bundle bundle) {
        callback.activity.handleExtras(bundle);
    }

    static void showLocationError(LoadLocationCallback callback, Bundle bundle, Map map) {
        callback.activity.swipeRefreshLayout.setRefreshing(false);
        callback.activity.showMessage(callback.activity.getString(R.string.location_error));
        callback.activity.reloginOnChaynsLocation(map);
        // loadLocation set pushManager to not ready, so this callback waits until a later load
        // succeeds and the location is shown.
        callback.activity.pushManager.addCallback(DeferredBundleCallback.create(callback, bundle));
    }

    static void stopRefreshing(LoadLocationCallback callback) {
        callback.activity.swipeRefreshLayout.setRefreshing(false);
    }

    static void showLocation(LoadLocationCallback callback, Map map) {
        callback.activity.showLocation(map);
        // Queued before setReady(true), so the drain that follows runs it in order after any
        // earlier callbacks.
        callback.activity.pushManager.addCallback(OnResponseBundleCallback.create(callback, callback.bundle));
        callback.activity.pushManager.setReady(true);
    }

    static void reloadOnRefresh(LoadLocationCallback callback) {
        callback.activity.swipeRefreshLayout.setRefreshing(false);
        callback.activity.swipeRefreshLayout.setOnRefreshListener(RefreshListener.create(callback.activity));
    }

    static void checkAppVersion(LoadLocationCallback callback, Map map) {
        Object appVersion = map.get("appVersion");
        // Only a numeric appVersion counts. For example, 42 against versionCode 41 offers an
        // update, while a missing value or a string does nothing.
        if (appVersion instanceof Number && ((Number) appVersion).intValue() > callback.activity.getPackageInfo().versionCode) {
            callback.activity.onUpdateAvailable();
        }
    }

    static void handleExtras(LoadLocationCallback callback, Bundle bundle) {
        callback.activity.handleExtras(bundle);
    }

    static void saveLocationId(LoadLocationCallback callback) {
        // The next onCreate reads this key, so the app starts from the last saved location.
        callback.activity.getPreferences(SlitteActivity.MODE_PRIVATE).edit()
                .putString(SlitteActivity.LOCATION_ID, callback.map.get(SlitteActivity.LOCATION_ID)).apply();
    }
}
