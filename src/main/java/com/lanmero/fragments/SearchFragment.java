/*
 * Shows a two-column grid of Pixabay images: first its trending images, then results for text
 * entered in the search field. The Enter key and the keyboard's search action both call search,
 * which stores the query, shows the progress bar and requests page 1 from the feed. The feed
 * answers through onResponse or onErrorResponse on this fragment. The fragment is also the grid
 * adapter's callback, creating and binding each result card. Tapping a card loads the full-size
 * image through the host activity, hands the stored file's path to the activity and reports the
 * bitmap to the selection callback.
 */
package com.lanmero.fragments;

import android.content.ActivityNotFoundException;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Response;
import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanmero.R;
import com.lanmero.activities.PhotoSelectionActivity;
import com.lanmero.models.Categories;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.util.Utils;
import com.lanmero.view.DynamicHeightImageView;

import java.io.File;
import java.util.ArrayList;

import app.callback.AdapterCallback;
import app.callback.BitmapLoadCallback;
import app.callback.CategoryCallback;
import app.callback.UriTextCallback;

import app.core.PixabayFeed;
import app.core.FileStorage;

import ui.pager.AnimatedAdapter;

/**
 * Acts as the listener for both feed requests, as the view factory and binder for the adapter, and
 * as the click handler for every result card.
 */
public class SearchFragment extends BaseFragment implements Response.Listener<Object>, Response.ErrorListener, AdapterCallback, View.OnClickListener {
    private TextView emptyText;
    private TextView pixabayLogo;
    private RecyclerView resultsList;
    private AnimatedAdapter adapter;
    private Categories categories;
    private ProgressBar progressBar;
    private EditText searchInput;
    private ImageView clearButton;

    /**
     * Hits of the latest successful response. bindViewHolder reads entries by position and casts
     * each one to Categories.Category, so this list must match the count given to the adapter.
     */
    private ArrayList<?> categoryItems;
    private CategoryCallback selectionCallback;
    private UriTextCallback listener;
    /**
     * The last query sent. An empty value means no search has run yet, and only then are trending
     * results shown.
     */
    private String query = "";

    /**
     * Inflated once in onCreateView and reused when the fragment's view is recreated. It is also
     * the view passed when hiding the keyboard.
     */
    private View rootView3 = null;

    /**
     * Ends the loading state. The background colour is the same one that showLoading sets.
     */
    private void showContent() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (resultsList != null) {
            resultsList.setBackgroundColor(ContextCompat.getColor(lanmeroActivity, R.color.content_background));
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Hide the keyboard as soon as the user starts dragging the results
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Utils.hideKeyboard(lanmeroActivity, rootView3);
                // Requests focus for the list, which takes it off the search field when the list
                // can hold focus.
                resultsList.requestFocus();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void search(String query) {
        Utils.hideKeyboard(lanmeroActivity, rootView3);
        // Repeating the current query, ignoring case, does nothing beyond hiding the keyboard.
        // Until a query has been run, every call goes through. The query is stored before its
        // results arrive; a failed request clears it, so the same text can be searched again.
        if (!TextUtils.isEmpty(SearchFragment.this.query) && SearchFragment.this.query.equalsIgnoreCase(query)) {
            return;
        }
        emptyText.setVisibility(View.GONE);
        SearchFragment.this.query = query;
        showLoading();
        // Empties the grid while the new request runs, so old results do not stay on screen under
        // the progress bar.
        adapter.refreshCount(0);
        // This fragment is both the success and the error listener, so the loading state is ended
        // by onResponse or by onErrorResponse.
        PixabayFeed.getInstance().loadCategory(query, 1, SearchFragment.this, SearchFragment.this);
    }

    private void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (resultsList != null) {
            resultsList.setBackgroundColor(ContextCompat.getColor(lanmeroActivity, R.color.content_background));
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Each card is inflated from layout_search_results, and ResultViewHolder looks up its
        // views once.
        View view = layoutInflater.inflate(R.layout.layout_search_results, parent, false);
        return new ResultViewHolder(view);
    }

    @Override
    public void onClick(View view) {
        // Both tags are set in bindViewHolder: the first holds the Categories.Category shown on
        // the card and the second holds its index.
        Object tag = view.getTag(R.id.tagImageUri);
        int position = (Integer) view.getTag(R.id.id_position);
        if (tag != null && tag instanceof Categories.Category) {
            Categories.Category category = (Categories.Category) tag;
            // The host activity downloads the large image as a frame. The callback gets either the
            // decoded bitmap or the Volley error, and hides the progress indicator in both cases.
            lanmeroActivity.loadFrameWithCallback(category.getLargeImageUrl(), new BitmapLoadCallback() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    lanmeroActivity.hideProgress();
                    // Looks up the stored file for the frame type and the same large-image URL;
                    // its absolute path is passed to the activity twice.
                    File selectedFile = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.frame, category.getLargeImageUrl());
                    lanmeroActivity.onBannerAction(selectedFile.getAbsolutePath(), selectedFile.getAbsolutePath(), 0);
                    if(selectionCallback != null) {
                        // Reports the bitmap together with the whole current response, the chosen
                        // hit and its grid position.
                        selectionCallback.onCategoryBitmap(bitmap, categories, category, position);
                    }
                }

                @Override
                public void onRequestError(VolleyError error) {
                    lanmeroActivity.hideProgress();
                }
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view hierarchy is built once and kept in rootView3. Listeners, the adapter and the
        // first requests are set up only on this first pass.
        if (rootView3 == null) {
            rootView3 = inflater.inflate(R.layout.activity_search, container, false);
            resultsList = rootView3.findViewById(R.id.recyclerView);
            // Two vertical columns. Cell heights follow each image's aspect ratio, which is set in
            // bindViewHolder.
            resultsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            progressBar = (ProgressBar) rootView3.findViewById(R.id.progressBar);
            searchInput = rootView3.findViewById(R.id.searchView);
            emptyText = rootView3.findViewById(R.id.noContentTextView);

            pixabayLogo = rootView3.findViewById(R.id.pixabayLogo);
            pixabayLogo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pixabay_logo, 0);
            pixabayLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://pixabay.com/"));
                    try {
                        // If no app can open the web page, the exception is caught and the tap has
                        // no effect.
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });

            clearButton = (ImageView) rootView3.findViewById(R.id.crossButton);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged, which hides this button again.
                    searchInput.setText("");
                }
            });

            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Appending an empty string turns the Editable into a String. Returning
                        // false leaves the event to its default handling.
                        search(searchInput.getText() + "");
                    }

                    return false;
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            searchInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        // Enter can reach both this listener and the editor action above. The
                        // repeat check in search stops the second call for the same text from
                        // sending another request.
                        search(searchInput.getText() + "");
                    }
                    return false;
                }
            });

            // Its item count is set in onResponse through setData, which also receives this
            // fragment as the callback that creates and binds views.
            adapter = new AnimatedAdapter();
            resultsList.setOnScrollListener(scrollListener);
            showLoading();
            // Trending and the preset search below both report to this fragment. Trending results
            // are shown only while no query has been run.
            PixabayFeed.getInstance().loadTrending(new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    if (TextUtils.isEmpty(query)) {
                        SearchFragment.this.onResponse(response);
                    }
                }
            }, this);
            // Only when the host is a PhotoSelectionActivity with saving enabled is a preset query
            // entered and searched at once. The query is then non-empty, so a trending response
            // that arrives later is dropped.
            if(lanmeroActivity instanceof PhotoSelectionActivity && ((PhotoSelectionActivity) lanmeroActivity).isSaveEnabled()) {
                // Setting the text first makes the field show the query, and through onTextChanged
                // it also shows the clear button.
                searchInput.setText("Portrait");
                search("Portrait");
            }
        } else if (rootView3.getParent() != null) {
            ((ViewGroup) rootView3.getParent()).removeView(rootView3);
        }


        // On a later call, a reused rootView3 has already been removed from its old parent,
        // because Android throws when adding a view that still has a parent.
        return rootView3;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 100 ms, focus moves to the logo and the keyboard is hidden, so a resumed fragment
        // does not open with the search field focused.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                pixabayLogo.requestFocus();
                Utils.hideKeyboard(lanmeroActivity, rootView3);
            }
        }, 100);
    }

    @Override
    public int getItemViewType(int position) {
        // Every card uses the same layout, so there is a single view type.
        return 0;
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        Categories.Category category = (Categories.Category) categoryItems.get(position);
        ResultViewHolder resultVh = (ResultViewHolder) holder;
        // FIT_CENTER, with the card set to the image's own ratio, lets the whole preview fill the
        // card.
        resultVh.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The float cast avoids integer division: a 640 by 427 preview gives about 1.499 rather
        // than 1. A zero height gives Infinity rather than an exception.
        resultVh.image.setAspectRatio(category.getPreviewWidth() / (float) category.getPreviewHeight());
        resultVh.cardContainer.setmAspectRatio(category.getPreviewWidth() / (float) category.getPreviewHeight());
        resultVh.itemView.setTag(R.id.tagImageUri, category);
        resultVh.itemView.setTag(R.id.id_position, position);
        // Cards load the smaller webformat image, and a tap fetches the large one. ALL caches both
        // the download and the resized result on disk, and the placeholder colour shows until the
        // image arrives.
        Glide.with(lanmeroActivity).load(category.getWebformatUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.gpucolor_bg).into(resultVh.image);
        resultVh.itemView.setOnClickListener(this);
    }

    @Override
    public void onResponse(Object objectResponse) {
        showContent();
        // The instanceof test also rejects null, so any response that is not a Categories object
        // only shows the empty message.
        if (objectResponse == null || !(objectResponse instanceof Categories)) {
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        categories = (Categories) objectResponse;
        categoryItems = categories.getHits();
        if (categoryItems != null && categoryItems.size() > 0) {
            // The adapter gets the number of hits and is attached again on every non-empty
            // response, so trending and search results replace each other in the same grid.
            adapter.setData(categoryItems.size(), this);
            resultsList.setAdapter(adapter);
            emptyText.setVisibility(View.GONE);
        } else {
            // When there are no hits, the adapter is left unchanged.
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the selection from onClick. If it stays null, the selection goes only to the
     * activity.
     */
    public void setSelectionCallback(CategoryCallback callback) {
        this.selectionCallback = callback;
    }

    public void setListener(UriTextCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showContent();
        // Clearing the query lets the same text be searched again and lets a later trending
        // response through. Trending failures also end here, because this fragment is that
        // request's error listener.
        query = "";
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the card's image view and its aspect-ratio container so that bindViewHolder does not
     * search the view tree on every bind.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {
        DynamicHeightImageView image;
        AspectCardView cardContainer;

        public ResultViewHolder(View view) {
            super(view);
            image = (DynamicHeightImageView) view.findViewById(R.id.imageView);
            cardContainer = (AspectCardView) view.findViewById(R.id.cardContainer);
        }
    }
}
