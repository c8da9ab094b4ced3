/*
 * Lets the user search Pixabay images and returns the picked one to the calling activity. Creating
 * the view starts a trending load. A typed query goes through search, which clears the list and
 * requests page 1 of that category. The Volley callbacks onResponse and onErrorResponse fill the
 * list or show the no-content text. The adapter calls back into createViewHolder and
 * bindViewHolder for each row. Tapping a result puts its Category into the result intent and
 * finishes the activity.
 */
package com.lanmero.fragments;

import android.app.Activity;
import android.content.Intent;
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.actionbar.SearchActionBar;
import app.callback.AdapterCallback;
import app.core.PixabayFeed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.R;
import com.lanmero.activities.SearchActivity;
import com.lanmero.models.Categories;
import com.lanmero.util.Utils;
import com.lanmero.view.DynamicHeightImageView;

import java.util.ArrayList;

import ui.pager.AnimatedAdapter;

public class SearchFragment2 extends ToolbarFragment implements Response.Listener<Object>, Response.ErrorListener, AdapterCallback, View.OnClickListener {

    /**
     * Hits from the latest successful Categories response. bindViewHolder indexes into it by
     * adapter position, so its size must match the count last passed to adapter.setData.
     */
    private ArrayList<?> items;
    /**
     * The query of the request in flight or last shown. It is empty until the first search, and
     * the trending callback relies on that. onErrorResponse resets it to empty so the same text
     * can be searched again.
     */
    private String lastQuery = "";
    private AnimatedAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView resultsList;
    private TextView noContent, pixabay;
    private EditText searchView;
    private ImageView crossButton;

    private void search(final String query) {
        Utils.hideKeyboard(lanmeroActivity, rootView6);
        // Repeating the same query, ignoring case, does nothing. For example, searching "Cats"
        // right after "cats" returns here. This also stops a second request when both the
        // editor-action and key listeners fire for one Enter press.
        if (!TextUtils.isEmpty(lastQuery) && lastQuery.equalsIgnoreCase(query))
            return;
        noContent.setVisibility(View.GONE);
        lastQuery = query;
        showProgress();
        // Clearing the adapter count first means old results disappear while the new request is
        // loading.
        adapter.refreshCount(0);
        // Always asks for page 1. This fragment is both success and error listener, so the outcome
        // lands in onResponse or onErrorResponse.
        PixabayFeed.getInstance().loadCategory(query, 1, this, this);
    }

    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(final ViewGroup parent,
                                                   final int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        final View v = inflater.inflate(R.layout.layout_search_results, parent,
                false);
        return new ResultViewHolder(v);
    }

    /**
     * Method is called when image is selected by the user.
     * It sends the selected image details back to previous activity
     */
    @Override
    public void onClick(final View view) {
        // Only a view carrying a Category under tagImageUri finishes the activity with a result; a
        // click on any other view is ignored.
        final Object tag_uri = view.getTag(R.id.tagImageUri);
        if (tag_uri != null) {
            final Intent intent = new Intent();
            intent.putExtra("SEARCH_IMAGE_RESPONSE", (Categories.Category) tag_uri);
            lanmeroActivity.setResult(Activity.RESULT_OK, intent);
            lanmeroActivity.finish();
        }
    }

    /**
     * Inflates the search layout once, wires up the search field and
     * loads the trending images.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated root is kept in rootView6 across view recreations, so listeners, the
        // adapter and the trending request are set up only on the first call.
        if (rootView6 == null) {
            rootView6 = inflater.inflate(R.layout.activity_search, container,
                    false);
            resultsList = (RecyclerView) rootView6.findViewById(R.id.recyclerView);
            // Two vertical staggered columns; each cell's height comes from the aspect ratio set
            // in bindViewHolder.
            resultsList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            progressBar = (ProgressBar) rootView6.findViewById(R.id.progressBar);
            searchView = (EditText) rootView6.findViewById(R.id.searchView);
            noContent = (TextView) rootView6.findViewById(R.id.noContentTextView);
            pixabay = (TextView) rootView6.findViewById(R.id.pixabayLogo);
            pixabay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_pixabay_logo, 0);
            pixabay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com/"));
                    startActivity(browserIntent);

                }
            });
            crossButton = (ImageView) rootView6.findViewById(R.id.crossButton);
            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.setText("");
                }
            });


            searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action triggers a query. Returning false leaves
                    // the event unconsumed, so default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search(searchView.getText() + "");
                    }
                    return false;
                }
            });

            searchView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // The clear button is visible exactly while the field has text, for example
                    // after setText("") from the cross button.
                    if (TextUtils.isEmpty(s)) {
                        crossButton.setVisibility(View.GONE);
                    } else {
                        crossButton.setVisibility(View.VISIBLE);
                    }

                }
            });
            searchView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Enter or Search keys act only on ACTION_DOWN, so one press does not search
                    // twice through its key-up event.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        search(searchView.getText() + "");
                    }
                    return false;
                }
            });


            adapter = new AnimatedAdapter();
            // Dragging the list hides the keyboard; see scrollListener.
            resultsList.setOnScrollListener(scrollListener);
            showProgress();
            // Trending results are shown only while no query has been run.
            PixabayFeed.getInstance().loadTrending(new Response.Listener<Object>() {
                @Override
                public void onResponse(Object response) {
                    // If a user search has already started, lastQuery is non-empty and a late
                    // trending response is dropped, so it cannot overwrite the search results.
                    if (TextUtils.isEmpty(lastQuery)) {
                        SearchFragment2.this.onResponse(response);
                    }
                }
            }, this);
        } else {
            // A reused root may still be attached to the previous container, and it must be
            // detached before it is returned or adding it again would fail.
            if (rootView6.getParent() != null) {
                ((ViewGroup) rootView6.getParent()).removeView(rootView6);
            }
        }
        ((SearchActivity) lanmeroActivity).setCurrentFragment(this);
        return rootView6;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 100 ms delay runs after the view settles. Moving focus to the Pixabay logo keeps the
        // search field from holding focus and reopening the keyboard.
        searchView.postDelayed(new Runnable() {

            @Override
            public void run() {
                pixabay.requestFocus();
                Utils.hideKeyboard(lanmeroActivity, rootView6);

            }
        }, 100);

    }

    @Override
    public void onFragmentReady() {

    }

    /**
     * Shows the search action bar in the toolbar.
     */
    @Override
    public void onRefreshState() {
        setToolbarLayout(new SearchActionBar(lanmeroActivity, lanmeroActivity.getResources().getString(R.string.search), null));
    }

    @Override
    public int getItemViewType(int i) {
        // Every row uses the same layout, so one view type is enough.
        return 0;
    }

    @Override
    public void bindViewHolder(int i, RecyclerView.ViewHolder viewHolder) {
        final Categories.Category category = (Categories.Category) items.get(i);
        ResultViewHolder holder = (ResultViewHolder) viewHolder;
        // The cell height follows the preview's shape. A 150 x 100 preview gives a ratio of 1.5,
        // so the image is drawn 1.5 times as wide as it is tall.
        holder.image.setAspectRatio(category.getPreviewWidth() / (float) category.getPreviewHeight());
        holder.image.setTag(R.id.tagImageUri, category);
        lanmeroActivity.loadImageWithFallback(holder.image, category.getWebformatUrl());
        // All rows share this fragment as click listener; onClick reads the Category from the
        // clicked view's tag.
        holder.itemView.setOnClickListener(SearchFragment2.this);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        /**
         * hides the keyboard on drag
         */
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 1 is RecyclerView's dragging state. Focus moves to the list so the keyboard
            // does not come back.
            if (newState == 1) {
                Utils.hideKeyboard(lanmeroActivity, rootView6);
                resultsList.requestFocus();
            }
        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    @Override
    public void onResponse(Object o_response) {
        hideProgress();
        // Any response that is not a Categories object, including null, shows the no-content
        // message.
        if (o_response != null && o_response instanceof Categories) {
            Categories categories = (Categories) o_response;
            items = categories.getHits();

            if (items != null && items.size() > 0) {
                // The adapter is told only the item count and this callback. It is reattached on
                // every non-empty response, so the list redraws from the new items.
                adapter.setData(items.size(), SearchFragment2.this);
                resultsList.setAdapter(adapter);
                noContent.setVisibility(View.GONE);
            } else {
                noContent.setVisibility(View.VISIBLE);
            }
        } else {
            noContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        hideProgress();
        // Clearing lastQuery after a failure means the same text can be retried instead of being
        // ignored as a repeat.
        lastQuery = "";
        noContent.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the one image view per row that bindViewHolder sizes, tags and loads.
     */
    public static class ResultViewHolder extends RecyclerView.ViewHolder {

        DynamicHeightImageView image;

        public ResultViewHolder(View v) {
            super(v);
            image = (DynamicHeightImageView) v.findViewById(R.id.imageView);
        }

    }

}
