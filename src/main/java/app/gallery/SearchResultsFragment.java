/*
 * Searches an online image feed and shows the hits in a two-column staggered grid. The fragment
 * acts as the Volley listener for feed requests and as the AdapterCallback that creates and binds
 * each cell for AnimatedAdapter. onCreateView builds the view once, then either searches for
 * "Portrait" or loads trending images. search() skips a repeat of the current query, onResponse
 * stores the hits and attaches the adapter, and a click on a hit downloads the large image and
 * passes its file path to the parent GalleryFragment. The selectedTab, searchQuery and categories
 * fields are shared by all of these, and only the photo tab sends feed requests.
 */
package app.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.callback.AdapterCallback;
import app.callback.BitmapLoadCallback;
import app.core.FileStorage;
import app.core.PixabayFeed;
import app.databinding.SearchPhotoFragmentBinding;
import app.glide.GlideApp;
import com.lanmero.util.Utils;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.models.Categories;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.view.DynamicHeightImageView;

import ui.pager.AnimatedAdapter;

import java.io.File;
import java.util.ArrayList;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class SearchResultsFragment extends ActivityFragment implements Response.ErrorListener, Response.Listener<Object>, AdapterCallback, View.OnClickListener {

    private SearchPhotoFragmentBinding binding;
    private ArrayList<?> categories;
    private AnimatedAdapter adapter;
    private  boolean backgroundMode;
    private boolean showFooter;
    private boolean portrait;
    private String searchQuery = "";
    private int selectedTab = R.id.tv_photo;
    private boolean actionBarCenter = false;
    /**
     * When a drag starts, the keyboard is hidden and focus moves to the grid, so the search field
     * loses focus while the user scrolls.
     */
    private RecyclerView.OnScrollListener scrollListener
        = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Utils.hideKeyboard(hostActivity, rootView);
                binding.photoRecycler.requestFocus();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    /**
     * Shows the rounded placeholder until Glide cross-fades to the loaded image. The corner radius
     * is half the horizontal activity margin.
     */
    private void loadThumbnail(AppCompatImageView imageButton, String url) {
        GlideApp
            .withFragment(hostActivity)
            .load(url)
            .placeholder(R.drawable.rounded_corner_selected_8dp)
            .transition(DrawableTransitionOptions.withCrossFade())
            .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
            .into(imageButton);
    }

    private void showResultsList() {
        binding.permissionPanel.setVisibility(View.GONE);
        binding.footerLayout.setVisibility(View.GONE);
        binding.photoRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * The keyboard is hidden even when the call returns early. A query that matches the current
     * one ignoring case is skipped: "Cats" after "cats" does nothing. searchQuery changes only
     * when online, and onErrorResponse clears it so a failed text can be retried.
     */
    private void search(String text, int type) {
        Utils.hideKeyboard(hostActivity, rootView);
        if (!TextUtils.isEmpty(searchQuery) && searchQuery.equalsIgnoreCase(text)) {
            return;
        }
        if (Utils.isNetworkConnected()) {
            showResultsList();
            binding.captionText.setVisibility(View.GONE);
            searchQuery = text;
            showLoading();
            // The item count is reset before the request, so old hits disappear while the new ones
            // load.
            adapter.refreshCount(0);
            searchImages(text, type);
        } else {
            // Offline, the previous searchQuery is kept, and the same text can still be submitted
            // once the connection returns.
            showNoResults();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view =  layoutInflater.inflate(R.layout.layout_search_results, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        // The query is cleared so search() will not treat the same text as a repeat after a
        // failure.
        searchQuery = "";
        if (isActivityReady()) {
            hideLoading();
            binding.captionText.setVisibility(View.VISIBLE);
            showNoResults();
        }
    }

    /**
     * Online, the permission panel is shown; offline, the footer is shown. Each holds a
     * btn_enable_lib_access button that onClick routes to loadCategories.
     */
    public void showNoResults() {
        if (Utils.isNetworkConnected()) {
            binding.permissionPanel.setVisibility(View.VISIBLE);
            binding.footerLayout.setVisibility(View.GONE);
            binding.photoRecycler.setVisibility(View.GONE);
        } else {
            binding.footerLayout.setVisibility(View.VISIBLE);
            binding.photoRecycler.setVisibility(View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionBarBack || id == R.id.actionBarCancel) {
            Utils.hideKeyboard(hostActivity, v);
            getActivity().onBackPressed();
        } else if (id == R.id.tv_video) {
            // Switching tabs acts only when the tab actually changes. If the input holds text,
            // searchQuery is set directly, bypassing the repeat check in search().
            if (selectedTab != R.id.tv_video) {

                binding.deleteIcon.setBackgroundResource(R.drawable.ic_video_28dp);
                binding.subtitleText.setText(R.string.select_a_media);
                selectedTab = v.getId();
                String query = binding.searchInput.getText().toString();
                if (Utils.isNetworkConnected()) {
                    showResultsList();
                    showLoading();
                    if (query == null || query.length() == 0) {
                        binding.searchInput.setHint(R.string.search_a_video);
                        // On the video tab, loadCategories only hides the loading indicator, so an
                        // empty video tab shows no hits.
                        loadCategories(selectedTab);
                    } else {
                        searchQuery = query;
                        adapter.setCount(0);
                        searchImages(query, selectedTab);

                    }
                } else {
                    showNoResults();
                }
            }
        } else if (id == R.id.btn_enable_lib_access) {
            loadCategories(selectedTab);
        } else if (id == R.id.tv_photo) {
            if (selectedTab != R.id.tv_photo) {
                binding.deleteIcon.setBackgroundResource(R.drawable.ic_photo_28dp);
                binding.subtitleText.setText(R.string.select_a_media);
                selectedTab = v.getId();
                if (Utils.isNetworkConnected()) {
                    showResultsList();
                    showLoading();
                    String query = binding.searchInput.getText().toString();
                    if (query == null || query.length() == 0) {
                        binding.searchInput.setHint(R.string.search_an_image);
                        loadCategories(selectedTab);
                    } else {
                        searchQuery = query;
                        adapter.refreshCount(0);
                        searchImages(query, selectedTab);
                    }
                } else {
                    showNoResults();
                }
            }
        } else {
            // The image view carries the category under R.id.tagImageUri, and the cell root
            // carries it as its plain tag, so a click on either resolves to the same category.
            Object entity = v.getTag(R.id.tagImageUri);
            if (entity == null) {
                entity = v.getTag();
            }
            if (entity != null && entity instanceof Categories.Category) {
                Categories.Category category = (Categories.Category) entity;
                // The progress dialog is hidden on both outcomes. On success the file is looked up
                // in FileStorage with the same type and URL that were passed to loadFeedImage.
                hostActivity.loadFeedImage(category.getLargeImageUrl(), UrlTypes.TYPE.frame, new BitmapLoadCallback() {
                    @Override
                    public void onRequestError(VolleyError error) {
                        if (isActivityReady()) {
                            hostActivity.hideProgress();
                        }
                    }
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (isActivityReady()) {
                            hostActivity.hideProgress();
                            File file = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.frame, category.getLargeImageUrl());
                            GalleryFragment galleryFragment = getGalleryFragment();
                            galleryFragment.handleSelectedFile(file.getAbsolutePath(), file.getAbsolutePath(), 0);

                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once. Later calls reuse rootView and detach it from its old
        // parent first, because Android refuses to add a view that already has a parent.
        if (rootView == null) {
            if (getArguments() != null) {
                actionBarCenter = getArguments().getBoolean("isActionBarCenter");
            }
            binding = SearchPhotoFragmentBinding.inflate(inflater);
            binding.setVisibilityFlag(actionBarCenter);
            rootView = binding.getRoot();

            // backgroundMode and portrait are read only on this first build, so their setters must
            // be called before the fragment's view is created. Both branches hide the bottom
            // panel; background mode also starts on the video tab.
            if (backgroundMode) {
                selectedTab = R.id.tv_video;
                binding.bottomPanel.setVisibility(View.GONE);
                binding.subtitleText.setText(R.string.select_a_background);
                binding.searchInput.setHint(R.string.select_a_media);
            } else {
                binding.bottomPanel.setVisibility(View.GONE);
            }
            // Two vertical columns; cell heights follow the aspect ratio set in bindViewHolder.
            binding.photoRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            binding.closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Opening URL from Intent
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/"));
                    startActivity(browserIntent);
                }
            });
            // Clearing the text fires the watcher below, which hides this view again and restores
            // the hint for the current tab.
            binding.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    binding.searchInput.setText("");
                }
            });
            binding.leftIcon.setOnClickListener(this);
            binding.rightIcon.setOnClickListener(this);
            binding.permissionPanel.findViewById(R.id.btn_enable_lib_access).setOnClickListener(this);
            binding.footerLayout.findViewById(R.id.btn_enable_lib_access).setOnClickListener(this);
            // Gaining focus calls the parent GalleryFragment, so this fragment must be hosted
            // inside one.
            binding.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        GalleryFragment galleryFragment = getGalleryFragment();
                        galleryFragment.notifyDismiss();
                    }
                }
            });

            // Returning true consumes every editor action, not only the search action.
            binding.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search("" + binding.searchInput.getText(), selectedTab);
                    }
                    return true;
                }
            });
            binding.searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        binding.searchInput.setHint(selectedTab == R.id.tv_photo ? R.string.search_an_image : R.string.search_a_video);
                        binding.thumbnailView.setVisibility(View.GONE);
                    } else {
                        binding.thumbnailView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // A search runs on key-up of Search or Enter. Returning false lets the event
            // propagate. If the editor action already ran the same text online, searchQuery
            // matches it and this second call returns early.
            binding.searchInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        search("" + binding.searchInput.getText(), selectedTab);
                    }
                    return false;
                }
            });
            // The adapter is created here but attached to the grid only in onResponse, when the
            // response has at least one hit.
            adapter = new AnimatedAdapter();
            binding.photoRecycler.setOnScrollListener(scrollListener);
            if (Utils.isNetworkConnected()) {
                showResultsList();
                if (portrait) {
                    // Setting the text triggers the watcher, which shows the clear button before
                    // the search runs.
                    binding.searchInput.setText("Portrait");
                    search(binding.searchInput.getText().toString(), selectedTab);
                } else {
                    showLoading();
                    loadCategories(selectedTab);
                }

            } else {
                showNoResults();
            }
        } else {
            ViewGroup parent=(ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // This runs on both the first build and reuse, so the results panel follows the builder's
        // current action-bar setting.
        updateBanner();
        return rootView;
    }

    @Override
    public String getScreenName() {
        return hostActivity.getResources().getString(R.string.ga_gallery_search_screen);
    }

    public GalleryFragment getGalleryFragment() {
        return  (GalleryFragment) getParentFragment();
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        // The play icon is hidden on the photo tab and shown on any other tab; only the photo tab
        // binds data to the cell.
        resultViewHolder.playIcon.setVisibility(selectedTab == R.id.tv_photo ? View.GONE : View.VISIBLE);
        if (selectedTab == R.id.tv_photo) {
            Categories.Category category = (Categories.Category) categories.get(position);
            // The float cast avoids integer division: a 640x427 preview gives about 1.499 instead
            // of 1. The same ratio sizes both the image and its card.
            resultViewHolder.imageView.setAspectRatio(category.getPreviewWidth() / (float) category.getPreviewHeight() );
            resultViewHolder.cardContainer.setmAspectRatio(category.getPreviewWidth() / (float) category.getPreviewHeight() );
            loadThumbnail(resultViewHolder.imageView, category.getWebformatUrl());
            resultViewHolder.imageView.setTag(R.id.tagImageUri, category);
            resultViewHolder.itemView.setTag(category);
        }
        // Cell clicks go to onClick, which reads the category from the tags set above.
        resultViewHolder.itemView.setOnClickListener(this);
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }



    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    @Override
    public void onResponse(Object response) {
        if (isActivityReady()) {
            hideLoading();
            // A non-null response that is not Categories leaves categories at its previous value,
            // so earlier hits can be shown again.
            if (response != null) {
                if (response instanceof Categories) {
                    categories = ((Categories) response).getHits();
                }
                if (categories != null && categories.size() > 0) {
                    // The adapter receives only a count plus this fragment as callback; cells pull
                    // their data from categories at bind time.
                    adapter.setData(categories.size(), this);
                    binding.photoRecycler.setAdapter(adapter);
                    binding.captionText.setVisibility(View.GONE);
                } else {
                    binding.captionText.setVisibility(View.VISIBLE);
                }
                showResultsList();
            } else {
                showNoResults();
                binding.captionText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The photo tab requests trending images with this fragment as both listener and error
     * listener; any other tab just hides the loading indicator.
     */
    private void loadCategories(int selectedType) {
        if (selectedType == R.id.tv_photo) {
            PixabayFeed.getInstance().loadTrending(this,this);
        } else {
            hideLoading();
        }
    }

    /**
     * Requests page 1 for the query on the photo tab; other tabs only hide the loading indicator.
     */
    private void searchImages(String query, int selectedType) {
        if (selectedType == R.id.tv_photo) {
            PixabayFeed.getInstance().loadCategory(query, 1, this,this);
        } else {
            hideLoading();
        }
    }

    private void hideLoading() {
        binding.loadingProgress.setVisibility(View.GONE);
    }

    private void showLoading() {
        binding.loadingProgress.setVisibility(View.VISIBLE);
    }


    /**
     * Holds the image, its card and the play icon, each looked up once per cell in the
     * constructor.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView imageView;

        AspectCardView cardContainer;

        AppCompatImageView playIcon;

        public ResultViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.imageView);
            playIcon = v.findViewById(R.id.play);
            cardContainer = v.findViewById(R.id.cardContainer);
        }
    }

    /**
     * Read only on the first onCreateView; when true, the fragment opens with a "Portrait" search
     * instead of trending images.
     */
    public void setPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires the parent GalleryFragment. The results panel is hidden while the builder hides
     * the action bar.
     */
    public void updateBanner() {
        binding.resultsPanel.setVisibility(
            (getGalleryFragment().getBuilder().isHideActionBar())
                ? View.GONE : View.VISIBLE);
    }
}
