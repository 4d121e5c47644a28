/*
 * Loads the home listing page by page, with the page number and sort order in the query. Page 1
 * empties the shared list first. Each loaded skin then gets App.sortMode as its sort order, and
 * SkinAdapter uses that as the view type to pick a stats or favorites card. New items are appended
 * on the main thread through a post on the grid.
 */
package com.tormedor.girlsskins.activity_main.fragment;

import android.view.View;

import com.android.volley.VolleyError;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.activity_main.SkinGridFragment;
import com.tormedor.girlsskins.model.Skin;

import java.util.List;

/**
 * Home page listing, paged and sorted by App.sortMode.
 */
public class HomeFragment extends SkinGridFragment {
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    protected void loadHomePage(final int pageNum, final int sortOrder) {
      retryButton.setVisibility(View.GONE);
      String url = "https://api.example/api_girls?home&page=" + pageNum;
      url = url + "&sort=" + sortOrder;
      // Page 1 starts a fresh listing, so the items from earlier pages are dropped.
      if (pageNum == 1) {
          skins.clear();
      }
      Skin.fetchSkins(this.getActivity(), url, new Skin.SkinListCallback() {
          @Override
          public void onSkinsLoaded(final List<Skin> loadData, VolleyError error) {
              // Replies that arrive after the activity finishes or the executor shuts down are
              // ignored.
              if ((getActivity() == null) || (getActivity().isFinishing()) || (executor.isShutdown())) {
                  return;
              }
              progressBar.setVisibility(View.GONE);
              swipeRefresh.setRefreshing(false);
              // An empty page appends nothing.
              if ((loadData != null) && (error == null)) {
                  if (loadData.size() > 0) {
                      executor.execute(new Runnable() {
                          @Override
                          public void run() {
                              for (Skin skin : loadData) {
                                  // The stamp uses App.sortMode as read on the executor, not the
                                  // sortOrder argument of this call.
                                  skin.setSortOrder(App.sortMode);
                              }
                              // The list the grid reads changes on the main thread only, and the
                              // grid is told of it there.
                              recyclerView.post(new Runnable() {
                                  @Override
                                  public void run() {
                                      skins.addAll(loadData);
                                      recyclerView.swapAdapter(adapter, false);
                                  }
                              });
                          }
                      });
                  }
              }else{
                  showSnackbar(((MainActivity) getActivity()).mainLayout, getString(R.string.no_internet_title));
                  retryButton.setVisibility(View.VISIBLE);
              }
              // This runs before the posted append, so the new items appear through the swap
              // inside that post.
              if (pageNum == 1) {
                  setupAdapter();
              } else {
                  recyclerView.swapAdapter(adapter, false);
              }
          }
      });
    }

    @Override
    protected void loadSkins(int page) {
        loadHomePage(page, App.sortMode);
    }
}
