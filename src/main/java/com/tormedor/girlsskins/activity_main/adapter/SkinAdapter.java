package com.tormedor.girlsskins.activity_main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.ads.RemoteConfig;
import com.tormedor.girlsskins.ui.DropShadowTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

/**
 * Binds skins to one of two card layouts, chosen by view type; the list is held, not copied, so
 * the owner's changes show after the owner swaps or notifies.
 */
public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<Skin> skins;
  private SkinAdapter.OnSkinClickListener listener;
  private DropShadowTransformation imageTransformation;

  public SkinAdapter(List<Skin> paramList, SkinAdapter.OnSkinClickListener paramOnSkinClickListener) {
    this.skins = paramList;
    this.listener = paramOnSkinClickListener;
    this.imageTransformation = new DropShadowTransformation();
  }

  /**
   * The only caller passes a null AdapterView, and the listener must be non-null.
   */
  private void dispatchItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong, boolean paramBoolean) {
    this.listener.onItemClick(paramAdapterView, paramView, paramInt, paramLong, paramBoolean);
  }

  @Override
  public int getItemCount() {
    return this.skins.size();
  }

  @Override
  public long getItemId(int paramInt) {
    // Ids come from Skin.hashCode, so they stay stable only while that hash does; two skins with
    // equal hashes share an id.
    return this.skins.get(paramInt).hashCode();
  }

  @Override
  public int getItemViewType(int paramInt) {
    return this.skins.get(paramInt).getSortOrder();
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder paramViewHolder, int paramInt) {
    // View types 0 and 1 get the stats layout and any other type gets the favorites layout; this
    // must match onCreateViewHolder or the cast fields are null.
    paramInt = paramViewHolder.getItemViewType();
    SkinAdapter.SkinViewHolder viewHolder = (SkinAdapter.SkinViewHolder)paramViewHolder;
    Skin localSkin = this.skins.get(paramViewHolder.getAdapterPosition());
    boolean bool1 = true;
    TextView localTextView;
    String statText;
    if ((paramInt != 0) && (paramInt != 1)) {
      localTextView = viewHolder.favoritesText;
      statText = localSkin.getFavorite();
    } else {
      viewHolder.viewsText.setText(localSkin.getViews());
      localTextView = viewHolder.loadsText;
      statText = localSkin.getUploads();
    }
    localTextView.setText(statText);
    viewHolder.titleText.setText(localSkin.getSkinId());
    paramInt = localSkin.getVideoAdFlag();
    // Favorites are free unless RemoteConfig.rewardInFavs asks for videos in them.
    boolean bool2 = RemoteConfig.rewardInFavs;
    if (!bool2) {
      bool2 = App.favoriteIds.containsKey(localSkin.getSkinId());
    } else {
      bool2 = false;
    }
    // Skins that need a video ad show the ad badge instead of the title until unlocked
    if ((paramInt == 1) && (App.videoAdCount > -1) && (!App.rewardedItems.containsKey(localSkin.getSkinId())) && (!bool2)) {
      viewHolder.adLayout.setVisibility(View.VISIBLE);
      viewHolder.titleText.setVisibility(View.GONE);
    } else {
      viewHolder.adLayout.setVisibility(View.INVISIBLE);
      viewHolder.titleText.setVisibility(View.VISIBLE);
      bool1 = false;
    }
    // Any model other than "Alex" gets the Steve thumbnail.
    if (localSkin.getModelName().equals("Alex")) {
      paramInt = R.drawable.thumb_alex;
    } else {
      paramInt = R.drawable.thumb_steve;
    }
    RequestCreator paramViewHolder2 = Picasso.get().load(localSkin.getPreviewUrl());
    paramViewHolder2.placeholder(paramInt);
    paramViewHolder2.transform(this.imageTransformation);
    paramViewHolder2.into(viewHolder.skinImage);
    // Captured so the click reports whether the ad badge was shown when this row was bound.
    final boolean bool4 = bool1;
    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View paramAnonymousView) {
        // The position is read at click time because the bound one goes stale after changes; -1 or
        // out-of-range positions are ignored.
        int i = paramViewHolder.getAdapterPosition();
        if ((i >= 0) && (SkinAdapter.this.skins.size() > i)) {
          SkinAdapter.this.dispatchItemClick(null, paramAnonymousView, i, paramAnonymousView.getId(), bool4);
        }
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
    // Must split view types the same way as onBindViewHolder.
    if ((paramInt != 0) && (paramInt != 1)) {
      View view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.view_item_skin_favorite, paramViewGroup, false);
      return new FavoriteViewHolder(view);
    }
    View view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.view_item_skin, paramViewGroup, false);
    return new StatsViewHolder(view);
  }

  public class FavoriteViewHolder extends SkinViewHolder {
    FavoriteViewHolder(View paramView) {
      super(paramView);
      this.favoritesText = ((TextView)paramView.findViewById(R.id.stat_favorite));
    }
  }

  public class StatsViewHolder extends SkinAdapter.SkinViewHolder {
    StatsViewHolder(View paramView) {
      super(paramView);
      this.viewsText = ((TextView)paramView.findViewById(R.id.stat_views));
      this.loadsText = ((TextView)paramView.findViewById(R.id.stat_loads));
    }
  }

  class SkinViewHolder extends RecyclerView.ViewHolder {
    TextView viewsText;
    TextView loadsText;
    TextView favoritesText;
    TextView titleText;
    ImageView skinImage;
    LinearLayout itemLayout;
    LinearLayout adLayout;

    SkinViewHolder(final View itemView) {
      super(itemView);
      this.titleText = ((TextView)itemView.findViewById(R.id.skin_title));
      this.skinImage = ((ImageView)itemView.findViewById(R.id.skin_image));
      this.itemLayout = ((LinearLayout)itemView.findViewById(R.id.relativeLayout));
      this.adLayout = ((LinearLayout)itemView.findViewById(R.id.adLayout));
    }
  }

  public static abstract interface OnSkinClickListener {

    public abstract void onItemClick(AdapterView<?> adapterView, View view, int i, long l, boolean b);
  }
}
