package com.Renrivo.android.slitte;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric against the stand-in location server (README) and prints what
 * its screen shows. Left out of the plain test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // No server is started here, so this talks to whatever answers the app's location URL;
        // settle waits for that call.
        SlitteActivity activity = Robolectric.buildActivity(SlitteActivity.class).setup().get();
        SlitteActivityTest.settle(activity);
        System.out.println("title:  " + activity.getTitle());
        System.out.println("colour: " + (activity.isChaynsSiteViewVisible() ? activity.getChaynsSiteViewColor() : "(no location shown)"));
        System.out.println("url:    " + activity.webView.getUrl());
        StringBuilder footer = new StringBuilder();
        for (int id : new int[]{R.id.footer1, R.id.footer2, R.id.footer3, R.id.footer4, R.id.footer5}) {
            Button button = activity.findViewById(id);
            // isShown is false for gone footers, so missing tapps print nothing.
            footer.append(button.isShown() ? "[" + button.getText() + "] " : "");
        }
        System.out.println("footer: " + footer);
    }
}
