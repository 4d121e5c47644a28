/*
 * Adds page-by-page loading to a RecyclerView. On each scroll it finds the last visible position
 * across linear, grid or staggered layouts. When that position comes within visibleThreshold of
 * the end, and the list holds at least 50 items, it advances currentPage and calls loadMore. The
 * loading flag then blocks further calls until the item count grows past previousTotal, which
 * marks the requested page as arrived. A shrinking item count is treated as a new data set, and
 * the page returns to startingPage.
 */
package com.tormedor.girlsskins.ui;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold;
    private int currentPage;
    private int previousTotal;
    private boolean loading;
    private RecyclerView.LayoutManager layoutManager;
    private FloatingActionButton scrollToTopButton;
    private int startingPage;

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager, int visibleFactor) {
        // With a visibleFactor of 2 the threshold becomes 30 items.
        this.visibleThreshold = 15;
        this.currentPage = 0;
        this.previousTotal = 0;
        // Starting in the loading state means the first batch of items only records previousTotal
        // and does not trigger a load.
        this.loading = true;
        this.startingPage = 1;
        this.layoutManager = layoutManager;
        this.visibleThreshold *= visibleFactor;
    }

    public int getCurrentPage() {
        return this.currentPage;
    }

    /**
     * Staggered grids report one last position per span; the largest is used. An empty array gives
     * 0.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;

        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            } else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }

        return max;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    public abstract void loadMore(int pageNumber, int totalItemsCount, RecyclerView listView);

    public void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    public int getPreviousTotal() {
        return this.previousTotal;
    }

    public void setPreviousTotal(int previousTotal) {
        this.previousTotal = previousTotal;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * reset sets currentPage to startingPage (1), whereas the constructor starts it at 0.
     */
    public void reset() {
        this.currentPage = this.startingPage;
        this.previousTotal = 0;
        this.loading = true;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (scrollToTopButton != null) {
            if (dy > 0 && scrollToTopButton.getVisibility() == View.VISIBLE) {
                scrollToTopButton.hide();
            } else if (dy < 0 && scrollToTopButton.getVisibility() != View.VISIBLE) {
                scrollToTopButton.show();
            }
        }
        int totalItemCount = this.layoutManager.getItemCount();
        int lastVisibleItemPosition;
        if (this.layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) this.layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = this.findMax(lastVisibleItemPositions);
        } else if (this.layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) this.layoutManager).findLastVisibleItemPosition();
        } else if (this.layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
        } else {
            // With any other layout manager the position is 0, so a load triggers only when the
            // threshold itself exceeds the item count.
            lastVisibleItemPosition = 0;
        }

        // A smaller count means the data was replaced. An empty list goes back to loading, so the
        // next fill is taken as a first page rather than triggering loadMore.
        if (totalItemCount < this.previousTotal) {
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // Growth beyond previousTotal means the requested page has arrived, so further loads are
        // allowed again.
        if (this.loading && totalItemCount > this.previousTotal) {
            this.loading = false;
            this.previousTotal = totalItemCount;
        }

        // For example, with a threshold of 15, 60 items and last position 46: 46 + 15 = 61 > 60,
        // so page currentPage + 1 is requested. A list of under 50 items never triggers a load.
        if (!this.loading && totalItemCount >= 50 && (lastVisibleItemPosition + this.visibleThreshold) > totalItemCount) {
            this.loading = true;
            ++this.currentPage;
            this.loadMore(this.currentPage, totalItemCount, view);
        }

    }
}
