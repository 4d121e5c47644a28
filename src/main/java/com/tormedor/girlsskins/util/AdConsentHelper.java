/*
 * Sets ad request options from a user's age and handles a few related app tasks: a network check,
 * the storage permission and opening the app's system settings page. applyContentRating maps the
 * age to a rating, saves it, then installs the configuration from buildRequestConfiguration, which
 * may overwrite the shared App.contentRating depending on RemoteConfig.appId. reportAge posts the
 * age to a server and, on success, marks App.ageChecked and saves that flag in the default shared
 * preferences. All methods are static and share state only through App fields and preferences.
 */
package com.tormedor.girlsskins.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.ads.RemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class AdConsentHelper {

    /**
     * Starts from the current global configuration so its other settings are kept, and changes
     * only the rating and the two tags. When appId is 1 the rating becomes G and both tags are 1
     * at any age; appId 3 forces MA; any other appId keeps whatever App.contentRating already
     * holds. Otherwise the tags follow the age: 12 gives child-directed 1 and under-age 1, 14
     * gives 0 and 1, and 16 gives 0 and 0.
     */
    public static RequestConfiguration buildRequestConfiguration(int age) {
        if (RemoteConfig.appId == 1) {
            App.contentRating = "G";
        } else if (RemoteConfig.appId == 3) {
            App.contentRating = "MA";
        }
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
        builder.setMaxAdContentRating(App.contentRating);

        if (RemoteConfig.appId == 1) {
            builder.setTagForChildDirectedTreatment(1);
            builder.setTagForUnderAgeOfConsent(1);
        } else {
            if (age <= 12) {
                builder.setTagForChildDirectedTreatment(1);
            } else {
                builder.setTagForChildDirectedTreatment(0);
            }
            if (age >= 16) {
                builder.setTagForUnderAgeOfConsent(0);
            } else {
                builder.setTagForUnderAgeOfConsent(1);
            }
        }
        return builder.build();
    }

    /**
     * Sends the age through the shared request queue; the response body is ignored, so any success
     * counts. The flag is set only in the success callback, so a failed request leaves
     * App.ageChecked and the stored flag unchanged.
     */
    public static void reportAge(Context context, final int age) {
        RequestQueue requestQueue = App.getRequestQueue(context);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String url = "https://api.example/set_data?age=" + age;
        // The age is sent in the query string.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (sp != null) {
                    App.ageChecked = true;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("age_checked", true).apply();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are dropped, with no retry and nothing reported to the caller.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            // getParams fills the POST form body, so the key travels in the body while the age
            // stays in the URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Age ranges are: up to 7 (including negative values) G, 8 to 12 PG, 13 to 16 T, and 17 or
     * more MA; for example, 10 gives PG. The age-based rating is saved under content_rating before
     * buildRequestConfiguration runs, so for appId 1 or 3 the stored value can differ from the G
     * or MA rating that is applied.
     */
    public static void applyContentRating(SharedPreferences sp, final int age) {
        if (age <= 7) {
            App.contentRating = "G";
        } else if (age > 7 && age <= 12) {
            App.contentRating = "PG";
        } else if (age > 12 && age <= 16) {
            App.contentRating = "T";
        } else {
            App.contentRating = "MA";
        }

        sp.edit().putString("content_rating", App.contentRating).apply();
        MobileAds.setRequestConfiguration(buildRequestConfiguration(age));
    }

    /**
     * Returns true as soon as any network the system lists reports CONNECTED; a missing service or
     * a null list gives false.
     */
    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();

            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++)
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
            }
        }
        return false;
    }

    // returns true when storage access is already granted, otherwise asks for it
    public static boolean ensureStoragePermission(final Fragment fragment, final int requestCode) {
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The explanation dialog appears only when the system asks for a rationale; Yes
            // repeats the request with the same requestCode, while No just closes the dialog.
            if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage(R.string.allow_ext_storage_message);
                builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    }
                });
                builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
            // False means the permission is still missing at return; a later grant arrives in the
            // fragment's permission-result callback under requestCode, so the caller must resume
            // the storage action from there.
            return false;
        }
        return true;
    }

    public static void openAppSettings(Activity activity) {
        // A null activity is ignored; the package: URI opens this app's own details screen, in a
        // new task kept out of history and recents.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
}
