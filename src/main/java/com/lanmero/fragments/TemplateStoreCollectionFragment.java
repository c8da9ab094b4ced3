/*
 * Shows the user's saved collection items in a three-column grid that StoreManager loads
 * asynchronously. The user can pick one item to send back to the calling activity, or switch to a
 * selection mode to delete several items. onCreateView creates or reuses the root view, resets the
 * selection, rebuilds the adapter and list, starts a load and wires the toolbar. StoreManager
 * answers through onResponse or onErrorResponse, which update collectionItems and the empty/error
 * container. The adapter calls back into createViewHolder and bindViewHolder, and each row's
 * holder reads the shared selectionMode and selectedPositions, with any registered BoolIntCallback
 * told the mode and selected count as they change.
 */
package com.lanmero.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.managers.NativeAdManager;
import com.lanmero.template.models.Template;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.Utils;
import com.lanmero.view.DynamicHeightImageView;
import com.lanmero.view.EmptyStateView;
import com.lanmero.view.stickers.Sticker;
import com.lanmero.view.stickers.Stickers;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import ui.pager.SimpleAdapter;
import app.callback.AdapterCallback;
import app.callback.BoolIntCallback;
import app.callback.RefreshCallback;
import app.convert.FilterConvertersKt;
import app.core.BitmapHelper;
import app.database.StoreManager;
import app.databinding.CollectionItemBinding;
import app.model2.CollectionItem;
import app.tools.ThumbnailKey;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class TemplateStoreCollectionFragment extends ActivityFragment implements Response.Listener<Object>,
    Response.ErrorListener, AdapterCallback<RecyclerView.ViewHolder>, EmptyStateView.RetryListener, SwipeRefreshLayout.OnRefreshListener,
    RefreshCallback {

  /**
   * Kept across onCreateView calls, so the same view tree and toolbar are reused when the fragment
   * view is recreated.
   */
  private View rootView4;
  private LinearLayout emptyContainer;
  private SimpleAdapter templateAdapter;
  private boolean showActionBar = true;
  private NativeAdManager nativeAdManager = null;
  /**
   * Adapter positions, selectedPositions keys and the row view tags all index into this list.
   */
  private ArrayList<CollectionItem> collectionItems;
  private int pageCount = 0;
  /**
   * When true, the next response replaces collectionItems; when false, the response is appended to
   * it.
   */
  private boolean isRefreshing = false;
  private View errorView;
  private ProgressBar progressBar;
  private SwipeRefreshRecyclerView recyclerView;
  private boolean selectionMode = false;
  /**
   * Keys are adapter positions; deselecting deletes the key, so size() equals the number of
   * selected rows.
   */
  private SparseBooleanArray selectedPositions;
  private BoolIntCallback selectionListener = null;

  /**
   * The result arrives through this fragment's onResponse or onErrorResponse, since it is passed
   * as the listener.
   */
  private void startLoading() {
    progressBar.setVisibility(View.VISIBLE);
    StoreManager.getInstance().loadCollectionsAsync(this);
  }

  /**
   * Only "type" is stored here; onCreateView reads "SHOW_ACTION_BAR" and item clicks read
   * "param1", so callers add those separately.
   */
  public static Bundle createArguments(UrlTypes.TYPE type) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("type", (Serializable) type);
    return arguments;
  }

  private void setupRecycler() {
    GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 3);

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setVisibility(View.VISIBLE);
    templateAdapter = new SimpleAdapter();

    // Reset to empty on every setup, so a first non-refresh response is appended to an empty list.
    collectionItems = new ArrayList<CollectionItem>();
    // This fragment acts as the AdapterCallback that creates and binds the row holders.
    templateAdapter.setData(getViewMode(), this);
    recyclerView.setAdapter(templateAdapter);
  }

  private void setupToolbar() {
    Toolbar toolbar = rootView4.findViewById(R.id.toolbar);
    toolbar.setContentInsetsAbsolute(0, 0);
    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    // The toolbar survives view recreation with rootView4, so the custom layout is added only once
    // to avoid duplicate buttons.
    if (toolbar.findViewById(R.id.SelectionButton) == null) {
      View toolbarCustom = layoutInflater.inflate(R.layout.actionbar_collection, toolbar, false);
      toolbar.addView(toolbarCustom);
    }
    // Must run after the inflation above because it looks up SelectionButton.
    updateSelectionButton();

    AppCompatButton selectionButton = toolbar.findViewById(R.id.SelectionButton);
    selectionButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Toggling in either direction drops all selections, and the full rebind lets every row
        // show or hide its checkbox.
        selectionMode = !selectionMode;
        selectedPositions.clear();
        updateSelectionButton();
        templateAdapter.notifyDataSetChanged();
        if (selectionListener != null) {
          selectionListener.onBoolIntResult(selectionMode, selectedPositions.size());
        }
      }
    });

    toolbar.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        goBack();
      }
    });

    // showActionBar is applied only when arguments exist.
    if (getArguments() != null) {
      toolbar.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
    }
  }

  private void notifyHostActivity() {
    // Used as the retry action of the online empty-state view; each of the two host fragment types
    // gets its own tab-switch call.
    if (((AppBaseActivity) getActivity()).getFragment() instanceof StoreFragment) {
      ((StoreFragment) ((AppBaseActivity) getActivity()).getFragment()).selectCollectionTab();
    } else if (((AppBaseActivity) getActivity()).getFragment() instanceof app.screens.StoreFragment) {
      ((app.screens.StoreFragment) ((AppBaseActivity) getActivity()).getFragment()).resetToStoreTab();
    }
  }

  /**
   * Loads imgUrl with rounded corners into photoIV; the time-based signature gives every call a
   * new cache key, so a result cached by an earlier call is not matched.
   */
  public static void loadImage(DynamicHeightImageView photoIV, String imgUrl, final String tempafternew) {

    final Handler handler = new Handler();

    Glide.with(BaseApplication.getBaseApplication())
        .load(imgUrl)
        .apply(new RequestOptions().transform(new RoundedCorners(BaseApplication.getBaseApplication()
            .getResources()
            .getDimensionPixelSize(R.dimen.corner_radius_8dp))))
        .placeholder(R.color.color_bg_selected)
        .signature(new ThumbnailKey(Calendar.getInstance().getTimeInMillis()))
        .transition(DrawableTransitionOptions.withCrossFade())
        .listener(new RequestListener<Drawable>() {
          @Override
          public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
              boolean isFirstResource) {
            // On failure with a fallback URL, the fallback is loaded once; the retry passes null,
            // so a second failure stops there.
            if (!TextUtils.isEmpty(tempafternew)) {
              // retry with the fallback URL

              Runnable run_me = () -> reloadImage(photoIV, tempafternew);

              // Posted through a Handler created on the calling thread, so the retry starts after
              // this callback returns.
              handler.post(run_me);
            }
            // Returning false lets Glide carry on with its normal failure handling for the target.
            return false;
          }

          private static void reloadImage(DynamicHeightImageView requester, String url) {
            loadImage(requester, url, null);
          }

          @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
              DataSource dataSource, boolean isFirstResource) {
            return false;
          }
        })
        .into(photoIV);
  }

  /**
   * The result intent carries the position plus the chosen sticker and its parent Stickers; the
   * blend mode is added only when non-null.
   */
  private void finishWithSticker(int position, Stickers stickers) {

    Intent data = new Intent();
    data.putExtra("SELECTED_STICKER_POSITION", position);

    FilterCreater.FilterType blendType = stickers.getFilterType();
    if (blendType != null) {
      Bundle b = new Bundle();
      b.putSerializable("SELECTED_STICKER_BLENDMODE", blendType);
      data.putExtras(b);
    }
    // Receives the category index, which is 100 when called from a row click.
    data.putExtra("SELECTED_STICKER_OPACITY", stickers.getCategoryIndex());

    data.putExtra("SELECTED_STICKER", (Parcelable) stickers.getStickers().get(position));
    data.putExtra("SELECTED_PARENT_STICKER", (Parcelable) stickers);
    hostActivity.setResult(Activity.RESULT_OK, data);
    hostActivity.finish();
  }

  /**
   * In selection mode the button reads Cancel in white; otherwise it reads Select in the secondary
   * accent colour.
   */
  private void updateSelectionButton() {
    AppCompatButton selectionButton = rootView4.findViewById(R.id.toolbar).findViewById(R.id.SelectionButton);
    selectionButton.setText(getString(selectionMode ? R.string.cancel : R.string.tool_select));
    rootView4.findViewById(R.id.toolbar).findViewById(R.id.SelectionButton).setSelected(selectionMode);
    ((AppCompatButton) rootView4.findViewById(R.id.toolbar).findViewById(R.id.SelectionButton)).setTextColor(getContext().
        getColor(selectionMode ? R.color.pure_white : R.color.accent_color_secondary));
  }

  @Override
  public void onDataReady() {
    super.onDataReady();
    // Skips the adapter update once the fragment is detached.
    if (!this.isDetached()) {
      templateAdapter.updateCount(getViewMode());
    }
  }

  @Override public void onErrorResponse(VolleyError error) {
    recyclerView.stopRefreshing();
    progressBar.setVisibility(View.GONE);
    EmptyStateView view = new EmptyStateView(hostActivity, this);
    if (error.networkResponse != null) {
      // With a response, a status at or below 200 or no connection gives the generic error; for
      // example, status 404 while connected gives the network error view, as does a missing
      // response.
      if (error.networkResponse.statusCode <= 200 || !Utils.isNetworkConnected()) {
        errorView = view.getGenericErrorView();
      } else {
        errorView = view.getNetworkErrorView();
      }
    } else {
      errorView = view.getNetworkErrorView();
    }
    // The error is shown only if collectionItems is non-null and empty.
    updateEmptyView();
  }

  @Override public void onRetry() {
    progressBar.setVisibility(View.VISIBLE);
    emptyContainer.setVisibility(View.GONE);
    emptyContainer.removeAllViews();
    // The retry response replaces the list rather than appending to it.
    isRefreshing = true;
    recyclerView.setVisibility(View.VISIBLE);
    startLoading();
  }

  public void exitSelectionMode() {
    if (selectionMode) {
      selectionMode = false;
    }
    // Rebinds every row so the checkboxes follow the new mode.
    templateAdapter.notifyDataSetChanged();
    updateSelectionButton();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    if (rootView4 == null) {
      rootView4 = layoutInflater.inflate(R.layout.fragment_product_store, container, false);

      emptyContainer = rootView4.findViewById(R.id.llEmptyContent);
      progressBar = rootView4.findViewById(R.id.progressBarMain);
      recyclerView = rootView4.findViewById(R.id.recyclerView);
      // Assumes arguments were set; getArguments() returning null would throw here.
      showActionBar = getArguments().getBoolean("SHOW_ACTION_BAR", true);
      if (rootView4.findViewById(R.id.bottomView) != null) {
        rootView4.findViewById(R.id.bottomView).setVisibility(View.GONE);
      }
      recyclerView.setOnRefreshListener(this);
    } else {
      // rootView4 is still attached to the previous view hierarchy
      // so we need to remove it and re-attach it to the current one
      if (rootView4.getParent() != null) {
        ((ViewGroup) rootView4.getParent()).removeView(rootView4);
      }
    }
    // Each new view starts with nothing selected; setupToolbar below needs this already created.
    selectedPositions = new SparseBooleanArray();
    initAdManager();
    // The adapter and list must exist before startLoading, because the response updates them.
    setupRecycler();
    startLoading();
    setupToolbar();

    return rootView4;
  }

  @Override public void onResume() {
    super.onResume();
    onDataReady();
    updateEmptyView();
  }

  public void onDeleteSelected() {
    if (selectedPositions.size() > 0) {
      progressBar.setVisibility(View.VISIBLE);
      for (int i = 0; i < selectedPositions.size(); i++) {
        // Keys are positions in the list as it is before reloading, so every deletion happens
        // before startLoading replaces the list.
        CollectionItem item = collectionItems.get(selectedPositions.keyAt(i));
        StoreManager.getInstance().deleteCollection(item);
        // The item's image URL is used as a local file path.
        File file = new File(item.getImgUrl());
        // The image file is removed from disk right away.
        file.delete();
      }
      // The reload replaces the list, and selection mode stays as it was.
      isRefreshing = true;
      selectedPositions.clear();
      startLoading();
    }
  }

  public void updateEmptyView() {
    // With items, the container is hidden and the select button shown; with a known error and an
    // empty list, the error view is shown instead; otherwise nothing changes.
    if (collectionItems != null && collectionItems.size() > 0) {
      emptyContainer.removeAllViews();
      emptyContainer.setVisibility(View.GONE);
      rootView4.findViewById(R.id.SelectionButton).setVisibility(View.VISIBLE);
    } else if ((errorView != null && collectionItems != null && collectionItems.size() == 0)) {
      if (templateAdapter != null) {
        // Sets the adapter count to 0 so no stale rows remain.
        templateAdapter.updateCount(0);
      }
      emptyContainer.removeAllViews();
      emptyContainer.addView(errorView);
      emptyContainer.setVisibility(View.VISIBLE);
      rootView4.findViewById(R.id.SelectionButton).setVisibility(View.GONE);
      if (selectionListener != null) {
        // Tells the listener that selection is off and nothing is selected.
        selectionListener.onBoolIntResult(false, 0);
      }
    }
  }

  @Override public void bindViewHolder(int pos, RecyclerView.ViewHolder holder) {
    // Positions at or past the list size are left unbound.
    if (collectionItems.size() > pos) {
      TemplateStoreCollectionFragment.CollectionViewHolder vh = (TemplateStoreCollectionFragment.CollectionViewHolder) holder;
      vh.binding.setItem(collectionItems.get(pos));
      vh.binding.setCheckVisible(selectionMode);
      vh.binding.setSelected(selectedPositions.get(pos));
      // The tag carries the position that onItemClick reads back.
      vh.itemView.setTag(pos);
    }
  }

  public class CollectionViewHolder extends RecyclerView.ViewHolder {
    CollectionItemBinding binding;

    public CollectionViewHolder(CollectionItemBinding binding) {
      super(binding.getRoot());
      this.binding = binding;

      itemView.setOnClickListener(view -> onItemClick(view));
    }

    private void onItemClick(View view) {
      int pos = (int) view.getTag();
      // In selection mode a click toggles the row and rebinds only that row.
      if (selectionMode) {
        if (selectedPositions.get(pos)) {
          selectedPositions.delete(pos);
        } else {
          selectedPositions.put(pos, true);
        }
        templateAdapter.notifyItemChanged(pos);
        if (selectionListener != null) {
          selectionListener.onBoolIntResult(selectionMode, selectedPositions.size());
        }
      } else if (getArguments().getSerializable("param1") == FilterCreater.OptionType.TEMPLATE_STICKER) {
        Intent intent = new Intent();
        Template t = new Template();
        t.setImgUrl(collectionItems.get(pos).getImgUrl());
        t.setThumbUrl(collectionItems.get(pos).getImgUrl());
        // A 1080x1920 bitmap, for example, gives dimension and aspect "1080-1920"; if decoding
        // fails, the Template keeps only its URLs.
        Bitmap bitmap = BitmapHelper.decodeFileForScreen(collectionItems.get(pos).getImgUrl(), hostActivity);
        if (bitmap != null) {
          t.setDimension(bitmap.getWidth() + "-" + bitmap.getHeight());
          t.setAspect(bitmap.getWidth() + "-" + bitmap.getHeight());
          t.setOpacity("1.0");
        }
        LanmeroApplication.getInstance().setTemplate(t);
        intent.putExtra("param2", FilterCreater.OptionType.TEMPLATE_STICKER);
        hostActivity.setResult(Activity.RESULT_OK, intent);
        hostActivity.finish();
      } else {
        // The whole collection is converted, so pos identifies the chosen sticker inside the
        // parent sent back.
        Stickers collection =
            new Stickers(-1, getString(R.string.string_collection), R.drawable.ic_collections_selected);
        ArrayList<Sticker> stickers = new ArrayList<>();

        for (CollectionItem item : collectionItems) {
          stickers.add(FilterConvertersKt.toSticker(item));
        }
        collection.setStickers(stickers);
        collection.setCategoryIndex(100);
        // Uses the ordinal of the collection type as the category id.
        collection.setPrimaryCategoryId(UrlTypes.TYPE.collection.ordinal());

        finishWithSticker(pos, collection);
      }
    }
  }

  @Override public void onRefresh() {

    // Offline, the refresh spinner is stopped at once and the host shows its network error.
    if (Utils.isNetworkConnected()) {
      isRefreshing = true;
      startLoading();
    } else {
      recyclerView.stopRefreshing();
      hostActivity.showNetworkError();
    }
  }

  @Override public void onResponse(Object response) {
    progressBar.setVisibility(View.GONE);
    // Responses that are not an ArrayList leave collectionItems unchanged.
    if (response != null && response instanceof ArrayList) {
      if (isRefreshing) {
        collectionItems = (ArrayList<CollectionItem>) response;
      } else {
        collectionItems.addAll((Collection<? extends CollectionItem>) response);
      }
    }

    // An empty result skips this; updateEmptyView below then sets the count to 0, because
    // errorView is always set just before it.
    if ((collectionItems != null && collectionItems.size() > 0) || pageCount > 0) {
      // The ad manager offset is set to the current item count.
      nativeAdManager.setOffset(collectionItems.size());
      templateAdapter.updateCount(getViewMode());
    }

    isRefreshing = false;
    recyclerView.stopRefreshing();

    if (selectionListener != null) {
      // Reports selection mode as active only while items exist.
      selectionListener.onBoolIntResult((selectionMode && collectionItems.size() > 0), selectedPositions.size());
    }

    if (Utils.isNetworkConnected()) {
      // Online, the empty view offers navigation through notifyHostActivity; offline, its retry
      // goes to onRetry.
      errorView = new EmptyStateView(hostActivity, () -> notifyHostActivity()).getCollectionView();
    } else {
      errorView = new EmptyStateView(hostActivity, this).getNetworkErrorView();
    }

    updateEmptyView();
  }

  private void initAdManager() {
    nativeAdManager = new NativeAdManager(3);
  }

  @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
    // Inflated without a parent.
    CollectionItemBinding binding = CollectionItemBinding.inflate(LayoutInflater.from(getContext()));
    return new TemplateStoreCollectionFragment.CollectionViewHolder(binding);
  }

  @Override public String getScreenName() {
    return "TemplateStoreCollectionScreen";
  }

  public int getItemViewType(int pos) {
    // The view type comes from the ad manager for each position.
    return nativeAdManager.getViewType(pos);
  }

  // view mode passed to the adapter
  public int getViewMode() {
    return 0;
  }

  /**
   * The callback receives the selection mode and selected count after each toggle, click, load or
   * empty state.
   */
  public void setSelectionListener(BoolIntCallback selectionListener) {
    this.selectionListener = selectionListener;
  }
}
