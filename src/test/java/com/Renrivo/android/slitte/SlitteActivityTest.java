/*
 * Robolectric tests that drive SlitteActivity against a MockWebServer bound to the host and port
 * of the app's location URL, so each location request the activity makes is answered from the
 * queue a test fills. Each test queues JSON answers, starts the activity through start or the
 * controller, and calls settle so the OkHttp call finishes and its main-thread callbacks run
 * before asserting. Later steps reuse the same controller: newIntent delivers intents to the
 * running activity, pull fires the refresh listener, and answerPermission replies to the
 * permission request the activity just started, which must happen before the scanner or file
 * chooser shows up as the next started activity.
 */
package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.qrscanner.QRScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SlitteActivityTest {
    /**
     * MARKET carries one tapp and no appVersion; HARBOUR carries two tapps and appVersion 1, which
     * the tests treat as the installed version, so only a raised value brings up the update
     * dialog.
     */
    static final String MARKET = "{\"name\":\"Market\",\"color\":\"#c62828\",\"url\":\"https://example.com/m\",\"tapps\":[{\"name\":\"Offers\",\"url\":\"https://example.com/m/offers\"}]}";
    static final String HARBOUR = "{\"name\":\"Harbour\",\"color\":\"#1565c0\",\"url\":\"https://example.com/h\",\"appVersion\":1,"
            + "\"tapps\":[{\"name\":\"News\",\"url\":\"https://example.com/h/news\"},{\"name\":\"Events\",\"url\":\"https://example.com/h/events\"}]}";
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server with an
     * empty queue and request log.
     */
    MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // Formatting location_url with a placeholder id only serves to read its host and port;
        // binding there lets the activity's requests reach this server without changing the app.
        HttpUrl url = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.location_url, "x"));
        server.start(InetAddress.getByName(url.host()), url.port());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Waits for the location call and runs what it posted to the main thread. */
    static void settle(SlitteActivity activity) throws InterruptedException {
        // The loop sleeps before its first check, giving a call started during setup or a refresh
        // time to reach the dispatcher, then waits until no OkHttp call of the activity's client
        // is still running.
        do {
            Thread.sleep(20);
        } while (activity.client.dispatcher().runningCallsCount() > 0);
        // What the response callback posted to the main thread only runs once the main looper is
        // idled, so this is the step that applies the loaded location to the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<SlitteActivity> controller;

    /** Starts the app with the intent once the server has the answers queued. */
    private SlitteActivity start(Intent intent, MockResponse... answers) throws InterruptedException {
        for (MockResponse answer : answers) {
            server.enqueue(answer);
        }
        // Answers are queued first because setup already sends the location request, as the
        // delayed answer in the pull test shows; the controller is kept for newIntent.
        controller = Robolectric.buildActivity(SlitteActivity.class, intent).setup();
        settle(controller.get());
        return controller.get();
    }

    private static MockResponse body(String json) {
        return new MockResponse().setBody(json);
    }

    private static void pull(SlitteActivity activity) throws InterruptedException {
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, so a refresh runs without a swipe gesture and whichever listener the activity
        // set last is the one fired.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(activity.swipeRefreshLayout, "mListener");
        listener.onRefresh();
        settle(activity);
    }

    /** Answers the permission dialog that the app started. */
    private static void answerPermission(SlitteActivity activity, boolean granted) {
        // The permission request shows up as an activity started for result whose extras list the
        // requested names; taking it here removes it, so the next started-for-result activity is
        // the one the app opens after the answer.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        // Every requested permission gets the same answer, so a test cannot grant one and deny
        // another.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The reply carries the names and results under the same extras the request used, and
        // idling afterwards runs whatever the activity posts in response.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void newIntent(Intent intent) throws InterruptedException {
        // The intent reaches the running activity rather than a new one; settle then waits for any
        // location request it starts.
        controller.newIntent(intent);
        settle(controller.get());
    }

    private static String text(SlitteActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheLocationAndOffersAnUpdate() throws Exception {
        Intent intent = new Intent().putExtra(SlitteActivity.EXTRA_NOTIFICATION_MESSAGE, "Hello");
        // Raising appVersion from 1 to 2 in the served JSON is what makes the update dialog
        // appear; the next test serves 1 and expects none.
        SlitteActivity activity = start(intent, body(HARBOUR.replace("\"appVersion\":1", "\"appVersion\":2")));

        RecordedRequest request = server.takeRequest();
        // Without a location id in the intent the activity asks for location 1001, passing the id
        // both in the path and as the query parameter.
        assertEquals("/1001.json?locationId=1001", request.getPath());
        assertTrue(request.getHeader("User-Agent").startsWith("Slitte/1.0"));
        assertEquals("Harbour", activity.getTitle().toString());
        assertTrue(activity.isChaynsSiteViewVisible());
        assertEquals("#1565c0", activity.getChaynsSiteViewColor());
        assertEquals("https://example.com/h", activity.webView.getUrl());
        assertEquals("News", text(activity, R.id.footer1));
        // The notification message from the start intent is toasted after the location has loaded.
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the update dialog opens the store page of the app's package
        // through a market URI.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.Renrivo.android.slitte", store.getDataString());
    }

    @Test
    public void theInstalledVersionOffersNoUpdate() throws Exception {
        start(new Intent(), body(HARBOUR));
        // With appVersion 1 no dialog of any kind is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedLoadIsTriedAgainByPullingAndKeepsTheStartExtras() throws Exception {
        Intent intent = new Intent().putExtra(SlitteActivity.EXTRA_NOTIFICATION_MESSAGE, "Welcome");
        // A 500 answer counts as a failed load: the spinner stops, the site view stays hidden and
        // the error toast is shown.
        SlitteActivity activity = start(intent, new MockResponse().setResponseCode(500));
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        assertFalse(activity.isChaynsSiteViewVisible());
        assertEquals(activity.getString(R.string.location_error), ShadowToast.getTextOfLatestToast());
        // After the failure the activity has swapped in a ReloginOnChaynsLocationRefreshListener,
        // which is what makes the next pull retry the location request.
        assertTrue(ReflectionHelpers.getField(activity.swipeRefreshLayout, "mListener") instanceof ReloginOnChaynsLocationRefreshListener);

        server.enqueue(body(HARBOUR));
        pull(activity);
        // The first recorded request is the failed one from start, so it is taken and dropped
        // before checking the retry's path.
        server.takeRequest();
        assertEquals("/1001.json?locationId=1001", server.takeRequest().getPath());
        assertEquals("Harbour", activity.getTitle().toString());
        // The message from the start intent reappears after the retry, so the extras survive the
        // failed attempt.
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullLoadsTheLocationAgainUntilItIsShownThenReloadsThePage() throws Exception {
        // The 300 ms header delay keeps the first request running past setup, which is not
        // followed by settle here, so the pull below happens before any location is shown.
        server.enqueue(body(HARBOUR).setHeadersDelay(300, java.util.concurrent.TimeUnit.MILLISECONDS));
        controller = Robolectric.buildActivity(SlitteActivity.class).setup();
        SlitteActivity activity = controller.get();
        server.enqueue(body(HARBOUR));
        // While no location is shown a pull sends a new request, answered by the second queued
        // body; settle waits out both calls, hence two requests.
        pull(activity);
        assertEquals(2, server.getRequestCount());
        assertEquals("Harbour", activity.getTitle().toString());

        // Once a location is shown a pull reloads the web view instead, so the request count stays
        // at two.
        pull(activity);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void footerOpensTappsAndHidesMissingOnesAndAnotherIndexOpensTheLocation() throws Exception {
        SlitteActivity activity = start(new Intent(), body(HARBOUR));
        // HARBOUR's two tapps fill footer1 and footer3, while footer2 opens the scanner and
        // footer4 finishes the activity in later tests; footer5 has no tapp and is hidden.
        assertEquals("Events", text(activity, R.id.footer3));
        assertEquals(View.GONE, activity.findViewById(R.id.footer5).getVisibility());

        activity.findViewById(R.id.footer3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/h/events", activity.webView.getUrl());
        assertTrue(activity.findViewById(R.id.footer3).isSelected());

        activity.findViewById(R.id.footer1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/h/news", activity.webView.getUrl());
        assertFalse(activity.findViewById(R.id.footer3).isSelected());

        // Only tapp indices 0 and 1 exist here, so index 2 matches no tapp and the test expects
        // the location's own URL with footer1 no longer selected.
        activity.onSelectTabEvent(new OnSelectTapEvent(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/h", activity.webView.getUrl());
        assertFalse(activity.findViewById(R.id.footer1).isSelected());
    }

    @Test
    public void scanAsksForTheCameraAndOpensAScannedLink() throws Exception {
        SlitteActivity activity = start(new Intent(), body(HARBOUR));
        activity.findViewById(R.id.footer2).performClick();
        // Footer2 first requests the camera permission; the scanner is started only after it is
        // granted.
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(activity, true);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Each result goes through the same scanner intent: an empty text shows no toast, plain
        // text is toasted, and a link is loaded in the web view while the latest toast still shows
        // the previous text.
        for (String result : new String[]{"", "ticket 42", "https://example.com/scanned"}) {
            shadowOf(activity).receiveResult(scan.intent, QRScannerActivity.REQUEST_IMAGE_CAPTURE,
                    new Intent().putExtra(QRScannerActivity.INTENT_QR_CODE_RESULT, result));
            assertEquals(result.isEmpty() ? null : "ticket 42", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("https://example.com/scanned", activity.webView.getUrl());
    }

    @Test
    public void backGoesBackInThePageElseFinishes() throws Exception {
        SlitteActivity activity = start(new Intent(), body(HARBOUR));
        // With history in the web view, back calls goBack once and the activity keeps running.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        // With no history left, a footer4 click finishes the activity.
        activity.findViewById(R.id.footer4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nfcTagIdReachesThePage() throws Exception {
        start(new Intent(), body(HARBOUR));
        // The tag id bytes 0x0a and 0xb1 are expected in the page's JavaScript as the quoted
        // upper-case hex string '0AB1'.
        newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, new byte[]{0x0a, (byte) 0xb1}));
        assertTrue(shadowOf(controller.get().webView).getLastEvaluatedJavascript().contains("'0AB1'"));
    }

    @Test
    public void selectedLocationLoadsWithItsNotificationAndIsRemembered() throws Exception {
        start(new Intent(), body(HARBOUR));
        server.enqueue(body(MARKET));
        // The intent names location 1002 along with a notification message and tapp 0, so the
        // activity loads that location, toasts the message and opens its first tapp, Offers.
        newIntent(new Intent().putExtra(SlitteActivity.LOCATION_ID, "1002")
                .putExtra(SlitteActivity.EXTRA_NOTIFICATION_MESSAGE, "Sale today").putExtra(SlitteActivity.EXTRA_NOTIFICATION_TAPP, 0));
        // The startup request for 1001 is taken first so the next one is the request for 1002.
        server.takeRequest();
        assertEquals("/1002.json?locationId=1002", server.takeRequest().getPath());
        assertEquals("Market", controller.get().getTitle().toString());
        assertEquals("Sale today", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.com/m/offers", controller.get().webView.getUrl());

        // A new activity started with no location id still asks for 1002, so the selection
        // outlived the previous activity; the requests already taken leave this one next in the
        // log.
        start(new Intent(), body(MARKET));
        assertEquals("/1002.json?locationId=1002", server.takeRequest().getPath());
    }

    @Test
    public void notificationShowsItsMessageAndSelectsItsTapp() throws Exception {
        SlitteActivity activity = start(new Intent(), body(HARBOUR));
        newIntent(new Intent().putExtra(SlitteActivity.EXTRA_NOTIFICATION_MESSAGE, "Doors open")
                .putExtra(SlitteActivity.EXTRA_NOTIFICATION_TAPP, 1));
        assertEquals("Doors open", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.com/h/events", activity.webView.getUrl());
    }

    @Test
    public void pushShowsADialogAndSelectsItsTapp() throws Exception {
        SlitteActivity activity = start(new Intent(), body(HARBOUR));
        // Push extras show an alert with the given title and message and, like a notification,
        // select the tapp by index.
        newIntent(new Intent().putExtra(MyChaynsPushData.EXTRA_TITLE, "Tonight")
                .putExtra(MyChaynsPushData.EXTRA_MESSAGE, "Live music").putExtra(MyChaynsPushData.EXTRA_TAPP, 0));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Tonight", dialog.getTitle().toString());
        assertEquals("Live music", dialog.getMessage().toString());
        assertEquals("https://example.com/h/news", activity.webView.getUrl());
    }

    @Test
    public void geolocationIsAllowedAndRememberedOnlyWhenGrantedAndPagePermissionsAreGranted() throws Exception {
        SlitteActivity activity = start(new Intent(), body(HARBOUR));
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // A denied and then a granted system permission must reach the page's geolocation callback
        // as both allow and retain.
        for (boolean granted : new boolean[]{false, true}) {
            boolean[] answer = new boolean[2];
            // The callback is only filled once answerPermission replies to the system permission
            // request this prompt starts.
            chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> {
                answer[0] = allow;
                answer[1] = retain;
            });
            answerPermission(activity, granted);
            assertEquals(granted, answer[0]);
            assertEquals(granted, answer[1]);
        }

        String[][] granted = new String[1][];
        // A page request for video capture is expected to be granted with that same resource,
        // checked after idling the main looper, with no permission reply given here.
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://example.com");
            }

            public String[] getResources() {
                return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted[0] = resources;
            }

            public void deny() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0][0]);
    }

    @Test
    public void fileChooserHandsTheChosenFileToThePageOrNullWhenRefused() throws Exception {
        SlitteActivity activity = start(new Intent(), body(HARBOUR));
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        };
        // Starting with an empty array rather than null lets the null check below prove the
        // callback was called with null.
        Uri[][] chosen = {new Uri[0]};
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;

        chrome.onShowFileChooser(activity.webView, callback, params);
        // Refusing the permission hands null to the page's callback.
        answerPermission(activity, false);
        assertNull(chosen[0]);

        chrome.onShowFileChooser(activity.webView, callback, params);
        answerPermission(activity, true);
        // After a grant the activity starts a GET_CONTENT intent for result; the URI in the
        // returned data reaches the callback as a one-element array.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/photo.jpg");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }
}
