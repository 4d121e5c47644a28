/*
 * Binds a list of skins to a grid of cards and picks each card's layout from the skin's sort
 * order. Sort orders 0 and 1 get a card with view and upload counts, and any other value gets a
 * card with a favorites count. On bind, each card loads its preview through Picasso with a
 * drop-shadow transform and a model-based placeholder. A card is marked locked when it needs a
 * video ad that the counters and unlock maps in App have not yet waived. A tap passes that locked
 * flag to the listener, so the host decides whether an ad comes first.
 */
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

public class SkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * The list is held by reference, so the owning fragment can refill it in place and then swap the
   * adapter in to redraw.
   */
  private List<Skin> skins;
  private SkinAdapter.OnSkinClickListener listener;
  /**
   * One transform instance is reused for every Picasso request this adapter makes.
   */
  private DropShadowTransformation imageTransformation;

  public SkinAdapter(List<Skin> skins, SkinAdapter.OnSkinClickListener listener) {
    this.skins = skins;
    this.listener = listener;
    this.imageTransformation = new DropShadowTransformation();
  }

  private void dispatchItemClick(AdapterView<?> parent, View view, int position, long id, boolean withAd) {
    this.listener.onItemClick(parent, view, position, id, withAd);
  }

  @Override
  public int getItemCount() {
    return this.skins.size();
  }

  @Override
  public long getItemId(int position) {
    // Stable ids come from the skin's hashCode, so an id only stays stable while that hashCode
    // does for the same skin.
    return this.skins.get(position).hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    // The sort order doubles as the view type. The same 0-or-1 test in onCreateViewHolder and
    // onBindViewHolder picks the layout, so both places must change together.
    return this.skins.get(position).getSortOrder();
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    int viewType = holder.getItemViewType();
    // The cast holds because onCreateViewHolder only returns subclasses of SkinViewHolder.
    SkinAdapter.SkinViewHolder viewHolder = (SkinAdapter.SkinViewHolder)holder;
    // Reads the item at the holder's current adapter position rather than at the position
    // argument.
    Skin skin = this.skins.get(holder.getAdapterPosition());
    boolean locked = true;
    TextView statView;
    String statText;
    // Only the fields the chosen layout set are filled: favoritesText exists on favorite cards,
    // while viewsText and loadsText exist on stats cards. The others stay null.
    if ((viewType != 0) && (viewType != 1)) {
      statView = viewHolder.favoritesText;
      statText = skin.getFavorite();
    } else {
      viewHolder.viewsText.setText(skin.getViews());
      statView = viewHolder.loadsText;
      statText = skin.getUploads();
    }
    statView.setText(statText);
    viewHolder.titleText.setText(skin.getSkinId());
    // Favorites are free unless RemoteConfig.rewardInFavs asks for videos in them.
    boolean freeFavorite = !RemoteConfig.rewardInFavs && App.favoriteIds.containsKey(skin.getSkinId());
    // Skins that need a video ad show the ad badge instead of the title until unlocked
    if ((skin.getVideoAdFlag() == 1) && (App.videoAdCount > -1) && (!App.rewardedItems.containsKey(skin.getSkinId())) && (!freeFavorite)) {
      viewHolder.adLayout.setVisibility(View.VISIBLE);
      viewHolder.titleText.setVisibility(View.GONE);
    } else {
      viewHolder.adLayout.setVisibility(View.INVISIBLE);
      viewHolder.titleText.setVisibility(View.VISIBLE);
      locked = false;
    }
    int placeholder;
    // Any model name other than "Alex" gets the Steve thumbnail while the preview loads.
    if (skin.getModelName().equals("Alex")) {
      placeholder = R.drawable.thumb_alex;
    } else {
      placeholder = R.drawable.thumb_steve;
    }
    RequestCreator request = Picasso.get().load(skin.getPreviewUrl());
    request.placeholder(placeholder);
    request.transform(this.imageTransformation);
    request.into(viewHolder.skinImage);
    // A final copy is made so the click handler sees the lock state computed at bind time.
    final boolean withAd = locked;
    viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The position is read again at click time because the item may have moved or been removed
        // since binding. RecyclerView gives -1 then, and the range check drops such clicks.
        int clicked = holder.getAdapterPosition();
        if ((clicked >= 0) && (SkinAdapter.this.skins.size() > clicked)) {
          // No AdapterView exists here, so parent is null and the clicked view's id fills the id
          // slot.
          SkinAdapter.this.dispatchItemClick(null, view, clicked, view.getId(), withAd);
        }
      }
    });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if ((viewType != 0) && (viewType != 1)) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_skin_favorite, parent, false);
      return new FavoriteViewHolder(view);
    }
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_skin, parent, false);
    return new StatsViewHolder(view);
  }

  public class FavoriteViewHolder extends SkinViewHolder {
    FavoriteViewHolder(View itemView) {
      super(itemView);
      this.favoritesText = itemView.findViewById(R.id.stat_favorite);
    }
  }

  public class StatsViewHolder extends SkinAdapter.SkinViewHolder {
    StatsViewHolder(View itemView) {
      super(itemView);
      this.viewsText = itemView.findViewById(R.id.stat_views);
      this.loadsText = itemView.findViewById(R.id.stat_loads);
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
      this.titleText = itemView.findViewById(R.id.skin_title);
      this.skinImage = itemView.findViewById(R.id.skin_image);
      this.itemLayout = itemView.findViewById(R.id.relativeLayout);
      this.adLayout = itemView.findViewById(R.id.adLayout);
    }
  }

  public interface OnSkinClickListener {

    /**
     * withAd is true when the card was bound as locked behind a video ad.
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id, boolean withAd);
  }
}
