/*
 * Shows a two-row template picker: a horizontal category tab list backed by primaryCache, and a
 * horizontal thumbnail list of the selected category's templates backed by secondaryCache.
 * createView inflates the binding once and passes templateTags to onResponse. updateView builds
 * the category list, chooses the starting category from TemplateEditor state, and calls
 * fetchBatchTemplates. That fetch's response stores the templates in selectedCategory and calls
 * applyTemplate to refresh and scroll the thumbnails. Selection state lives in shared fields read
 * by TemplateAdapterCallback and ThumbClickListener: searchText holds the category tag id as a
 * string, startPage holds its index, and selectedTemplateId and currentTag hold template ids.
 * Asynchronous callbacks check binding for null, because onDetach clears it.
 */
package app.batch2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.models.BatchBGItemData;
import com.lanmero.models.TemplateTags;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Template;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;

import java.io.File;
import java.util.Map;

import app.callback.AdapterCallback;
import app.convert.TemplateFeed;
import app.core.BitmapHelper;
import app.core.TemplateEditor;
import app.databinding.BatchMainViewBinding;
import app.glide.GlideApp;
import editor.LoadingIndicator;
import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class TemplateOverlayFragment extends TemplateListFragment {
    public static int TEMPLATE_REQUEST_ID = 10101002;
    /**
     * Compared by TemplateAdapterCallback to highlight a thumbnail. It is replaced in onDataLoaded
     * by the editor revision and on each thumbnail click.
     */
    String selectedTemplateId = String.valueOf(72422);
    private BatchMainViewBinding binding;
    /**
     * Handed to onResponse on every createView call.
     */
    private TemplateTags templateTags;
    /**
     * Holds the most recent header holder made by createTabHolder. It is cleared in onDetach.
     */
    private RecyclerView.ViewHolder tabHolder;

    public TemplateOverlayFragment(TemplateTags templateTags, FilterCreater.TOOLS filterTool) {
        this.templateTags = templateTags;
        this.filterTool = filterTool;
    }

    /**
     * true shows the loading view and hides the thumbnails; false does the reverse.
     */
    private void setPanelVisible(boolean visible) {
        getTemplateList().setVisibility(visible ? View.GONE : View.VISIBLE);
        getLoadingView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDataLoaded() {
        /* Sets up the thumbnail list of the selected category */
        if (secondaryCache == null) {
            secondaryTask = new LoadingIndicator(activity);
            secondaryCache = new AnimatedAdapter();
            binding.topDivider.setVisibility(View.VISIBLE);
            // getTemplateCount gives 0 when no category has been chosen yet, so the first adapter
            // may start empty.
            secondaryCache.setData(getTemplateCount(), new TemplateAdapterCallback(this));
            getTemplateList().setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            getTemplateList().setAdapter(secondaryCache);
        } else if (selectedCategory != null) {
            secondaryCache.refreshCount(selectedCategory.getTemplates().size());
        }
        // Always resyncs the highlighted thumbnail to the template revision last recorded in the
        // editor.
        selectedTemplateId = String.valueOf(TemplateEditor.peekInstance().getRevision());
    }

    /* Sets up the category tab list */
    @Override
    public void updateView() {
        // Loading is shown first. applyTemplate or the fetch error handler hides it again.
        setPanelVisible(true);
        // The category adapter and its scroller are built only on the first call. Later calls just
        // refresh the count.
        if (primaryCache == null) {
            primaryTask = new LoadingIndicator(activity);
            primaryTask.setSpeed(0.3F);
            primaryCache = new AnimatedAdapter();
            primaryCache.setData(getItemCount(), new AdapterCallback() {
                @Override
                public int getItemViewType(int position) {
                    // Positions before the header count get their own type, and all later
                    // positions share the type getHeaderCount(). With one header: position 0 gives
                    // 0, and positions 1, 2 and so on give 1.
                    if (getHeaderCount() > position) {
                        return position;
                    }
                    return getHeaderCount();
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    RecyclerView.ViewHolder holder;
                    // The shared type marks category items, which get the title layout and a click
                    // handler. The header type goes to createTabHolder.
                    if (getHeaderCount() == viewType) {
                        holder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_batch_overlay_title, null, false));
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPanelVisible(true);

                                // The tag is the category id string set in bindViewHolder. Tapping
                                // the category already in searchText starts no fetch.
                                String value = (String) v.getTag();
                                if (!searchText.equalsIgnoreCase(value)) {
                                    searchText = value;
                                    // findCategoryIndex falls back to 0 when the id is not found.
                                    startPage = findCategoryIndex(searchText);
                                    if (primaryCache != null) {
                                        primaryCache.notifyDataSetChanged();
                                        // Index 0 is not scrolled to; other categories scroll
                                        // smoothly into view.
                                        if (startPage > 0) {
                                            // Adapter positions are shifted by the header count.
                                            // For example, category index 3 sits at adapter
                                            // position 4.
                                            primaryTask.setTargetPosition(startPage + getHeaderCount());
                                            ((LinearLayoutManager) getCategoryList().getLayoutManager()).startSmoothScroll(primaryTask);
                                        }
                                    }
                                    fetchBatchTemplates(startPage, searchText);
                                    // Storing the index in the editor lets updateView reopen this
                                    // category later.
                                    TemplateEditor.peekInstance().setCount(startPage);
                                }
                            }
                        });
                    } else {
                        holder = createTabHolder(viewType);
                    }
                    return holder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
                    // offset maps an adapter position to a category index. For example, position 1
                    // reads categories.get(0).
                    final int offset = position - getHeaderCount();
                    if (position >= getHeaderCount()) {
                        TextView view = holder.itemView.findViewById(R.id.albumTitle);
                        if (view != null) {
                            view.setText(categories.get(offset).getTagDisplayText());
                            // A tab is selected when its tag id equals searchText, ignoring case.
                            // Selected tabs use the semibold font and the others the regular one.
                            holder.itemView.setSelected(String.valueOf(categories.get(offset).getTagId()).equalsIgnoreCase(searchText));
                            if (holder.itemView.isSelected())
                                FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, view);
                            else
                                FontUtils.applyFontRecursively(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, view);
                        }
                        holder.itemView.setTag(String.valueOf(categories.get(offset).getTagId()));
                    } else
                        onItemRemoved(position);
                }
            });
            getCategoryList().setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            getCategoryList().setAdapter(primaryCache);
        } else
            primaryCache.refreshCount(getItemCount());

        // isReady is set true by ThumbClickListener once a template has been applied, so after
        // that the saved category index is restored. Otherwise the first category is used.
        if (TemplateEditor.peekInstance().isReady()) {
            startPage = TemplateEditor.peekInstance().getCount();
            // Assumes the stored index is still valid for the current categories list.
            searchText = String.valueOf(categories.get(startPage).getTagId());

            if (primaryCache != null && startPage > 0) {
                primaryTask.setTargetPosition(startPage + getHeaderCount());
                ((LinearLayoutManager) getCategoryList().getLayoutManager()).startSmoothScroll(primaryTask);
            }
            fetchBatchTemplates(startPage, searchText);
        } else {
            startPage = 0;
            searchText = String.valueOf(categories.get(0).getTagId());
            fetchBatchTemplates(startPage, searchText);
        }
        // onDataLoaded runs right after the fetch is started, before its response arrives.
        onDataLoaded();
        if (primaryCache != null) {
            primaryCache.notifyDataSetChanged();
        }
        if (secondaryCache != null) {
            secondaryCache.notifyDataSetChanged();
        }

    }

    @Override
    public void applyTemplate(String selectedTag, String searchText, String currentTag, boolean hasData, boolean updateImageState) {
        this.searchText = searchText;
        startPage = findCategoryIndex(searchText);
        if (startPage != -1) {
            selectedCategory = categories.get(startPage);
            secondaryCache.refreshCount(selectedCategory.getTemplates().size());
        }
        if (secondaryCache != null) {
            secondaryCache.notifyDataSetChanged();
        }
        // indexOfTemplate locates currentTag in the selected category. A scroll is posted only for
        // an in-range index.
        final int position = indexOfTemplate(currentTag);
        if (position >= 0 && position < selectedCategory.getTemplates().size()) {
            // The scroll runs 500 ms later on the main thread, and is skipped if the view was
            // detached in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (binding == null) {
                        return;
                    }
                    secondaryTask.setTargetPosition(position);
                    ((LinearLayoutManager) getTemplateList().getLayoutManager()).startSmoothScroll(secondaryTask);
                }
            }, 500);
        }
        // Hides loading and shows the thumbnails.
        setPanelVisible(false);
    }

    /*Calling Glide API to fetch the thumbnails of a given URL*/
    public <T> void loadThumbnail(T url, ImageView img, int roundCornerPx) {
        // Inside MultiTransformation the image is cropped first and then rounded. bindViewHolder
        // passes dimen_8dp in pixels as the radius.
        GlideApp.with(activity).load(url).centerCrop().apply(new
                RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(roundCornerPx))))
                .transition(DrawableTransitionOptions.withCrossFade()).into(img);
    }

    /**
     * Compares category tag ids as strings, ignoring case. If there is no match, or categories is
     * null, it returns 0, so an unknown id falls back to the first category.
     */
    public int findCategoryIndex(String searchText) {
        if (categories != null) {
            int catSize = categories.size();
            for (int i = 0; i < catSize; i++) {
                if (String.valueOf(categories.get(i).getTagId()).equalsIgnoreCase(searchText)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Makes the header holder for position 0 and remembers it in tabHolder. viewType is not read.
     */
    protected RecyclerView.ViewHolder createTabHolder(int viewType) {
        tabHolder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_batch_template_tablayout, null, false));
        tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the tab container.
            }
        });
        return tabHolder;
    }

    @Override
    protected View getLoadingView() {
        return binding.progressContainer;
    }

    public int getTemplateCount() {
        // Returns 0 until a category has been selected.
        return selectedCategory != null ? selectedCategory.getTemplates().size() : 0;
    }

    protected RecyclerView getCategoryList() {
        return binding.recyChangeBgTitle;
    }

    protected RecyclerView getTemplateList() {
        return binding.recyChangeTempItem;
    }

    /**
     * Returns the title of the category at startPage, or "" when categories is null.
     * SaveDesignCallback compares this value with "classic". startPage must be a valid index.
     */
    public String getCurrentCategoryName() {
        return categories != null && categories.get(startPage) != null ? categories.get(startPage).getTagTitle() : "";
    }

    /**
     * The request is sent with searchText. index is captured now and used when the response
     * arrives. The adapters are notified at once, before any response.
     */
    public void fetchBatchTemplates(int index, String searchText) {
        TemplateFeed.fetchTaggedProductBatch(TEMPLATE_REQUEST_ID, 0, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object responseObject) {
                // A response that arrives after onDetach is dropped.
                if (binding == null) {
                    return;
                }
                selectedCategory = categories.get(index);
                BatchBGItemData response = (BatchBGItemData) responseObject;
                // The returned product images replace the templates of the category at index.
                // currentTag is then taken from the editor revision so applyTemplate can scroll to
                // it.
                selectedCategory.setTemplates(response.getBody().storeProductImages);
                currentTag = String.valueOf(TemplateEditor.peekInstance().getRevision());
                applyTemplate(selectedTag, searchText, currentTag, hasData, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, loading is hidden only if the view still exists.
                if (binding != null) {
                    setPanelVisible(false);
                }
            }
        }, false, 1, searchText);
        if (primaryCache != null) {
            primaryCache.notifyDataSetChanged();
        }
        if (secondaryCache != null) {
            secondaryCache.notifyDataSetChanged();
        }

    }

    /**
     * Adds the editor's selected design item on top of the template. Its z order is the item count
     * plus one, so 4 existing items give 5 before it is appended. Nothing happens when no item is
     * selected.
     */
    public void attachSelectedItem(Template template) {
        DesignItem item = TemplateEditor.peekInstance().getSelectedItem();
        if (item != null) {
            item.setZOrder(template.getImageData().getDesignItems().size() + 1);
            item.setVisible(TemplateEditor.peekInstance().isVisible());
            template.getImageData().getDesignItems().add(item);
            Map<String, Bitmap> bitmapMap = LanmeroApplication.getInstance().getFilterBitmaps();

            // If the editor's output file exists, its decoded bitmap is stored in the
            // application's filter bitmap map, keyed by the path.
            String fileName = TemplateEditor.peekInstance().getOutputPath();
            if (fileName != null) {
                File file = new File(fileName);
                if (file.exists()) {
                    bitmapMap.put(fileName, BitmapHelper.decodeFromUri(Uri.fromFile(file), activity));
                }
            }
        }
    }

    /**
     * Does nothing, so the binding and adapters last until onDetach.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing binding makes the pending fetch and scroll callbacks return early.
        binding = null;
        tabHolder = null;

    }

    @Override
    public View createView(LanmeroBaseActivity activity, int designIndex) {
        this.activity = activity;
        // The binding is inflated once and reused. onResponse runs on every call.
        if (binding == null) {
            binding = BatchMainViewBinding.inflate(LayoutInflater.from(activity));
        }
        onResponse(templateTags);

        // A reused root may still be attached to an earlier container, so it is detached before
        // being returned.
        if (binding.getRoot().getParent() != null) {
            ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
        }
        return binding.getRoot();
    }

    @Override
    protected void onItemRemoved(int position) {
        super.onItemRemoved(position);
    }

    /**
     * One header slot at position 0 shifts every category in the tab list by one.
     */
    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected void onLoadFailed() {
        super.onLoadFailed();
    }
}
