/*
 * Helpers shared with CricpickActivityTest, plus a runnable test that prints the activity's state.
 * serve starts the local SportpicksServer on a data folder. launch resets the static pending
 * count, registers a Volley listener that raises it when a request is queued and lowers it when
 * one finishes, then builds the activity with a postId extra. settle idles the main looper until
 * that count reaches zero or ten seconds pass, so launch must come first. run reads data, postId
 * and tap from system properties.
 */
package com.telsatra.teams;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import sportpicks.SportpicksServer;

/**
 * Starts the app the way the phone does, against the server stand-in in stubs/:
 * mvn -q test -Dtest=CricpickLauncher -DpostId=7 -Dtap=button_id
 */
@RunWith(RobolectricTestRunner.class)
public class CricpickLauncher {
    /**
     * Written by the queue listener and read by settle; it counts requests queued but not yet
     * finished.
     */
    private static int pending;

    static SportpicksServer serve(File data) throws Exception {
        return new SportpicksServer(data, new File("stubs/server/sportpicks.p12"));
    }

    /** Opens the post as the app is started, with the postId extra, and waits for its response. */
    static CricpickActivity launch(String postId) throws InterruptedException {
        pending = 0;
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                pending++;
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending--;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CricpickActivity.class)
                .putExtra("postId", postId);
        // setup carries the activity through create, start and resume, so requests made there are
        // queued before settle runs.
        CricpickActivity activity = Robolectric.buildActivity(CricpickActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until every request made so far has been answered. */
    static void settle() throws InterruptedException {
        // Ten-second cap so a request that never finishes cannot hang a test; settle then returns
        // with pending still above zero.
        long end = System.currentTimeMillis() + 10000;
        // do-while runs at least one pass, so posted work such as a click's effects is drained
        // even when no request is pending.
        do {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pending > 0 && System.currentTimeMillis() < end);
    }

    @Test
    public void run() throws Exception {
        SportpicksServer server = serve(new File(System.getProperty("data", "stubs/data")));
        try {
            CricpickActivity activity = launch(System.getProperty("postId", "7"));
            String tap = System.getProperty("tap", "");
            if (!tap.isEmpty()) {
                // tap is a view id name such as button_id, resolved at run time; getIdentifier
                // returns 0 for an unknown name.
                activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
                settle();
            }
            System.out.println("text: " + ((TextView) activity.findViewById(R.id.text_view_id)).getText());
            for (String name : new String[]{"button_id", "button_sl", "button_preview"}) {
                View button = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
                System.out.println(name + ": " + (button.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            }
            ShadowWebView webView = shadowOf(activity.myWebView);
            ShadowWebView.LoadDataWithBaseURL html = webView.getLastLoadDataWithBaseURL();
            System.out.println("web view url: " + webView.getLastLoadedUrl());
            System.out.println("web view html: " + (html == null ? "" : html.data));
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            // finally stops the server and frees its port even if launch or a tap throws.
            server.stop();
        }
    }
}
