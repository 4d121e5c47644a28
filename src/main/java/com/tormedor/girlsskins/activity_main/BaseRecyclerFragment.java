/*
 * Shared base for the skin grid fragments: subclasses fill the recycler view, layout manager and
 * adapter fields, and the hosting activity reaches setSortMode and refreshAdapter through this
 * type without knowing which concrete fragment is shown.
 */
package com.tormedor.girlsskins.activity_main;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.tormedor.girlsskins.activity_main.adapter.SkinAdapter;

public abstract class BaseRecyclerFragment extends Fragment {
    protected RecyclerView recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected SkinAdapter adapter;

    protected abstract void setSortMode(int mode);

    public void refreshAdapter() {
        // Swapping the adapter for itself makes RecyclerView treat the data as completely changed,
        // so every visible item is rebound.
        recyclerView.swapAdapter(adapter, false);
    }

    protected void showSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_LONG);
        snackbar.setAction("Action", null);
        snackbar.show();
    }

}
