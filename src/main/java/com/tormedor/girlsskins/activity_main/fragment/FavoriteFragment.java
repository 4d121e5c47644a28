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

import androidx.recyclerview.widget.RecyclerView;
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
import java.util.Iterator;
import java.util.List;

/**
 * Shows locally stored favorites and refreshes their data from the server on swipe.
 */
public class FavoriteFragment extends BaseRecyclerFragment
  {
    private FavoriteDatabase favoriteStore;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    private LooperThread workerThread;
    private List<Skin> skins;

    /**
     * Call only with a non-empty list, which onRefresh checks; dropping the last character trims
     * the trailing comma, e.g. "A,B," becomes "A,B", and would throw on an empty builder.
     */
    private void loadFavoriteSkins()
    {
      Iterator localIterator = this.skins.iterator();
      StringBuilder localStringBuilder = new StringBuilder();
      while (localIterator.hasNext())
      {
        Object localObject = localIterator.next();
        if ((localObject instanceof Skin))
        {
          localStringBuilder.append(((Skin)localObject).getSkinId());
          localStringBuilder.append(",");
        }
      }
      String str = localStringBuilder.toString();
      str = str.substring(0, str.length() - 1);
      Skin.fetchSkinsByIds(getActivity(), "https://api.example/api_girls?favorite", str, new Skin.SkinListCallback()
      {
        @Override
        public void onSkinsLoaded(final List<Skin> localList, VolleyError paramAnonymousu)
        {
          if ((getActivity() == null) || (getActivity().isFinishing())) {
            return;
          }
          // A null result hides the empty layout, so it shows only for a real empty list.
          if ((localList == null) || (localList.size() != 0)) {
            emptyLayout.setVisibility(View.GONE);
          }else{
            emptyLayout.setVisibility(View.VISIBLE);
          }
          if ((localList != null) && (paramAnonymousu == null))
          {
            // Each entry is written back to the store on the worker thread; then the list the grid
            // reads is refilled and swapped in on the main thread, through the handler.
            workerThread.post(new Runnable()
            {
              @Override
              public void run()
              {
                // The host can finish while this waits in the worker queue, so it is checked again
                // here and before the swap.
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                  return;
                }
                Iterator localIterator = localList.iterator();
                while (localIterator.hasNext())
                {
                  Skin localObject = (Skin)localIterator.next();
                  favoriteStore.updateFavorite(localObject);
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
                    skins.addAll(localList);
                    refreshLayout.setRefreshing(false);
                    recyclerView.swapAdapter(adapter, false);
                  }
                });
              }
            });
          }else{
            refreshLayout.setRefreshing(false);
            if ((getActivity() != null) && (!getActivity().isFinishing())) {
              showSnackbar(((MainActivity)getActivity()).mainLayout, getString(R.string.no_internet_title));
            }
            // On failure the list is not cleared, so the current items are swapped back in.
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
      // Ends the worker thread started in c(); c() starts a new one each time.
      this.workerThread.quit();
    }

    @Override
    public void onResume()
    {
      super.onResume();
      // Reloads from the local store on each call so favorites changed on other screens show up.
      this.skins.clear();
      this.skins.addAll(this.favoriteStore.getFavorites());
      if (this.skins.size() == 0) {
        this.emptyLayout.setVisibility(0);
      } else {
        this.emptyLayout.setVisibility(8);
      }
      this.recyclerView.swapAdapter(this.adapter, false);
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
      View view = paramLayoutInflater.inflate(R.layout.fragment_favorite, paramViewGroup, false);
      this.emptyLayout = ((LinearLayout)view.findViewById(R.id.no_skins_layout));
      this.refreshLayout = ((SwipeRefreshLayout)view.findViewById(R.id.swipeToRefresh));
      this.refreshLayout.setColorSchemeResources(new int[] { R.color.green, R.color.orange, R.color.red, R.color.blue });
      this.favoriteStore = new FavoriteDatabase(getActivity());
      this.recyclerView = ((RecyclerView)view.findViewById(R.id.recycler_view));
      if ((getActivity() != null) && (!getActivity().isFinishing()))
      {
        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getActivity(), R.dimen.item_offset);
        this.recyclerView.addItemDecoration(itemDecoration);
      }
      this.skins = new ArrayList();
      this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
      {
        @Override
        public void onRefresh()
        {
          // An empty list has no titles to request, and loadFavoriteSkins would throw on it.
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
    public void onAttach(Context paramContext)
    {
      super.onAttach(paramContext);
      if ((getActivity() != null) && (!getActivity().isFinishing())) {
        getActivity().invalidateOptionsMenu();
      }
    }

    @Override
    public void onActivityCreated(Bundle paramBundle)
    {
      super.onActivityCreated(paramBundle);
      this.recyclerView.setHasFixedSize(true);
      updateLayoutManager(getResources().getConfiguration().orientation);
      // The adapter is built once and reused, so it keeps pointing at the same skins list.
      if (this.adapter == null) {
        createAdapter();
      }
    }

    @Override
    public void onCreate(Bundle paramBundle)
    {
      super.onCreate(paramBundle);
      // The Handler binds to the looper of the thread running this, and worker results are posted
      // back through it.
      setRetainInstance(true);
      this.workerThread = new LooperThread("favorite-thread");
      this.workerThread.start();
      this.handler = new Handler();
    }

    @Override
    protected void setSortMode(int paramInt)
    {
    }

    /**
     * Orientation 2 (landscape) gives 3 spans, or 4 at a smallest width of at least 720dp;
     * otherwise 1 span, or 2 at 600dp and up.
     */
    protected void updateLayoutManager(int paramInt)
    {
      int spanCount;
      int i = getResources().getConfiguration().smallestScreenWidthDp;
      if (paramInt == 2)
      {
        spanCount = 3;
        if (i >= 720) {
          spanCount = 4;
        }
      }
      else
      {
        spanCount = i >= 600 ? 2 : 1;
      }
      // 1 is vertical orientation.
      this.layoutManager = new StaggeredGridLayoutManager(spanCount, 1);
      this.recyclerView.setLayoutManager(this.layoutManager);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle)
    {
      super.onSaveInstanceState(paramBundle);
    }

    protected void createAdapter()
    {
      this.adapter = new SkinAdapter(this.skins, new SkinAdapter.OnSkinClickListener()
      {
        @Override
        public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong, boolean paramAnonymousBoolean)
        {
          // Only a single-item list with pos 0 is passed, so details never page to other
          // favorites.
          if ((getActivity() == null) || (getActivity().isFinishing()) || (skins == null)) {
            return;
          }
          if (skins.size() > paramAnonymousInt)
          {
            Intent intent = new Intent(getActivity(), SkinDetailsActivity.class);
            ArrayList list = new ArrayList();
            list.add(skins.get(paramAnonymousInt));
            intent.putExtra("pos", 0);
            intent.putParcelableArrayListExtra("listOfSkins", list);
            Skin skin = skins.get(paramAnonymousInt);
            // A badged skin goes through launchWithAd with its title; others start at once and
            // then showAd runs.
            if (paramAnonymousBoolean) {
              ((MainActivity)getActivity()).launchWithAd(skin.getSkinId(), intent);
            } else {
              getActivity().startActivity(intent);
              ((MainActivity)getActivity()).showAd();
            }
            // Once the reset time has passed, a count of -1 returns to 0 and is saved, and the
            // adapter is refreshed so badges show again.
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
      this.adapter.setHasStableIds(true);
      this.recyclerView.swapAdapter(this.adapter, false);
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration)
    {
      super.onConfigurationChanged(paramConfiguration);
      // i is the row threshold: 20dp in pixels plus top padding, e.g. 40 at density 2 with no
      // padding.
      int i = (int)(20.0F * getResources().getDisplayMetrics().density) + this.recyclerView.getPaddingTop();
      int k = 0;
      this.layoutManager = ((StaggeredGridLayoutManager)this.recyclerView.getLayoutManager());
      // Work out which row is on screen so it stays visible after the span count changes
      if (this.layoutManager != null)
      {
        k = this.layoutManager.findFirstVisibleItemPositions(null)[0];
        View localView = this.layoutManager.findViewByPosition(k);
        int j = this.recyclerView.computeVerticalScrollOffset();
        int m = this.layoutManager.getSpanCount();
        if (localView != null)
        {
          int n = localView.getHeight();
          float spanCountF = m;
          // i1 is the 1-based row of k, e.g. k=4 with 3 spans gives ceil(5/3)=2.
          int i1 = (int)Math.ceil((k + 1) / spanCountF);
          int nextPosition = k + m;
          // Adds the fractional row part as pixels, e.g. next=7, 3 spans, n=300: 7/3 has fraction
          // .333, so i grows by 100 to 140.
          if (nextPosition % m > 0) {
            i += (int)Math.ceil(nextPosition / spanCountF % 1.0F * n);
          }
          // Row 1 ends at 300+140=440, so a scroll offset of 500 moves k to the next row, 7.
          if (j > --i1 * n + i) {
            k = nextPosition;
          }
        }
      }
      final int firstPosition = k;
      ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          // Removed first so it runs only on the first layout after the change.
          recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          // Reads the field after updateLayoutManager has replaced it, so this is the new span
          // count.
          int i = layoutManager.getSpanCount();
          View localView = layoutManager.findViewByPosition(0);
          if (localView != null)
          {
            int j = localView.getHeight();
            // Assumes every row is as tall as item 0, e.g. position 7 with 4 spans scrolls 8/4=2
            // rows of item-0 height.
            int offset = (firstPosition + 1) / i * j;
            recyclerView.scrollTo(0, offset);
          }
        }
      };
      // Both are detached so all views are rebuilt under the new span count.
      this.recyclerView.setAdapter(null);
      this.recyclerView.setLayoutManager(null);
      updateLayoutManager(paramConfiguration.orientation);
      this.recyclerView.setAdapter(this.adapter);
      this.recyclerView.scrollToPosition(k);
      this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
  }
