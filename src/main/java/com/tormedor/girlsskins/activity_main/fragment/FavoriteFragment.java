/*
 * Shows the saved favorite skins in a staggered grid and reads them from a local favorites store
 * each time the fragment resumes. A swipe refresh sends the ids on screen to the server and writes
 * each returned skin back to the store on a looper thread. It then replaces the on-screen list on
 * the main thread through a Handler. The fragment is retained, so the thread and handler made in
 * onCreate last until onDestroy, while rotation rebuilds the layout manager and tries to keep the
 * same row in view. Taps open the details screen, either behind a video ad or followed by a
 * regular ad.
 */
package com.tormedor.girlsskins.activity_main.fragment;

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
import android.widget.LinearLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.activity_main.BaseRecyclerFragment;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.activity_main.adapter.SkinAdapter;
import com.tormedor.girlsskins.activity_skin_details.SkinDetailsActivity;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.util.FavoriteDatabase;
import com.tormedor.girlsskins.ui.SpacingItemDecoration;
import com.tormedor.girlsskins.worker.LooperThread;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends BaseRecyclerFragment
  {
    private FavoriteDatabase favoriteStore;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    private LooperThread workerThread;
    /**
     * The adapter shares this list object, so the code clears and refills it in place.
     */
    private List<Skin> skins;

    /**
     * Needs a non-empty skins list, because the trailing comma is cut with substring. The refresh
     * listener only calls this method when the list has items.
     */
    private void loadFavoriteSkins()
    {
      // Builds a comma-separated id list. For example, ids 12 and 40 give "12,40," and then
      // "12,40" after the cut.
      StringBuilder ids = new StringBuilder();
      for (Skin skin : this.skins)
      {
        ids.append(skin.getSkinId());
        ids.append(",");
      }
      String csvIds = ids.toString();
      csvIds = csvIds.substring(0, csvIds.length() - 1);
      Skin.fetchSkinsByIds(getActivity(), "https://api.example/api_girls?favorite", csvIds, new Skin.SkinListCallback()
      {
        @Override
        public void onSkinsLoaded(final List<Skin> loadedSkins, VolleyError error)
        {
          // The network reply may arrive after the activity has gone, and it is dropped in that
          // case.
          if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
          }
          // A null result hides the empty view just as a non-empty one does; only an empty list
          // shows it.
          if ((loadedSkins == null) || (loadedSkins.size() != 0)) {
            emptyLayout.setVisibility(View.GONE);
          }else{
            emptyLayout.setVisibility(View.VISIBLE);
          }
          if ((loadedSkins != null) && (error == null))
          {
            // Each entry is written back to the store on the worker thread; then the list the grid
            // reads is refilled and swapped in on the main thread, through the handler.
            workerThread.post(new Runnable()
            {
              @Override
              public void run()
              {
                // Checked again because the worker may run after the activity has finished.
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                  return;
                }
                for (Skin skin : loadedSkins)
                {
                  // Each loaded skin is passed to the store off the main thread, before the list
                  // swap is posted.
                  favoriteStore.updateFavorite(skin);
                }
                handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    if ((getActivity() == null) || (getActivity().isFinishing())) {
                      return;
                    }
                    skins.clear();
                    skins.addAll(loadedSkins);
                    refreshLayout.setRefreshing(false);
                    recyclerView.swapAdapter(adapter, false);
                  }
                });
              }
            });
          }else{
            // On an error or a null list, the old items stay and the spinner stops. If the
            // activity is still alive, a no-internet snackbar is shown.
            refreshLayout.setRefreshing(false);
            if ((getActivity() != null) && (!getActivity().isFinishing())) {
              showSnackbar(((MainActivity)getActivity()).mainLayout, getString(R.string.no_internet_title));
            }
            recyclerView.swapAdapter(adapter, false);
          }
        }
      });
    }

    public static FavoriteFragment newInstance()
    {
      return new FavoriteFragment();
    }

    @Override
    public void onDestroy()
    {
      super.onDestroy();
      // Ends the worker thread started in onCreate, which starts a new one each time.
      this.workerThread.quit();
    }

    @Override
    public void onResume()
    {
      super.onResume();
      // Reloads from the store on every resume, so favorites changed elsewhere show up when
      // returning here.
      this.skins.clear();
      this.skins.addAll(this.favoriteStore.getFavorites());
      if (this.skins.size() == 0) {
        this.emptyLayout.setVisibility(View.VISIBLE);
      } else {
        this.emptyLayout.setVisibility(View.GONE);
      }
      this.recyclerView.swapAdapter(this.adapter, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
      View view = inflater.inflate(R.layout.fragment_favorite, container, false);
      this.emptyLayout = view.findViewById(R.id.no_skins_layout);
      this.refreshLayout = view.findViewById(R.id.swipeToRefresh);
      this.refreshLayout.setColorSchemeResources(R.color.green, R.color.orange, R.color.red, R.color.blue);
      this.favoriteStore = new FavoriteDatabase(getActivity());
      this.recyclerView = view.findViewById(R.id.recycler_view);
      if ((getActivity() != null) && (!getActivity().isFinishing()))
      {
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.item_offset);
        this.recyclerView.addItemDecoration(itemDecoration);
      }
      this.skins = new ArrayList<>();
      this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
      {
        @Override
        public void onRefresh()
        {
          // An empty list has no ids to send, so the refresh only stops its spinner.
          if (skins.size() == 0) {
            refreshLayout.setRefreshing(false);
          } else {
            loadFavoriteSkins();
          }
        }
      });
      return view;
    }

    @Override
    public void onAttach(Context context)
    {
      super.onAttach(context);
      if ((getActivity() != null) && (!getActivity().isFinishing())) {
        getActivity().invalidateOptionsMenu();
      }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
      super.onActivityCreated(savedInstanceState);
      this.recyclerView.setHasFixedSize(true);
      updateLayoutManager(getResources().getConfiguration().orientation);
      // The retained fragment keeps its adapter, so the adapter is built only when none exists
      // yet.
      if (this.adapter == null) {
        createAdapter();
      }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // A retained fragment skips onCreate and onDestroy on configuration changes, so the worker
      // thread outlives rotation.
      setRetainInstance(true);
      this.workerThread = new LooperThread("favorite-thread");
      this.workerThread.start();
      // A Handler made without a looper binds to the calling thread's looper, here the main
      // thread, and that is where handler.post work runs.
      this.handler = new Handler();
    }

    @Override
    protected void setSortMode(int mode)
    {
    }

    /**
     * Landscape gives 3 spans, or 4 at a smallest width of at least 720dp; otherwise 1 span, or 2
     * at 600dp and up.
     */
    protected void updateLayoutManager(int orientation)
    {
      int spanCount;
      // Smallest width does not change with rotation. A 600dp tablet, for example, gets 2 spans in
      // portrait and 3 in landscape.
      int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE)
      {
        spanCount = 3;
        if (smallestWidthDp >= 720) {
          spanCount = 4;
        }
      }
      else
      {
        spanCount = smallestWidthDp >= 600 ? 2 : 1;
      }
      this.layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
      this.recyclerView.setLayoutManager(this.layoutManager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
      super.onSaveInstanceState(outState);
    }

    protected void createAdapter()
    {
      this.adapter = new SkinAdapter(this.skins, new SkinAdapter.OnSkinClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id, boolean withAd)
        {
          if ((getActivity() == null) || (getActivity().isFinishing()) || (skins == null)) {
            return;
          }
          if (skins.size() > position)
          {
            // The details screen gets a one-item list holding only the tapped skin, and pos 0
            // points at it.
            Intent intent = new Intent(getActivity(), SkinDetailsActivity.class);
            ArrayList<Skin> list = new ArrayList<>();
            list.add(skins.get(position));
            intent.putExtra("pos", 0);
            intent.putParcelableArrayListExtra("listOfSkins", list);
            Skin skin = skins.get(position);
            // withAd comes from the adapter's lock check, and launchWithAd also receives the skin
            // id.
            if (withAd) {
              ((MainActivity)getActivity()).launchWithAd(skin.getSkinId(), intent);
            } else {
              getActivity().startActivity(intent);
              ((MainActivity)getActivity()).showAd();
            }
            // A videoAdCount of -1 keeps the adapter from showing ad badges. Once the clock
            // reaches App.nextVideoSession, the count is reset to 0 in memory and in preferences,
            // and refreshAdapter redraws so locked skins show the badge again.
            if ((App.videoAdCount == -1) && (System.currentTimeMillis() >= App.nextVideoSession))
            {
              SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
              App.videoAdCount = 0;
              preferences.edit().putInt("video_ad_count", 0).apply();
              refreshAdapter();
            }
          }
        }
      });
      // Item ids come from SkinAdapter.getItemId.
      this.adapter.setHasStableIds(true);
      this.recyclerView.swapAdapter(this.adapter, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
      super.onConfigurationChanged(newConfig);
      // The row threshold: 20dp in pixels plus top padding, e.g. 40 at density 2 with no padding.
      int threshold = (int)(20.0F * getResources().getDisplayMetrics().density) + this.recyclerView.getPaddingTop();
      int position = 0;
      this.layoutManager = (StaggeredGridLayoutManager)this.recyclerView.getLayoutManager();
      // Work out which row is on screen so it stays visible after the span count changes
      if (this.layoutManager != null)
      {
        // The first visible item of the first span is used as the anchor.
        position = this.layoutManager.findFirstVisibleItemPositions(null)[0];
        View firstView = this.layoutManager.findViewByPosition(position);
        int scrollOffset = this.recyclerView.computeVerticalScrollOffset();
        // This is the old span count, read before the new layout manager is made.
        int spans = this.layoutManager.getSpanCount();
        if (firstView != null)
        {
          int itemHeight = firstView.getHeight();
          float spanCountF = spans;
          // row is the 1-based row of position, e.g. position 4 with 3 spans gives ceil(5/3)=2.
          int row = (int)Math.ceil((position + 1) / spanCountF);
          int nextPosition = position + spans;
          // Adds the fractional row part as pixels, e.g. next=7, 3 spans, height 300: 7/3 has
          // fraction .333, so the threshold grows by 100 to 140.
          if (nextPosition % spans > 0) {
            threshold += (int)Math.ceil(nextPosition / spanCountF % 1.0F * itemHeight);
          }
          // Row 1 ends at 300+140=440, so a scroll offset of 500 moves position to the next row, 7.
          if (scrollOffset > --row * itemHeight + threshold) {
            position = nextPosition;
          }
        }
      }
      // firstPosition is the anchor item, which the check above may have moved one row down.
      final int firstPosition = position;
      ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          // The listener removes itself first so that it runs only for the first layout after the
          // change.
          recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          // By now layoutManager is the new one from updateLayoutManager, so spans is the new
          // count.
          int spans = layoutManager.getSpanCount();
          View firstView = layoutManager.findViewByPosition(0);
          if (firstView != null)
          {
            int itemHeight = firstView.getHeight();
            // Integer division gives the row to scroll to, using item 0's height for every row.
            // For example, position 7 with 2 spans and 300px cards gives (7+1)/2=4 and an offset
            // of 1200px.
            int offset = (firstPosition + 1) / spans * itemHeight;
            recyclerView.scrollTo(0, offset);
          }
        }
      };
      // The adapter and the old layout manager are detached before the new manager is set, and
      // then the adapter is reattached.
      this.recyclerView.setAdapter(null);
      this.recyclerView.setLayoutManager(null);
      updateLayoutManager(newConfig.orientation);
      this.recyclerView.setAdapter(this.adapter);
      // Jumps near the anchor at once; the layout listener then scrolls by pixels.
      this.recyclerView.scrollToPosition(position);
      this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
  }
