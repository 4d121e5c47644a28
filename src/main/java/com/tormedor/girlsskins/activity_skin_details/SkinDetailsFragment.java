/*
 * Shows one skin passed in through its arguments: its preview image, its stats and its favorite
 * state, with buttons to favorite it, open a 3D view and download it. onCreate must run first,
 * because it reads the skin and builds the favorite store, the image transformation and the
 * download listener that onCreateView and the click handlers use. The favorite button reads and
 * writes the local favorite database and reports each addition to the server through Skin. The
 * download button checks storage permission and opens a dialog, whose chosen option flows back
 * through downloadListener into startDownload. Pull-to-refresh refetches the skin through
 * Skin.fetchSkin and redraws the stats and the image in place.
 */
package com.tormedor.girlsskins.activity_skin_details;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.skin_simulator.image.ImageBrightness;
import com.tormedor.girlsskins.util.AdConsentHelper;
import com.tormedor.girlsskins.util.FavoriteDatabase;
import com.tormedor.girlsskins.util.SkinImageSaver;
import com.tormedor.girlsskins.ui.DropShadowTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * Fragment showing the details of a single skin.
 */
public class SkinDetailsFragment extends Fragment {

    /**
     * Read from the arguments in onCreate. A refresh never replaces it, so its id and model name
     * stay those of the skin the fragment was created with.
     */
    private Skin skin;
    private DropShadowTransformation paletteTransform;
    /**
     * Background color handed to the 3D view. It starts at the middle value and is replaced from
     * the preview's brightness once the image loads.
     */
    private String backgroundColor = "#70E4E4E4";
    private FavoriteDatabase favoriteStore;
    private SwipeRefreshLayout swipeRefresh;
    private CoordinatorLayout coordinatorLayout;
    private ImageView skinImage;
    private TextView viewsText;
    private TextView downloadsText;
    private TextView favoriteText;
    private FloatingActionButton view3DButton;
    private FloatingActionButton favoriteButton;

    private Button downloadButton;
    /**
     * Built in onCreate and passed to each download dialog; it forwards the chosen option to
     * startDownload.
     */
    private DownloadDialogFragment.OptionListener downloadListener;
    /**
     * Public so the host activity can reach it; onDestroyView empties it.
     */
    public FrameLayout nativeAdHolder;

    public SkinDetailsFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the skin under the "skinObj" key, which onCreate reads back. Arguments are restored
     * when the fragment is recreated, which constructor fields would not be.
     */
    public static SkinDetailsFragment newInstance(Skin skin) {
        SkinDetailsFragment fragment = new SkinDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("skinObj", skin);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A long snackbar whose "Action" button has a null listener.
     */
    private void showSnackbar(View view, final String message) {
        Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_LONG);

        snackbar.setAction("Action", null).show();
    }


    /**
     * The action is the option picked in the download dialog. It is passed on to the saver and, on
     * success, it picks the message: 2 or 3 show the exported text, and any other value shows the
     * saved text.
     */
    private void startDownload(int action) {

        SkinImageSaver skinImageSaver = new SkinImageSaver(new SkinImageSaver.ResultCallback() {
            @Override
            public void onResult(int errorAction) {
                // The save finishes later, so the activity may be gone by then. Without this
                // check, getString and the snackbar would run against a fragment that has no live
                // activity.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    String message = "";
                    switch (errorAction) {
                        // Result 0 means success, 1 a failed write and 2 a failed fetch. Any other
                        // value returns without showing a snackbar.
                        case 0:
                            // Report download to server (increments download count)
                            if (!App.downloadedSkinIds.contains(skin.getSkinId())) {
                                App.downloadedSkinIds.add(skin.getSkinId());
                                Skin.incrementDownloads(getActivity(), skin.getSkinId());

                            }
                            // Show success

                            if (action == 2 || action == 3) {
                                // Skin exported
                                message = getString(R.string.skin_exported);
                            } else {
                                // Skin saved
                                message = getString(R.string.skin_saved);
                            }


                            break;
                        case 1:
                            // Failed to save skin to file
                            message = getString(R.string.skin_save_failed);
                            break;
                        case 2:
                            // Failed to download skin file - no internet connectivity
                            message = getString(R.string.no_internet_title);
                            break;
                        default:
                            return;
                    }

                    showSnackbar(coordinatorLayout, message);
                }
            }
        });
        // Skin is slim (Alex) or classic? Default is classic
        boolean isSlim = false;
        // Only the exact model name "Alex" counts as slim. Any other name, including one that
        // differs only in case, is saved as classic.
        if (skin.getModelName().equals("Alex")) {
            isSlim = true;
        }
        skinImageSaver.fetchAndSaveSkin(getActivity(), skin.getModelPath(), skin.getSkinId(), action, isSlim);
    }


    @Override
    public void onDestroyView () {
        super.onDestroyView();
        nativeAdHolder.removeAllViews();
    }

    @Override
    public void onResume() {
        // The cast assumes the host is SkinDetailsActivity. The native ad is refreshed and an
        // impression counted on each resume, but only when that activity reports a large screen.
        if (getActivity() != null && !getActivity().isFinishing()) {
            SkinDetailsActivity skinDetailsActivity = (SkinDetailsActivity)getActivity();
            if ( skinDetailsActivity.isLargeScreen ) {
                skinDetailsActivity.refreshNativeAd();
                skinDetailsActivity.countAdImpression();
            }
        }

        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_skin_details, container, false);

        nativeAdHolder = rootView.findViewById(R.id.nativeAdHolder);

        coordinatorLayout = rootView.findViewById(R.id.coordinatorLayout);

        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(R.color.green, R.color.orange, R.color.red, R.color.blue);

        favoriteButton = rootView
                .findViewById(R.id.fabFavorite);

        view3DButton = rootView
                .findViewById(R.id.fab_3dview);

        // On load, show favorite state
        final List<Skin> favorites = favoriteStore.findById(skin.getSkinId());
        if (favorites.size() == 0) {
            favoriteButton.setImageResource(R.drawable.ic_favorite_border);
        } else if (favorites.get(0).getSkinId().equals(skin.getSkinId())) {
            favoriteButton.setImageResource(R.drawable.ic_favorite);
        }

        favoriteButton
                .setOnClickListener(new View.OnClickListener() {

                    /*
                     * When user clicks add to favorites, store skin to database
                     * When user clicks remove to favorites, remove from db
                     */
                    @Override
                    public void onClick(View v) {
                        // The database is queried again on every click instead of reusing the list
                        // read at load, so repeated taps alternate between adding and removing.
                        final List<Skin> favorites = favoriteStore.findById(skin.getSkinId());
                        if (favorites.size() == 0) {
                            favoriteButton.setImageResource(R.drawable.ic_favorite);
                            showSnackbar(coordinatorLayout, skin.getSkinId() + " " + getResources().getString(R.string.favorite_added) );

                            // Adding also reports the favorite to the server. Removing only
                            // changes the local database and sends nothing.
                            favoriteStore.addFavorite(skin);
                            // and report to server
                            Skin.incrementFavorite(getActivity(), skin.getSkinId());
                        } else {
                            if (favorites.get(0).getSkinId().equals(skin.getSkinId())) {
                                favoriteButton.setImageResource(R.drawable.ic_favorite_border);
                                showSnackbar(coordinatorLayout, skin.getSkinId() + " "+ getResources().getString(R.string.favorite_removed) );

                                favoriteStore.removeFavorite(skin);
                            }
                        }

                    }

                });


        view3DButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openSkinRender gets whatever backgroundColor holds at click time, so a click
                // before the preview loads passes the starting color.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    SkinDetailsActivity skinDetailsActivity = (SkinDetailsActivity)getActivity();
                    skinDetailsActivity
                            .openSkinRender(backgroundColor, skin.getModelName(), skin.getModelPath());
                }
            }
        });

        downloadButton = rootView.findViewById(R.id.btnDownload);
        downloadButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Permission check for write storage
                        boolean hasPermission = AdConsentHelper.ensureStoragePermission(SkinDetailsFragment.this,1);

                        if (hasPermission) {

                            if ( getActivity() != null && !getActivity().isFinishing() ) {

                                // The dialog is shown in the activity's fragment manager. The
                                // chosen option comes back through downloadListener.
                                final DialogFragment fragment = DownloadDialogFragment.newInstance(false, downloadListener);
                                fragment.show(getActivity().getSupportFragmentManager(), "DialogDownload");

                            }

                        }
                    }

                });

        skinImage = rootView.findViewById(R.id.skinImage);
        TextView nikName = rootView.findViewById(R.id.nikName);
        viewsText = rootView.findViewById(R.id.stat_views);
        downloadsText = rootView.findViewById(R.id.stat_downloads);
        favoriteText = rootView.findViewById(R.id.stat_favorite);

        // Set placeholder resource depending on if skin model is
        // alex (slim) or steve (classic)

        int placeholderResource = R.drawable.thumb_steve;

        // The placeholder stays until the preview downloads. "Alex" selects the slim thumbnail and
        // any other model the classic one.
        if (skin.getModelName().equals("Alex")) {
            placeholderResource = R.drawable.thumb_alex;
        }
        RequestCreator picasso =  Picasso.get()
                .load(skin.getPreviewUrl());
        picasso.placeholder(placeholderResource);
        // The same transformation instance is used here and on refresh.
        picasso.transform(paletteTransform);

        picasso.into(skinImage,
             new Callback()  {
                @Override
                public void onSuccess() {
                    // Pick a background color for the 3D view from the image brightness
                    Bitmap bitmap = ((BitmapDrawable) skinImage.getDrawable()).getBitmap();
                    int pixelValue = ImageBrightness.getBrightness(bitmap);

                    // Worked example: a brightness of 500 picks the first color, 250 picks the
                    // second because it is at most 300, and 400 falls between the bounds and keeps
                    // the middle color.
                    if (pixelValue >= 450) {
                        backgroundColor = "#5E000000";
                    } else if (pixelValue <= 300) {
                        backgroundColor = "#60FFFFFF";
                    } else {
                        backgroundColor = "#70E4E4E4";
                    }

                }

                // A failed load leaves the placeholder shown and backgroundColor unchanged.
                @Override
                public void onError(Exception ex) {
                }
            });

        // The downloads counter is filled from the skin's uploads value, here and on refresh.
        nikName.setText(getString(R.string.skin_name)+ " " + skin.getSkinId());
        viewsText.setText(skin.getViews());
        downloadsText.setText(skin.getUploads());
        favoriteText.setText(skin.getFavorite());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Refetches by the original skin's id; the answer arrives later in the callback.
                Skin.fetchSkin(getActivity(), skin.getSkinId(),
                        new Skin.SkinLoadCallback() {

                            @Override
                            public void onSkinLoaded(Skin newSkin, VolleyError error) {

                                if ( getActivity() != null && !getActivity().isFinishing() ) {

                                    // The spinner is stopped before either branch runs, so it ends
                                    // on success and on failure alike.
                                    swipeRefresh.setRefreshing(false);

                                    // A null skin comes with the error: the network failed and
                                    // nothing was cached, or the answer could not be read. A null id
                                    // means the JSON lacked "id", because the Skin constructor stops
                                    // at the first missing key; no error comes with it.
                                    if ( newSkin == null || newSkin.getSkinId() == null  ) {
                                        showSnackbar(coordinatorLayout, "error: " + (error != null ? error.getLocalizedMessage() : "no skin id"));
                                    } else {

                                        viewsText.setText(newSkin.getViews());
                                        downloadsText.setText(newSkin.getUploads());
                                        favoriteText.setText(newSkin.getFavorite());

                                        // Disable cached image on fetch
                                        Picasso.get().invalidate(newSkin.getPreviewUrl());

                                        int placeholderResource = R.drawable.thumb_steve;
                                        // The placeholder is still chosen from the original skin's
                                        // model name, not the refreshed one.
                                        if (skin.getModelName().equals("Alex")) {
                                            placeholderResource = R.drawable.thumb_alex;
                                        }
                                        RequestCreator picasso =  Picasso.get()
                                                .load(newSkin.getPreviewUrl());
                                        picasso.placeholder(placeholderResource);
                                        picasso.memoryPolicy(MemoryPolicy.NO_CACHE);
                                        picasso.transform(paletteTransform);
                                        picasso.into(skinImage);

                                        // Update favorite counts only if already favorited
                                        final List<Skin> favorites = favoriteStore.findById(skin.getSkinId());

                                        if ((favorites.size() > 0)) {
                                            if ( favorites.get(0).getSkinId().equals(skin.getSkinId())) {
                                                // We can add/update the skin in db
                                                favoriteStore.updateFavorite(newSkin);
                                            }
                                        }

                                    }

                                }

                            }

                        });

            }
        });


        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1, the storage request sent from the download button, is handled. A
        // grant does nothing further. A denial, or a cancelled request, shows a snackbar that
        // offers to open the app settings.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Denied permission
                    Snackbar snackbar = Snackbar
                            .make(coordinatorLayout, "", Snackbar.LENGTH_LONG);

                    Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
                    // Colors the layout that getView returns for this snackbar.
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.snackbar_color));

                    // set the text you want
                    snackbar.setText(R.string.storage_denied_message);
                    snackbar.setAction(R.string.nav_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Handle user action for open settings
                            AdConsentHelper.openAppSettings(getActivity());
                        }
                    }).show();

                }

                // other 'case' lines to check for other
                // permissions this app might request
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getArguments must not be null here, so the fragment has to be created through
        // newInstance.
        skin = getArguments().getParcelable("skinObj");
        paletteTransform = new DropShadowTransformation();
        // The database helper is built from the activity the fragment is attached to.
        favoriteStore = new FavoriteDatabase(getActivity());

        downloadListener = new DownloadDialogFragment.OptionListener() {
            @Override
            public void onOptionSelected(int option) {
                // Guards the dialog callback, which can arrive after the activity has started
                // finishing.
                if ( getActivity() != null && !getActivity().isFinishing() ) {
                    startDownload(option);
                }
            }
        };

    }
}
