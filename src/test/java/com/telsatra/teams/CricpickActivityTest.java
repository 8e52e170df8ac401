/*
 * Robolectric tests that drive CricpickActivity against a local HTTPS server whose answers are
 * files written into a per-test folder. Each test writes the post JSON, and a team list where
 * needed, at the paths the activity will request. It then opens the activity through
 * CricpickLauncher.launch, taps buttons or calls a listener method, and uses settle to wait for
 * the Volley requests to finish. Assertions read the web view's last URL or HTML, the text view,
 * button visibility, the latest toast and the MyPref unlock flag.
 */
package com.telsatra.teams;

import static com.telsatra.teams.CricpickLauncher.launch;
import static com.telsatra.teams.CricpickLauncher.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import sportpicks.SportpicksServer;

@RunWith(RobolectricTestRunner.class)
public class CricpickActivityTest {
    /**
     * The page the web view holds after the post opens and after a preview tap: post 7 with its
     * preview query parameters.
     */
    private static final String POST_PAGE = "https://apps.sportpicks.example/app-posts/view/7?category=telsatra&onlypreview=true";
    private static final String IND_AUS = "\"team1\": \"IND\", \"team2\": \"AUS\", ";
    /**
     * Team codes, mf11_id and rewardEnabled true together make the activity show its text and all
     * three buttons; the tests below change or drop one key at a time.
     */
    private static final String REWARDED = IND_AUS + "\"mf11_id\": \"55\", \"rewardEnabled\": true";
    /**
     * Player names carry raw tags so the tests can see that names are escaped while the activity's
     * own labels are not.
     */
    private static final String TEAMS = "{\"myteams\": [{\"players\": \"<b>Kohli</b>, Head\", \"captain\": \"Kohli\", \"vice_captain\": \"Head\"}]}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private SportpicksServer server;

    @Before
    public void startServer() throws Exception {
        // The TemporaryFolder rule makes a fresh root for each test, so files written by one test
        // never reach another.
        server = CricpickLauncher.serve(data.getRoot());
    }

    @After
    public void stopServer() {
        // The server holds a fixed port, so leaving it running would make the next test's server
        // fail to start.
        server.stop();
    }

    private void write(String path, String body) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves post 7 with the given appPost keys and opens it. */
    private CricpickActivity open(String appPost) throws Exception {
        write("app-posts/view/7.json", "{\"appPost\": {" + appPost + "}}");
        return launch("7");
    }

    private static boolean anyButtonShown(CricpickActivity activity) {
        return activity.findViewById(R.id.button_id).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.button_sl).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.button_preview).getVisibility() == View.VISIBLE;
    }

    /**
     * Null when loadDataWithBaseURL was never called, which the not-JSON test relies on.
     */
    private static String html(CricpickActivity activity) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(activity.myWebView).getLastLoadDataWithBaseURL();
        return loaded == null ? null : loaded.data;
    }

    /**
     * True once the activity has stored GLUnlockedPost- plus the post id in MyPref; false if that
     * key was never written.
     */
    private static boolean unlocked() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("GLUnlockedPost-7", false);
    }

    @Test
    public void postWithRewardShowsItsTextAndButtons() throws Exception {
        CricpickActivity activity = open(REWARDED);

        assertEquals(POST_PAGE, shadowOf(activity.myWebView).getLastLoadedUrl());
        // The text is built from team1 and team2, so IND and AUS give IND vs AUS.
        assertEquals("Check out our six Grand League teams of IND vs AUS match for FREE.", activity.textView.getText().toString());
        assertEquals(View.VISIBLE, activity.textView.getVisibility());
        for (int id : new int[]{R.id.button_id, R.id.button_sl, R.id.button_preview}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals("Content is loading. Please wait!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithoutRewardKeepsTextEmptyAndButtonsHidden() throws Exception {
        CricpickActivity activity = open(IND_AUS + "\"mf11_id\": \"55\", \"rewardEnabled\": false");

        assertEquals("", activity.textView.getText().toString());
        assertFalse(anyButtonShown(activity));
    }

    @Test
    public void postMissingAKeyKeepsButtonsHidden() throws Exception {
        // Only mf11_id is missing here, and the text view goes GONE instead of staying empty.
        CricpickActivity activity = open(IND_AUS + "\"rewardEnabled\": true");

        assertEquals(View.GONE, activity.textView.getVisibility());
        assertFalse(anyButtonShown(activity));
    }

    @Test
    public void grandLeagueButtonUnlocksPostThroughAdAndShowsEscapedTeams() throws Exception {
        // The team list is fetched from glteams/index/ plus mf11_id 55 and /6, so this file is its
        // answer.
        write("glteams/index/55/6", TEAMS);
        CricpickActivity activity = open(REWARDED);

        // InterstitialAd here closes its ad as soon as it is shown, so one tap reaches the unlock
        // and the team request.
        activity.findViewById(R.id.button_id).performClick();
        settle();
        assertTrue(unlocked());
        assertTrue(html(activity).contains("So <b>do not</b> simply copy paste our teams."));
        // Kohli's tags come back as entities, while the Players, Captain and Vice-Captain labels
        // keep their bold markup.
        assertTrue(html(activity).contains("<li><b>Players</b> : &lt;b&gt;Kohli&lt;/b&gt;, Head</li><li><b>Captain</b> : Kohli</li><li><b>Vice-Captain</b> : Head</li>"));

        // A later tap on the unlocked post fetches again; an empty list gives the notice.
        write("glteams/index/55/6", "{\"myteams\": []}");
        activity.findViewById(R.id.button_id).performClick();
        settle();
        assertTrue(html(activity).contains("Grand League Teams not ready yet."));
    }

    @Test
    public void grandLeagueAnswerThatIsNotJsonLeavesPageUnchanged() throws Exception {
        write("glteams/index/55/6", "not json");
        CricpickActivity activity = open(REWARDED);

        activity.findViewById(R.id.button_id).performClick();
        settle();
        // A body that is not JSON never reaches loadDataWithBaseURL, so the post page stays the
        // last URL.
        assertNull(html(activity));
        assertEquals(POST_PAGE, shadowOf(activity.myWebView).getLastLoadedUrl());
    }

    @Test
    public void slTeamAndPreviewButtonsOpenTheirPages() throws Exception {
        CricpickActivity activity = open(REWARDED);

        activity.findViewById(R.id.button_sl).performClick();
        // SL team loads files/owners/ plus the post id; preview returns to the post page.
        assertEquals("https://apps.sportpicks.example/files/owners/7", shadowOf(activity.myWebView).getLastLoadedUrl());
        activity.findViewById(R.id.button_preview).performClick();
        assertEquals(POST_PAGE, shadowOf(activity.myWebView).getLastLoadedUrl());
    }

    @Test
    public void linksToOwnSitesStayInWebViewAndOthersOpenAViewer() throws Exception {
        CricpickActivity activity = open(REWARDED);
        WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();

        // Returning true means the web view does not load the URL itself; for the site's own hosts
        // the activity loads it in place.
        assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, "https://admin.sportpicks.example/posts/3"));
        assertEquals("https://admin.sportpicks.example/posts/3", shadowOf(activity.myWebView).getLastLoadedUrl());

        // Other hosts go to an ACTION_VIEW intent that carries the URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, "https://example.org/news"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/news"), started.getData());

        // A scheme that no installed app handles is ignored.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric starts only intents that resolve, so this link
        // starts nothing but still counts as handled.
        assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, "whatsapp://send?text=hi"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rewardShowsGrandLeagueTeamsAndUnlocksPost() throws Exception {
        write("glteams/index/55/6", TEAMS);
        CricpickActivity activity = open(REWARDED);

        // As the ad service reports a watched rewarded video to its listener.
        activity.onRewarded(null);
        // settle waits for the team request that the reward starts; a null reward item is enough,
        // so the item's contents play no part.
        settle();
        assertTrue(html(activity).contains("<li><b>Captain</b> : Kohli</li>"));
        assertTrue(unlocked());
    }
}
