/*
 * Loads pages of random skins and appends each page to the grid's shared list on the main thread.
 * Unlike the home listing, it does not clear the list for page 1 and does not set a sort order on
 * the loaded skins.
 */
package com.tormedor.girlsskins.activity_main.fragment;

import android.view.View;

import com.android.volley.VolleyError;

import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.activity_main.SkinGridFragment;
import com.tormedor.girlsskins.model.Skin;

import java.util.List;

public class RandomFragment extends SkinGridFragment {
  public static RandomFragment newInstance() {
    return new RandomFragment();
  }

  @Override
  protected void loadSkins(final int page) {
    this.retryButton.setVisibility(View.GONE);
    String url = "https://api.example/api_girls?random&page=" + page;
    Skin.fetchSkins(getActivity(), url, new Skin.SkinListCallback() {
      @Override
      public void onSkinsLoaded(final List<Skin> loadData, VolleyError error) {
        // Replies that arrive after the activity finishes or the executor shuts down are dropped.
        if ((getActivity() == null) || (getActivity().isFinishing()) || (executor.isShutdown())) {
          return;
        }
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        // An empty page still queues a post, which appends nothing and redraws.
        if ((loadData != null) && (error == null)) {
          executor.execute(new Runnable() {
            @Override
            public void run() {
              // The list the grid reads changes on the main thread only, and the grid is told of
              // it there.
              recyclerView.post(new Runnable() {
                @Override
                public void run() {
                  skins.addAll(loadData);
                  recyclerView.swapAdapter(adapter, false);
                }
              });
            }
          });
        } else {
          // A failed load shows a no-internet snackbar and brings back the retry button.
          showSnackbar(((MainActivity)getActivity()).mainLayout, getString(R.string.no_internet_title));
          retryButton.setVisibility(View.VISIBLE);
        }
        // This runs before the posted append lands, so the new items appear through the swap
        // inside that post.
        if (page == 1) {
          setupAdapter();
        } else {
          recyclerView.swapAdapter(adapter, false);
        }
      }
    });
  }
}
