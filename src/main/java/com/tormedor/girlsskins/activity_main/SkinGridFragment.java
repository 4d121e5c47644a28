/*
 * Shared grid logic for the skin lists: it builds a staggered grid whose column count depends on
 * orientation and screen width, pages through results with an endless scroll listener, and handles
 * pull-to-refresh, retry and taps that open a skin's details with or without an ad. Subclasses
 * supply loadSkins(page), and can use the executor and handler created in onCreate for that work.
 * Page 1 always restarts the list after skins is cleared and the scroll listener reset. The
 * instance is retained, so on rotation the grid is rebuilt in onConfigurationChanged and paging
 * state is carried over instead of reloading.
 */
package com.tormedor.girlsskins.activity_main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.activity_main.adapter.SkinAdapter;
import com.tormedor.girlsskins.activity_skin_details.SkinDetailsActivity;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.ui.EndlessScrollListener;
import com.tormedor.girlsskins.ui.SpacingItemDecoration;
import com.tormedor.girlsskins.worker.NamedThreadFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SkinGridFragment extends BaseRecyclerFragment {

    protected ProgressBar progressBar;

    /**
     * Cleared in place by refresh and reload rather than replaced with a new list.
     */
    protected ArrayList<Skin> skins;

    protected SwipeRefreshLayout swipeRefresh;

    protected EndlessScrollListener scrollListener;

    protected Button retryButton;

    protected Handler handler;

    /**
     * Shut down in onDestroy; because the instance is retained, that happens only when the
     * fragment is truly destroyed, not on rotation.
     */
    protected ExecutorService executor;


    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        progressBar = rootView.findViewById(R.id.progressBar1);

        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.green, R.color.orange, R.color.red, R.color.blue);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The spacing decoration needs a live activity as its context, so it is added only while
        // one is attached and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            SpacingItemDecoration decoration = new SpacingItemDecoration(getActivity(), R.dimen.item_offset);
            recyclerView.addItemDecoration(decoration);
        }

        skins = new ArrayList<Skin>();

        retryButton = rootView.findViewById(R.id.btnRetry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry resumes at the page the scroll listener last reached; 0 means nothing has
                // loaded yet, so page 1 is requested instead.
                progressBar.setVisibility(View.VISIBLE);
                int page = scrollListener.getCurrentPage();
                if (page == 0) page = 1;
                loadSkins(page);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh empties the list, rebinds the now empty adapter and resets paging so the
                // listener does not expect items that no longer exist, then loads page 1.
                skins.clear();
                recyclerView.swapAdapter(adapter, false);
                scrollListener.reset();
                loadSkins(1);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Rebuilding the activity's options menu lets the sort item's visibility follow the type
        // of the fragment just attached.
        if (getActivity() != null && !getActivity().isFinishing())
            getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout manager and scroll listener are created once the view exists, before the
        // first page is requested.
        recyclerView.setHasFixedSize(true);
        setupLayoutManager(getResources().getConfiguration().orientation);


        loadSkins(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the executor, handler and loaded fields across activity
        // recreation, and onCreate and onDestroy are skipped on rotation.
        setRetainInstance(true);
        handler = new Handler();
        executor = Executors.newFixedThreadPool(2, new NamedThreadFactory(null, "my_fragment_thread"));
    }

    @Override
    protected void setSortMode(int mode) {
        // Only a real change of the global App.sortMode triggers a reload, so picking the already
        // active sort does nothing.
        if (App.sortMode != mode) {
            App.sortMode = mode;
            reloadSkins();
        }
    }

    protected void setupLayoutManager(int orientation) {
        // Span count by orientation and smallest width: landscape gives 3, or 4 at 720 dp and up,
        // and any other orientation gives 1 below 600 dp and 2 from 600 dp; e.g. a device with
        // smallest width 411 dp shows 1 column upright and 3 sideways.
        int spans = 2;
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                spans = 3;
                if (smallestWidthDp >= 720) spans = 4;
                break;
            default:
                spans = smallestWidthDp < 600 ? 1 : 2;
                break;
        }
        layoutManager = new StaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // A fresh listener is made for each layout manager and span count, so whoever rebuilds it
        // must copy paging state across, as onConfigurationChanged does.
        scrollListener = new EndlessScrollListener(layoutManager, spans) {
            @Override
            public void loadMore(final int page, int totalItemsCount, RecyclerView view) {
                // Pending posts are cancelled and the load delayed 200 ms, so a burst of scroll
                // callbacks collapses into a single loadSkins call for the latest page.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSkins(page);
                    }
                }, 200);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    protected abstract void loadSkins(final int page);

    /**
     * Taps open the details screen with a one-item list holding only the tapped skin, so the
     * position passed is always 0.
     */
    protected void setupAdapter() {
        adapter = new SkinAdapter(skins, new SkinAdapter.OnSkinClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, boolean withAd) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                // The size check ignores a tap on a position the list no longer holds, for example
                // just after a refresh cleared it.
                if (skins != null && skins.size() > position) {
                    Intent intent = new Intent(getActivity(), SkinDetailsActivity.class);
                    ArrayList<Skin> skinList = new ArrayList<Skin>();
                    skinList.add(skins.get(position));
                    intent.putExtra("pos", 0);
                    intent.putParcelableArrayListExtra("listOfSkins", skinList);
                    Skin skin = skins.get(position);
                    // With withAd the rewarded flow starts the details screen only if the ad is
                    // shown, using the skin id as placement; otherwise the screen starts at once
                    // and an interstitial may follow.
                    if (withAd) {
                        ((MainActivity) getActivity()).launchWithAd(skin.getSkinId(), intent);
                    } else {
                        getActivity().startActivity(intent);
                        ((MainActivity) getActivity()).showAd();
                    }

                    // When the video ad counter is -1 and the stored next session time has passed,
                    // the counter is reset to 0, persisted under video_ad_count, and the grid's
                    // items are rebound.
                    if (App.videoAdCount == -1 && System.currentTimeMillis() >= App.nextVideoSession) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        App.videoAdCount = 0;
                        sharedPref.edit().putInt("video_ad_count", App.videoAdCount).apply();
                        refreshAdapter();
                    }
                }
            }
        });
        // With stable ids RecyclerView matches items across rebinds by id, so the adapter has to
        // return a distinct id for each item.
        adapter.setHasStableIds(true);
        recyclerView.swapAdapter(adapter, false);
        // Resetting the listener makes its paging counters start again for the adapter just
        // installed.
        scrollListener.reset();
    }

    protected void reloadSkins() {
        // Unlike swipe refresh, this shows the progress bar while page 1 loads; it does nothing
        // when no live activity hosts the fragment.
        if (getActivity() == null || getActivity().isFinishing()) return;
        skins.clear();
        recyclerView.swapAdapter(adapter, false);
        progressBar.setVisibility(View.VISIBLE);
        scrollListener.reset();
        loadSkins(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Paging state is read from the old listener before it is dropped and copied into the one
        // setupLayoutManager creates, so scrolling continues from the same page instead of
        // reloading page 1.
        final int padding = (int) (20 * getResources().getDisplayMetrics().density);
        final int topPadding = recyclerView.getPaddingTop() + padding;
        int currentPage = scrollListener.getCurrentPage();
        int previousTotalItemCount = scrollListener.getPreviousTotal();
        boolean loading = scrollListener.isLoading();

        int firstVisibleItemPosition = 0;

        layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            // The anchor starts as the first visible position reported for the first span.
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPositions(null)[0];

            View v = layoutManager.findViewByPosition(firstVisibleItemPosition);
            int absY = recyclerView.computeVerticalScrollOffset();
            int spans = layoutManager.getSpanCount();

            if (v != null) {
                int h = v.getHeight();
                // The anchor moves one row down, to position plus spans, when the scroll offset is
                // past the estimated top of the first visible row plus padding. E.g. 2 spans,
                // position 3, height 300: firstRow is 2, padMultiplier 2.5 gives curPadding 150
                // plus topPadding, so an offset above 450 plus topPadding moves the anchor to 5.
                int firstRow = (int) Math.ceil((float) (firstVisibleItemPosition + 1) / spans);
                float padMultiplier = (float) (firstVisibleItemPosition + spans) / spans;
                int curPadding = padMultiplier % 1 > 0 ? (int) Math.ceil(padMultiplier % 1 * h) + topPadding : topPadding;
                int topRow = (absY > (firstRow - 1) * h + curPadding) ? firstVisibleItemPosition + spans : firstVisibleItemPosition;
                firstVisibleItemPosition = topRow;
            }
        }

        // The old listener, adapter and layout manager are detached so the new layout manager
        // starts without the old one's state; scrollListener is set again by setupLayoutManager.
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        scrollListener = null;

        setupLayoutManager(newConfig.orientation);
        scrollListener.setCurrentPage(currentPage);
        scrollListener.setPreviousTotal(previousTotalItemCount);
        scrollListener.setLoading(loading);
        // Reattaching the same adapter keeps the loaded skins, so no reload is triggered by
        // rotation.
        recyclerView.setAdapter(adapter);

        recyclerView.scrollToPosition(firstVisibleItemPosition);
        final int anchorPosition = firstVisibleItemPosition;
        // After the first layout pass with the new spans, the listener removes itself and, if item
        // 0 is laid out, scrolls by the anchor row times that item's height; e.g. anchor 5 with 3
        // spans gives row 2.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int spans = layoutManager.getSpanCount();
                View v = layoutManager.findViewByPosition(0);
                if (v != null) {
                    int h = v.getHeight();
                    int firstRow = (anchorPosition + 1) / spans;
                    recyclerView.scrollTo(0, firstRow * h);
                }
            }
        });
    }
}
