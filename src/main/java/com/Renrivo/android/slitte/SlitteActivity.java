/*
 * Hosts the main screen. It loads a location as JSON from a server, shows its site in the web view
 * and fills the footer from the location's tapps. It also routes intents, notifications, NFC tags,
 * QR scans and file picks to that web view. onCreate sets the static instance, builds an OkHttp
 * client with an interceptor and loads the stored or default location id, and LoadLocationCallback
 * reports back through showLocation or the error helpers. pushManager is not ready from the start
 * of each loadLocation until the location is shown, so notification extras that arrive in between
 * are queued.
 */
package com.Renrivo.android.slitte;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.Toast;

import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The main screen: a location's site in a web view with pull-to-refresh and a footer of five
 * buttons (tapps 0, 1, 2 on buttons 1, 3, 5, "Scan" and "Back" between them).
 */
public class SlitteActivity extends AppCompatActivity {
    /**
     * One key serves three uses: the preferences entry, the request's query parameter and the
     * intent extra that selects a location.
     */
    public static final String LOCATION_ID = "locationId";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "notificationMessage";
    /**
     * An int extra holding a tapp index; when it is absent, handleExtras reads -1 and does
     * nothing.
     */
    public static final String EXTRA_NOTIFICATION_TAPP = "notificationTapp";
    static final int REQUEST_FILE_CHOOSER = 1;
    static final int REQUEST_SCAN = 2;
    /**
     * The most recently created activity, set in onCreate. Static helpers that take no activity
     * argument go through it.
     */
    private static SlitteActivity instance;

    GeolocationPermissions.Callback geoLocationCallback;
    String geoLocationString;
    final MyChaynsPushManager pushManager = new MyChaynsPushManager();
    OkHttpClient client;
    SwipeRefreshLayout swipeRefreshLayout;
    ChaynsLocationWebView webView;
    /**
     * Buttons 0, 2 and 4 show tapps 0, 1 and 2, while buttons 1 and 3 are scan and back.
     */
    private final Button[] footer = new Button[5];
    /**
     * The map from the last showLocation; it is null until a location has been shown.
     */
    private Map location;
    /**
     * Holds the web view's file chooser callback from the moment the chooser starts until
     * onActivityResult answers it.
     */
    private ValueCallback<Uri[]> fileCallback;

    public static SlitteActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_slitte);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        webView = findViewById(R.id.webView);
        // The ids are listed in order, so footer[i] is the button R.id.footer(i+1).
        int[] footerIds = {R.id.footer1, R.id.footer2, R.id.footer3, R.id.footer4, R.id.footer5};
        for (int i = 0; i < footer.length; i++) {
            footer[i] = findViewById(footerIds[i]);
        }
        webView.setWebChromeClient(new LocationWebChromeClient(this, webView));
        client = new OkHttpClient.Builder().addInterceptor(ChaynsInterceptor.create(this)).build();

        Map<String, String> map = new HashMap<>();
        // Falls back to the default_location_id string when nothing has been saved yet.
        map.put(LOCATION_ID, getPreferences(MODE_PRIVATE).getString(LOCATION_ID, getString(R.string.default_location_id)));
        // The refresh listener captures the same map, so pull-to-refresh reloads the same
        // location.
        swipeRefreshLayout.setOnRefreshListener(RefreshWithMapListener.create(this, map));
        // The start intent's extras travel with the request and are handled once the location is
        // shown.
        loadLocation(getIntent().getExtras(), map);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the activity's intent so that later getIntent calls see the new one.
        setIntent(intent);
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            runOnUiThread(HandleNfcDiscoveredRunnable.create(this, intent));
        }
        // Extras are posted whether or not the intent carried an NFC tag.
        runOnUiThread(DeferredBundleRunnable.create(this, intent.getExtras()));
    }

    void loadLocation(Bundle extras, Map<String, String> map) {
        // Marks the manager not ready before the request, so callbacks added during the load are
        // queued rather than run.
        pushManager.setReady(false);
        swipeRefreshLayout.setRefreshing(true);
        // The location id fills the URL format, and then every map entry is appended as a query
        // parameter. A map of {locationId: "77"} therefore gives the formatted URL plus
        // ?locationId=77.
        HttpUrl.Builder url = HttpUrl.get(getString(R.string.location_url, map.get(LOCATION_ID))).newBuilder();
        for (Map.Entry<String, String> parameter : map.entrySet()) {
            url.addQueryParameter(parameter.getKey(), parameter.getValue());
        }
        client.newCall(new Request.Builder().url(url.build()).build()).enqueue(new LoadLocationCallback(this, extras, map));
    }

    Response onIntercept(Interceptor.Chain chain) throws IOException {
        PackageInfo info = getPackageInfo();
        // For app name X, versionName 1.2 and versionCode 12, the header reads "X/1.2 (12)".
        String userAgent = getString(R.string.app_name) + "/" + info.versionName + " (" + info.versionCode + ")";
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }

    PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is installed, so the checked exception becomes unchecked.
            throw new IllegalStateException(e);
        }
    }

    void showLocation(Map map) {
        location = map;
        setTitle((String) map.get("name"));
        // Color.parseColor throws IllegalArgumentException when the location's "color" is missing
        // or unparseable; "#c62828" parses.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getChaynsSiteViewColor())));
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl((String) map.get("url"));
        // Runs after location is set, because getTapp reads it.
        updateFooter();
    }

    void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public boolean isChaynsSiteViewVisible() {
        return location != null && webView.getVisibility() == View.VISIBLE;
    }

    public String getChaynsSiteViewColor() {
        // Needs a shown location, since location is dereferenced here.
        return (String) location.get("color");
    }

    private JSONObject getTapp(int index) {
        Object tapps = location == null ? null : location.get("tapps");
        // Returns null when no location is shown, when "tapps" is not a JSONArray, or when the
        // index is out of range; a negative index also gives null.
        return tapps instanceof JSONArray ? ((JSONArray) tapps).optJSONObject(index) : null;
    }

    private void updateFooter() {
        // Only the tapp buttons change; a missing tapp hides its button, and buttons 1 and 3 keep
        // their state.
        for (int i = 0; i < 3; i++) {
            JSONObject tapp = getTapp(i);
            footer[2 * i].setVisibility(tapp == null ? View.GONE : View.VISIBLE);
            footer[2 * i].setText(tapp == null ? "" : tapp.optString("name"));
        }
        // The listeners are set again on each showLocation.
        footer[0].setOnClickListener(UpdateFooterFirstClickListener.create(this));
        footer[1].setOnClickListener(UpdateFooterSecondClickListener.create());
        footer[2].setOnClickListener(UpdateFooterThirdClickListener.create(this));
        footer[3].setOnClickListener(UpdateFooterFourthClickListener.create());
        footer[4].setOnClickListener(UpdateFooterFifthClickListener.create(this));
    }

    /**
     * The extras of the start or a new intent, handled once the location is shown.
     */
    void handleExtras(Bundle extras) {
        // An intent without extras hands over null.
        if (extras == null) {
            return;
        }
        // A locationId extra switches to that location through a new load.
        if (extras.containsKey(LOCATION_ID)) {
            runOnUiThread(HandleSelectLocationBundleRunnable.create(extras));
        }
        if (extras.containsKey(MyChaynsPushData.EXTRA_TITLE)) {
            runOnUiThread(MyChaynsPushDataRunnable.create(this, new MyChaynsPushData(extras)));
        }
        String message = extras.getString(EXTRA_NOTIFICATION_MESSAGE);
        if (message != null) {
            // Shown at once if the location is shown, otherwise queued. The method reference
            // adapts the runnable's run to the manager's callback interface.
            if (pushManager.isReady()) {
                runOnUiThread(SplashNotificationStringRunnable.create(message));
            } else {
                pushManager.addCallback(HandleSplashNotificationMessageRunnable.create(message)::run);
            }
        }
        // -1 marks an absent extra, and 0 is a valid tapp.
        int index = extras.getInt(EXTRA_NOTIFICATION_TAPP, -1);
        if (index >= 0) {
            if (pushManager.isReady()) {
                runOnUiThread(SplashNotificationActivityIndexRunnable.create(this, index));
            } else {
                pushManager.addCallback(HandleSplashNotificationIndexRunnable.create(index)::run);
            }
        }
    }

    public void onSelectTabEvent(OnSelectTapEvent event) {
        // An index with no tapp, such as -1 or one beyond the array, takes the second runnable.
        runOnUiThread(getTapp(event.getIndex()) != null ? OnSelectTabEventTapRunnable.create(this, event) : OnSelectTabEventRunnable.create(this));
    }

    void reloginOnChaynsLocation(Map map) {
        // After an error, pull-to-refresh retries with the same request map.
        swipeRefreshLayout.setOnRefreshListener(ReloginOnChaynsLocationRefreshListener.create(this, map));
    }

    void onUpdateAvailable() {
        runOnUiThread(OnUpdateAvailableRunnable.create(this));
    }

    @Override
    public void onBackPressed() {
        // Page history in the web view is consumed before the default branch is chosen.
        runOnUiThread(webView.canGoBack() ? OnBackPressedRunnable.create(this) : OnBackPressedDefaultRunnable.create());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A network URL from the scanner loads in the web view and other non-empty text shows as a
        // toast. The empty text of a closed scanner does nothing.
        if (resultCode == QRScannerActivity.REQUEST_IMAGE_CAPTURE) {
            String text = data.getStringExtra(QRScannerActivity.INTENT_QR_CODE_RESULT);
            if (URLUtil.isNetworkUrl(text)) {
                webView.loadUrl(text);
            } else if (!TextUtils.isEmpty(text)) {
                showMessage(text);
            }
        } else if (requestCode == REQUEST_FILE_CHOOSER && fileCallback != null) {
            // A cancelled pick or a missing intent gives null, which tells the web view that no
            // file was chosen.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            // Cleared so a later result cannot reach the same callback again.
            fileCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionManager treats the request code as the ordinal of a permission group.
        PermissionManager.onRequestPermissionsResult(requestCode, grantResults);
    }

    static void reloadPage(SlitteActivity activity) {
        activity.webView.reload();
        // Reloads the current page without asking the server for the location again, then stops
        // the spinner.
        activity.swipeRefreshLayout.setRefreshing(false);
    }

    static void refreshLocation(SlitteActivity activity, Map map) {
        activity.loadLocation(null, map);
    }

    static void showPushData(SlitteActivity activity, MyChaynsPushData data) {
        new AlertDialog.Builder(activity).setTitle(data.getTitle()).setMessage(data.getMessage())
                .setPositiveButton(android.R.string.ok, null).show();
        // A push with no tapp extra passes -1, which selects no tapp.
        activity.onSelectTabEvent(new OnSelectTapEvent(data.getTappIndex()));
    }

    static void handleNewIntentExtras(SlitteActivity activity, Bundle bundle) {
        activity.handleExtras(bundle);
    }

    static void openFileChooser(SlitteActivity activity, ValueCallback callback, WebChromeClient.FileChooserParams params, Boolean granted) {
        // granted comes from the permission check; Boolean unboxing expects it to be non-null.
        if (granted) {
            // Stored before the chooser starts so onActivityResult can answer it.
            activity.fileCallback = callback;
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } else {
            callback.onReceiveValue(null);
        }
    }

    static void handleNfcDiscovered(SlitteActivity activity, Intent intent) {
        StringBuilder hex = new StringBuilder();
        // Turns the tag id into uppercase hex: the bytes 0x04 and 0xA1 become "04A1", because %02X
        // formats a negative byte as unsigned.
        for (byte b : intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)) {
            hex.append(String.format("%02X", b));
        }
        // The page function is called only if the page defines it.
        activity.webView.evaluateJavascript("window.onNfcTagDiscovered && window.onNfcTagDiscovered('" + hex + "');", null);
    }

    static void showNotificationMessage(String message) {
        instance.showMessage(message);
    }

    static void selectNotificationTapp(SlitteActivity activity, int index) {
        activity.onSelectTabEvent(new OnSelectTapEvent(index));
    }

    static void selectDeferredNotificationTapp(int index) {
        selectNotificationTapp(instance, index);
    }

    static void showDeferredNotificationMessage(String message) {
        showNotificationMessage(message);
    }

    static void handleSelectLocationIntent(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        // String.valueOf accepts both an int and a String extra, so 77 becomes "77".
        map.put(LOCATION_ID, String.valueOf(bundle.get(LOCATION_ID)));
        instance.loadLocation(null, map);
    }

    static void showLocationPage(SlitteActivity activity) {
        // -1 matches no index, so every footer button is deselected.
        activity.selectFooter(-1);
        activity.webView.loadUrl((String) activity.location.get("url"));
    }

    static void showTapp(SlitteActivity activity, OnSelectTapEvent event) {
        // Tapp i maps to footer button 2i; tapp 1, for example, highlights the third button.
        activity.selectFooter(2 * event.getIndex());
        // Relies on the tapp existing, which onSelectTabEvent checks before choosing this path.
        activity.webView.loadUrl(activity.getTapp(event.getIndex()).optString("url"));
    }

    private void selectFooter(int selected) {
        for (int i = 0; i < footer.length; i++) {
            footer[i].setSelected(i == selected);
        }
    }

    static void goBack(SlitteActivity activity) {
        activity.webView.goBack();
    }

    static void leaveApp() {
        instance.finish();
    }

    static void relogin(SlitteActivity activity, Map map) {
        activity.loadLocation(null, map);
    }

    static void showUpdateDialog(SlitteActivity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.update_available)
                .setPositiveButton(R.string.update, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()))))
                .show();
    }

    static void onFirstTappClick(SlitteActivity activity, View v) {
        activity.onSelectTabEvent(new OnSelectTapEvent(0));
    }

    static void onScanClick(View v) {
        // When camera permission is denied, the scanner does not open.
        PermissionManager.checkPermission(instance, PermissionManager.PERMISSIONS.CAMERA, granted -> {
            if (granted) {
                // The scanner is started with REQUEST_SCAN; onActivityResult identifies its answer
                // by the result code.
                instance.startActivityForResult(new Intent(instance, QRScannerActivity.class), REQUEST_SCAN);
            }
        });
    }

    static void onSecondTappClick(SlitteActivity activity, View v) {
        activity.onSelectTabEvent(new OnSelectTapEvent(1));
    }

    static void onBackClick(View v) {
        instance.onBackPressed();
    }

    static void onThirdTappClick(SlitteActivity activity, View v) {
        activity.onSelectTabEvent(new OnSelectTapEvent(2));
    }
}
