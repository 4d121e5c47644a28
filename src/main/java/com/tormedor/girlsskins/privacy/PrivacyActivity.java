/*
 * Shows the privacy policy in a WebView inside a card. When a connection exists it fetches the
 * text over the network; otherwise it falls back to a copy bundled in the app's assets. The card
 * stays hidden and the progress bar shown until one of three paths finishes: a fetched response, a
 * failed request, or no connection. A fetched response is wrapped in a page that sets a bundled
 * font and justified text before it is loaded, while the bundled copy is loaded as is.
 */
package com.tormedor.girlsskins.privacy;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;

/**
* Activity отображения Privacy Policy
*/
public class PrivacyActivity extends AppCompatActivity {

    /**
     * Переылает true, если есть интернет. В противном случае - false
     *
     * @param activity Контекст
     */
    public static boolean isNetworkConnected(Activity activity) {
        // A missing ConnectivityManager is treated as offline.
        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Returns true as soon as any network of any type reports CONNECTED; a null array or no
        // connected entry yields false.
        NetworkInfo[] netInfoArray = cm.getAllNetworkInfo();

        if (netInfoArray != null) {
            for (NetworkInfo netInfo : netInfoArray) {
                if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * View references set in onCreate and read later by the Volley callbacks.
     */
    Toolbar toolbar;
    WebView webView;
    ProgressBar progressBar;
    CardView privacyCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menu_privacy);
        setSupportActionBar(toolbar);

        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        webView = findViewById(R.id.webView);
        ScrollView scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progressBar);
        privacyCard = findViewById(R.id.privacyCard);

        privacyCard.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        if (isNetworkConnected(this)) {
            // Volley delivers both callbacks on the main thread, so they can change the views
            // directly.
            StringRequest stringRequest = new StringRequest("https://docs.app.example/privacy_mob.html", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    privacyCard.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // The fetched text is placed inside the body as raw HTML. The style block
                    // declares a font face from the assets folder and applies it with justified
                    // alignment.
                    String htmlContent =
                            "<html><head>"
                      + "<style type=\"text/css\">"
                      + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/myfonts/Roboto-Regular.ttf\")}"
                      + "body{font-family: MyFont;text-align:justify}"
                      + "</style></head>"
                      + "<body>" + response + "</body></html>";

                    // No base URL and no history URL are given, and the string is decoded as
                    // UTF-8.
                    webView.loadDataWithBaseURL(null, htmlContent, "text/html;charset=UTF-8", "utf-8", null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any request error, such as a timeout or an HTTP error status, shows the same
                    // bundled page as the offline path.
                    webView.loadUrl("file:///android_asset/privacy.html");
                    privacyCard.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });

            // The request goes through the app's one queue.
            App.getRequestQueue(this).add(stringRequest);
        } else {
            webView.loadUrl("file:///android_asset/privacy.html");
            privacyCard.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
