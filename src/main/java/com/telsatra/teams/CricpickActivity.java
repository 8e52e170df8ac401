/*
 * Shows one post, chosen by the "postId" extra, in a WebView, and fetches the post's JSON with
 * Volley to fill a header text and reveal three buttons when the post's reward flag is set.
 * callStringRequest sends each response, by its type tag, to setPostData, setMatch or showGLTeams.
 * setPostData stores gameId, which the grand-league team request needs later, so that request only
 * has a real game id after the post JSON has arrived. The grand-league button may first show an
 * interstitial ad, whose close listener resumes the action named in activeButton, and a rewarded
 * video writes the same per-post unlock key that the button reads. The WebView client keeps links
 * to two hosts inside the view and hands any other link to an external activity.
 */
package com.telsatra.teams;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CricpickActivity extends AppCompatActivity implements RewardedVideoAdListener {
    private static final String TAG = "com.telsatra.teams";
    WebView myWebView;
    private String url;
    private String passedId;
    private Button button;
    private Button slTeamButton;
    private Button previewTeamButton;
    TextView textView;
    private String team1;
    private String team2;
    private String gameId;
    /**
     * Ad unit ids; getRandom picks one of these each time an ad is set up or loaded.
     */
    String[] rewardedAdIds = new String[]{"ca-app-pub-0000000000000000/0000000001", "ca-app-pub-0000000000000000/0000000002"};
    String[] interstitialAdIds = new String[]{"ca-app-pub-0000000000000000/0000000003", "ca-app-pub-0000000000000000/0000000004", "ca-app-pub-0000000000000000/0000000005", "ca-app-pub-0000000000000000/0000000006"};
    /**
     * Holds "gl", "sl" or "preview" from the last button click; onAdClosed reads it to decide
     * between fetching teams and loading urlToOpen.
     */
    private String activeButton;
    /**
     * Set by the sl and preview buttons just before openAppPost loads it.
     */
    private String urlToOpen;
    private Intent intent;
    private AdView mAdView;
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd mInterstitialAd;
    /**
     * Picks a uniform index in the range 0 to length minus one, so each of the two rewarded ids
     * has a one-in-two chance; an empty array would make nextInt throw.
     */
    private static String getRandom(String[] array) {
        return array[new Random().nextInt(array.length)];
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postview);

        // Initialization runs before the banner and rewarded ads below are loaded.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(new AdRequest.Builder().build());

        // Get an instance of the RewardedVideoAd object and set the listener.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before the first load so the reward callbacks at the end of the
        // class receive events from it.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // Load an ad.
        loadRewardedVideoAd();

        textView = findViewById(R.id.text_view_id);
        // Stays hidden until setPostData sees rewardEnabled as true.
        textView.setVisibility(View.GONE);

        myWebView = findViewById(R.id.postView);
        // JavaScript is on both for the loaded post pages and for the HTML built in showGLTeams.
        myWebView.getSettings().setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The cast throws ClassCastException if the extra is present but is not a String.
            passedId = (String) extras.get("postId");

            // With no postId nothing is fetched and all buttons stay hidden; for postId "42" the
            // JSON comes from the view path ending in 42.json, and the page preview opens the same
            // path with the preview query.
            if (passedId != null) {
                url = "https://apps.sportpicks.example/app-posts/view/" + passedId + ".json";
                fetchPost(url);
                openWebView("https://apps.sportpicks.example/app-posts/view/" + passedId + "?category=telsatra&onlypreview=true");

            }
        }
        // The "MyPref" file keeps one unlock flag per post, shared by this click handler and
        // onRewarded.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();

        button = findViewById(R.id.button_id);
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = "gl";

                // One key per post, for example postId "42" gives "GLUnlockedPost-42".
                String key = "GLUnlockedPost-" + passedId;

                // An already unlocked post fetches its teams at once, with no ad.
                if (pref.getBoolean(key, false)) {

                    fetchGLTeams();
                }else {
                    // The flag is written before the ad shows, so the post stays unlocked however
                    // the ad ends; onAdClosed then fetches teams because activeButton is "gl".
                    // With no loaded ad, teams are fetched without writing the flag, so the next
                    // click tries the ad again.
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        editor.putBoolean(key, true).apply();
                        mInterstitialAd.show();
                    } else {
                        fetchGLTeams();
                    }
                }

            }
        });

        slTeamButton = findViewById(R.id.button_sl);
        slTeamButton.setVisibility(View.GONE);
        slTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = "sl";
                // The sl and preview buttons never show an ad; they only set urlToOpen and load
                // it.
                urlToOpen = "https://apps.sportpicks.example/files/owners/" + passedId;
                openAppPost();
            }
        });

        previewTeamButton = findViewById(R.id.button_preview);
        previewTeamButton.setVisibility(View.GONE);
        previewTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeButton = "preview";
                urlToOpen = "https://apps.sportpicks.example/app-posts/view/" + passedId + "?category=telsatra&onlypreview=true";
                openAppPost();
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        // One ad unit is chosen per activity instance and kept for every reload below.
        mInterstitialAd.setAdUnitId(getRandom(interstitialAdIds));
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // The listener is attached after the first loadAd call, and it handles both the close and
        // failure paths of every later load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested right after closing so the next click can show one, and
                // then the action chosen before the ad is resumed.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                if (activeButton == "gl") {
                    fetchGLTeams();
                } else {
                    openAppPost();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Each failure starts another load of the same unit at once.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

    }

    public void openAppPost() {
        // Any exception from loading the URL is caught and dropped, so a failed load leaves the
        // current page shown.
        try {
            openWebView(urlToOpen);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, not only on first creation.
        Toast.makeText(this, "Content is loading. Please wait!", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Releases the rewarded ad, which holds this activity as its listener.
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    public void openWebView(String urlToOpen) {
        // The client is set after loadUrl; it applies to links the page follows afterwards.
        myWebView.loadUrl(urlToOpen);
        myWebView.setWebViewClient(new MyAppWebViewClient());
    }

    private void loadRewardedVideoAd() {
        // A fresh random rewarded unit is used on every load, both at creation and after each
        // close.
        mRewardedVideoAd.loadAd(getRandom(rewardedAdIds),
                new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloads after each close so another video is ready for the next request.
        loadRewardedVideoAd();
    }

    public class MyAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            // A host matches when its name ends with either string, so subdomains of the two
            // listed hosts are kept inside the view as well.
            if (host != null && (host.endsWith("admin.sportpicks.example") || host.endsWith("apps.sportpicks.example"))) {
                // This is my web site, so do not override; let my WebView load the page
                view.loadUrl(url);
                // Returning true after calling loadUrl means this method has loaded the page
                // itself rather than letting the WebView continue.
                return true;
            }
            // Otherwise, the link is not for a page on my site, so launch another Activity that handles URLs
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no installed app handles the URL, the link is ignored.
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }

            // Returns true in both branches, so the WebView never loads an outside link itself.
            return true;
        }
    }

    private void fetchPost(String url) {
        // These wrappers differ only in the type tag that callStringRequest uses to pick the
        // response handler.
        callStringRequest(url, "post");
    }

    private void fetchMatch(String url) {
        callStringRequest(url, "match");
    }

    private void fetchGLTeams(String url) {
        callStringRequest(url, "glteams");
    }

    /**
     * Valid when the text parses as either an object or an array; for example "[1]" passes through
     * the array branch and "abc" fails both and returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    private void setMatch(String response) {
        if (isJSONValid(response)) {
            JSONObject obj;
            try {
                obj = new JSONObject(response);

                // Overwrites gameId from setPostData with game.id; on a parse error gameId keeps
                // its earlier value.
                JSONObject matches = obj.getJSONObject("game");
                gameId = matches.getString("id");

            } catch (JSONException e) {

            }
        }
    }

    private void fetchGLTeams() {
        // The device's ANDROID_ID is sent as the androidId query parameter.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // For gameId "7" this builds the path /glteams/index/7/6 plus the query; if no post data
        // has arrived yet, gameId is null and the path holds the text "null".
        fetchGLTeams("https://apps.sportpicks.example/glteams/index/" + gameId + "/6?androidId=" + android_id);
    }

    private void showGLTeams(String response) {
        if (isJSONValid(response)) {
            JSONObject obj;
            try {
                obj = new JSONObject(response);
                JSONArray mainArray = obj.getJSONArray("myteams");
                String html = "";
                // An empty "myteams" array shows a not-ready notice instead of team cards.
                if (mainArray.length() > 0) {
                    html = "<div style='color: #fff; background-color: #337ab7; padding: 5px;'>Our Grand League Teams are made several hours before deadline. So <b>do not</b> simply copy paste our teams. Check the info provided and make changes in our teams.</div>";
                    // Each array element becomes one bordered card listing its players, captain
                    // and vice-captain.
                    for (int i = 0; i < mainArray.length(); ++i) {
                        JSONObject rootObject = mainArray.getJSONObject(i);
                        // Escaped, since the values are rendered in a JavaScript-enabled WebView
                        String playerNames = TextUtils.htmlEncode(rootObject.getString("players"));
                        String cptPlayer = TextUtils.htmlEncode(rootObject.getString("captain"));
                        String vcPlayer = TextUtils.htmlEncode(rootObject.getString("vice_captain"));
                        html += "<div style='margin-top:5px;border:1px solid #ccc;padding:5px;line-height:1.2em;'>";
                        html += "<ul style='list-style:none;padding:5px 0;'>";
                        html += "<li><b>Players</b> : " + playerNames + "</li>";
                        html += "<li><b>Captain</b> : " + cptPlayer + "</li>";
                        html += "<li><b>Vice-Captain</b> : " + vcPlayer + "</li>";
                        html += "</ul>";
                        html += "</div>";
                    }
                } else {
                    html = "<div style='color: #fff; background-color: #337ab7; padding: 5px;'>Grand League Teams not ready yet. Please come back half an hour before deadline.</div>";
                }
                // The built HTML replaces the post page in the same WebView, loaded with no base
                // URL.
                myWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Volley delivers the response on the main thread, so handlers may touch views directly. An
     * unknown type is ignored; a failure shows a toast.
     */
    private void callStringRequest(String fetchUrl, final String type) {
        // The type tag is captured by the listener, and one request is sent per call with no retry
        // or caching set here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, fetchUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (type.equals("post")) {
                    setPostData(response, false);
                } else if (type.equals("match")) {
                    setMatch(response);
                } else if (type.equals("glteams")) {
                    showGLTeams(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CricpickActivity.this, "Content could not be loaded. Please try again!", Toast.LENGTH_LONG).show();
            }
        });
        // All requests go through the single queue held by AppController.
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    private void setPostData(String response, Boolean freshData) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject data = obj.getJSONObject("appPost");
            team1 = data.getString("team1");
            team2 = data.getString("team2");
            // mf11_id becomes gameId, which the grand-league team URL uses later.
            gameId = data.getString("mf11_id");
            // If rewardEnabled is missing, getBoolean throws and the buttons stay hidden, though
            // team1, team2 and gameId are already assigned.
            Boolean buttonEnabled = data.getBoolean("rewardEnabled");
            String html = "";
            // When the flag is false, html stays empty, so the text view gets empty text and stays
            // hidden.
            if (buttonEnabled) {
                button.setVisibility(View.VISIBLE);
                slTeamButton.setVisibility(View.VISIBLE);
                previewTeamButton.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                html = "Check out our six Grand League teams of " + team1 + " vs " + team2 + " match for FREE.";
            }
            // From API 24 the flagged overload of fromHtml is used; older devices fall back to the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST));
            } else {
                textView.setText(Html.fromHtml(html));
            }

        } catch (JSONException e) {

        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The same key that the button handler reads, so later clicks on this post skip the ad.
        String key = "GLUnlockedPost-" + passedId;

        editor.putBoolean(key, true).apply();
        // Teams are fetched right after the reward, whatever activeButton holds.
        fetchGLTeams();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
