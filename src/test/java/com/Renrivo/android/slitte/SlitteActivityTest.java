package com.Renrivo.android.slitte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SlitteActivityTest {
    static final String HARBOUR = "{\"name\":\"Harbour\",\"color\":\"#1565c0\",\"url\":\"https://example.com/h\",\"appVersion\":1,"
            + "\"tapps\":[{\"name\":\"News\",\"url\":\"https://example.com/h/news\"},{\"name\":\"Events\",\"url\":\"https://example.com/h/events\"}]}";
    MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        HttpUrl url = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.location_url, "x"));
        server.start(InetAddress.getByName(url.host()), url.port());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Waits for the location call and runs what it posted to the main thread. */
    static void settle(SlitteActivity activity) throws InterruptedException {
        do {
            Thread.sleep(20);
        } while (activity.client.dispatcher().runningCallsCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheLocation() throws Exception {
        server.enqueue(new MockResponse().setBody(HARBOUR));
        SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class).setup().get();
        settle(activity);

        RecordedRequest request = server.takeRequest();
        assertEquals("/1001.json?locationId=1001", request.getPath());
        assertTrue(request.getHeader("User-Agent").startsWith("Slitte/1.0"));
        assertEquals("Harbour", activity.getTitle().toString());
        assertTrue(activity.isChaynsSiteViewVisible());
        assertEquals("#1565c0", activity.getChaynsSiteViewColor());
        assertEquals("https://example.com/h", activity.webView.getUrl());
    }
}
