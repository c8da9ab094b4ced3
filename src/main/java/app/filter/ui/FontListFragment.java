/*
 * Shows one font category inside a pager page and lets the user pick, download or delete fonts,
 * returning the choice to the host activity as its result. refreshFontsList decides from the
 * category's display name whether the page is the Downloaded list, the My Fonts list or a store
 * category, and loads the matching fonts. setupAdapter then binds them through AnimatedAdapter
 * with one of two holder types. Downloaded fonts are kept as JSON in a preference that
 * saveToDownloaded and removeFromDownloadedConfig rewrite. My Fonts come from FontManager2 and are
 * reloaded through a change callback that onDestroyView detaches. A store font that does not load
 * as a typeface is first fetched by checkFontsAvailable on a background thread.
 */
package app.filter.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.activities.TemplateStoreActivity;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.models.DownloadedFontJsonData;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontList;
import com.lanmero.template.models.FontsList;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.lanmero.view.DynamicHeightImageView;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import app.databinding.FontListingBinding;
import app.core.ExecutorFactory;
import app.core.FontManager;
import app.core.FontManager2;
import app.core.HomeSettings;
import app.convert.TemplateFiles;
import app.glide.GlideApp;
import app.callback.AdapterCallback;
import app.callback.BooleanCallback;
import app.callback.ValueChangeCallback;
import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class FontListFragment extends Fragment {

    private FontListingBinding binding;
    /**
     * Kept across onCreateView calls, so the view hierarchy and binding are inflated once and only
     * detached from an old parent on later calls.
     */
    private View rootView;
    /**
     * The category shown; for the two special pages its font class list is replaced by the
     * downloaded config or by FontManager2's saved config.
     */
    private FontsList fontsList;
    private AnimatedAdapter fontAdapter;
    /**
     * Name of the font in use; rows whose first font display name contains it, or is contained by
     * it, are marked as selected.
     */
    private String selectedFontName;
    /**
     * Set from the category display name in onCreateView and refreshFontsList; either this or
     * isMyFontsList makes the page a single-column list of DownloadedFontHolder rows.
     */
    private boolean isDownloadedList = false;
    private boolean isMyFontsList = false;
    /**
     * Adapter position of the row tapped last on a Downloaded or My Fonts page, which shows its
     * delete and select buttons; -1 means no row is expanded.
     */
    private int selectedPosition = -1;
    /**
     * Must be an activity: it is cast to LanmeroBaseActivity, AppCompatActivity and
     * TemplateStoreActivity when showing progress or returning a result.
     */
    private Context context;
    /**
     * Listener on FontManager2's change observable, kept so it can be removed before a new one is
     * added and again in onDestroyView.
     */
    private Observable.OnPropertyChangedCallback fontChangeCallback;

    public FontListFragment(Context context, FontsList fontsList, String selectedFontName) {
        this.context = context;
        this.fontsList = fontsList;
        this.selectedFontName = selectedFontName;
    }

    /**
     * Deletes each file of a downloaded family that exists on disk, then drops the family from the
     * stored downloaded config, which also reloads the list.
     */
    private void deleteFontFiles(FontClass font) {
        for (int i = 0; i < font.getFontList().size(); ++i) {
            File file = FontUtils.getTemplateFontFile(font.getFontList().get(i).getDisplayName());
            if (file.exists()) {
                file.delete();
            }
        }
        removeFromDownloadedConfig(font);
    }

    /**
     * Removes a user font through FontManager2 and reloads the page from the saved config; when no
     * fonts remain, refreshFontsList reruns so the empty state is shown.
     */
    private void removeFont(FontClass font) {
        FontManager2.getInstance().removeFont(font);
        fontsList.setFontClass(FontManager2.getInstance().loadFontConfig().getFontClasses());
        // The adapter takes its item count separately from the list, so the count is updated after
        // each list swap and before the rebind.
        fontAdapter.refreshCount(fontsList.getFontClass().size());
        fontAdapter.notifyDataSetChanged();
        if (fontsList.getFontClass().size() == 0) {
            refreshFontsList(fontsList, selectedFontName);
        }
    }

    /**
     * Shows a processing dialog and downloads every file of the family; on success it records the
     * family as cached and downloaded, then finishes the activity with that family as the result.
     */
    private void downloadFont(FontClass font, Context context) {
        ((LanmeroBaseActivity) context).showProcessingDialog(false);
        List<String> urlLists = new ArrayList<>();
        for (int i = 0; i < font.getFontList().size(); ++i) {
            urlLists.add(font.getFontList().get(i).getUrl());
        }
        // The callback runs on the main thread, so the dialog and the adapter can be touched
        // directly here.
        checkFontsAvailable(font.getFontList(), new BooleanCallback() {
            @Override
            public void onBoolean(boolean result) {
                ((LanmeroBaseActivity) context).hideProgress();
                // On failure the dialog is still closed, nothing is saved and the user stays on
                // the page.
                if (result) {
                    font.setFromCache(true);
                    FontManager.getInstance().saveFont(font);
                    saveToDownloaded(font);
                    fontAdapter.notifyDataSetChanged();

                    // The result carries the first font's display name in param1, the
                    // FONT_SELECTION option in param2 and the family name in param3, the same
                    // layout the other selection paths use.
                    Intent data = new Intent();
                    data.putExtra("param1", font.getFontList().get(0).getDisplayName());
                    data.putExtra("param2", FilterCreater.OptionType.FONT_SELECTION);
                    data.putExtra("param3", font.getName());
                    ((AppCompatActivity) FontListFragment.this.context).setResult(Activity.RESULT_OK, data);
                    ((AppCompatActivity) FontListFragment.this.context).finish();
                }
            }
        });
    }

    /**
     * Creates the adapter once, sized to the current family count, and attaches it to the list;
     * later calls only update the count. Either way the progress bar is hidden afterward.
     */
    private void setupAdapter() {
        if (fontAdapter == null) {
            fontAdapter = new AnimatedAdapter();
            fontAdapter.setData(fontsList.getFontClass().size(), new AdapterCallback() {

                @Override
                public int getItemViewType(int position) {
                    // Only one view type is reported; the holder class is chosen from the page
                    // flags instead, so every row on one page uses the same holder.
                    return 0;
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // The flags are read when each holder is created, so refreshFontsList must
                    // have set them before the adapter first creates rows.
                    if (isDownloadedList || isMyFontsList) {
                        return new DownloadedFontHolder(LayoutInflater.from(getActivity()).inflate(R.layout.font_downloaded_item_layout, null, false));
                    } else {
                        return new StoreFontHolder(LayoutInflater.from(getActivity()).inflate(R.layout.font_store_item_layout, null, false));
                    }
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder baseHolder) {
                    // Rows and their buttons are tagged with their position so the click listeners
                    // set up in the holder constructors can find the family.
                    if (baseHolder instanceof DownloadedFontHolder) {
                        DownloadedFontHolder holder = (DownloadedFontHolder) baseHolder;
                        FontClass font = fontsList.getFontClass().get(position);
                        baseHolder.itemView.setTag(position);
                        holder.deleteButton.setTag(position);
                        holder.selectButton.setTag(position);
                        // Holds the family's font count; when it is zero, no first font name is
                        // read.
                        int lastIndex = font.getFontList().size();
                        // Example: a family of 3 fonts shows "3 " followed by the string_font
                        // text.
                        String fontDisplay = font.getFontList().size() + " " + context.getResources().getString(R.string.string_font);
                        holder.fontCountView.setText(fontDisplay);
                        String fontUsedName = "";
                        if (lastIndex > 0) {
                            fontUsedName = font.getFontList().get(0).getDisplayName();
                        }

                        // A collapsed row shows the name, font count and background, and shows the
                        // select icon only for the font in use; the expanded row hides the count
                        // and background and shows delete plus either a tick or the in-use icon.
                        if (selectedPosition != position) {
                            holder.deleteButton.setVisibility(View.INVISIBLE);
                            holder.nameView.setVisibility(View.VISIBLE);
                            holder.fontCountView.setVisibility(View.VISIBLE);
                            holder.backgroundView.setVisibility(View.VISIBLE);
                            // Matching is by substring in both directions, so a selected name
                            // "Roboto-Bold" marks a family whose first font is "Roboto", and the
                            // reverse also matches.
                            if (selectedFontName.contains(fontUsedName) || fontUsedName.contains(selectedFontName)) {
                                holder.selectButton.setImageResource(R.drawable.ic_font_selected);
                                holder.selectButton.setVisibility(View.VISIBLE);
                            } else {
                                holder.selectButton.setVisibility(View.GONE);
                            }
                            holder.nameView.setTextColor(context.getResources().getColor(R.color.pure_white));
                        } else {
                            holder.deleteButton.setVisibility(View.VISIBLE);
                            holder.selectButton.setVisibility(View.VISIBLE);
                            if (selectedFontName.contains(fontUsedName) || fontUsedName.contains(selectedFontName)) {
                                holder.selectButton.setImageResource(R.drawable.ic_font_selected);
                            } else {
                                holder.selectButton.setImageResource(R.drawable.ic_tick_okay);
                            }
                            holder.nameView.setVisibility(View.VISIBLE);
                            holder.fontCountView.setVisibility(View.GONE);
                            holder.backgroundView.setVisibility(View.GONE);
                            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        // Applied last, so the font in use never shows its delete button and
                        // always shows its count, even when its row is expanded.
                        if (selectedFontName.contains(fontUsedName) || fontUsedName.contains(selectedFontName)) {
                            holder.deleteButton.setVisibility(View.INVISIBLE);
                            holder.fontCountView.setVisibility(View.VISIBLE);
                        }
                        holder.nameView.setText(font.getName());
                        // The row name is drawn in the family's own typeface when it can be loaded
                        // and keeps the default typeface otherwise.
                        Typeface typeface = FontUtils.loadTypeface(fontUsedName);
                        if (typeface != null) {
                            holder.nameView.setTypeface(typeface);
                        }
                    } else {
                        StoreFontHolder holder = (StoreFontHolder) baseHolder;
                        FontClass font = fontsList.getFontClass().get(position);
                        baseHolder.itemView.setTag(position);
                        // Store rows show a thumbnail loaded by Glide, with rounded corners sized
                        // by the half horizontal margin and a cross-fade.
                        GlideApp.with(FontListFragment.this.context)
                                .load(font.getThumbUrl())
                                .apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(((StoreFontHolder) baseHolder).previewImage);

                        String fontDisplay = font.getFontList().size() + " " + context.getResources().getString(R.string.string_font);
                        holder.fontCountView.setText(fontDisplay);

                        // A first font that loads as a typeface counts as already downloaded, and
                        // the icon switches between add and downloaded to match; index 0 is read,
                        // so each store family needs at least one font.
                        if (FontUtils.loadTypeface(font.getFontList().get(0).getDisplayName()) == null) {
                            holder.addIcon.setImageResource(R.drawable.ic_add_font);
                        } else {
                            holder.addIcon.setImageResource(R.drawable.ic_font_downloaded);
                        }
                    }
                }
            });

            // Load-more requests are ignored, since the adapter is sized to the whole category
            // from the start.
            fontAdapter.setLoadMoreListener(new ValueChangeCallback() {
                @Override
                public void onValueChanged(int start) {
                }
            });

            binding.fontList.setAdapter(fontAdapter);
        } else {
            fontAdapter.refreshCount(fontsList.getFontClass().size());
        }
        binding.progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the list and the main add button when there are fonts, and the empty container
     * otherwise; does nothing before the binding is inflated.
     */
    private void updateEmptyState(int fontCount) {
        if (binding != null) {
            if (fontCount > 0) {
                binding.fontList.setVisibility(View.VISIBLE);
                binding.addFontButtonMain.setVisibility(View.VISIBLE);
                binding.noFontsContainer.setVisibility(View.GONE);
            } else {
                binding.fontList.setVisibility(View.GONE);
                binding.noFontsContainer.setVisibility(View.VISIBLE);
                binding.addFontButtonMain.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row for the Downloaded and My Fonts pages: tapping it expands the row, its delete button
     * removes the family from the page's source, and its select button returns the family as the
     * result.
     */
    private class DownloadedFontHolder extends RecyclerView.ViewHolder {

        private ImageView deleteButton;
        private ImageView selectButton;
        private TextView nameView;
        private TextView fontCountView;
        private RelativeLayout itemContainer;
        private View backgroundView;

        public DownloadedFontHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.textName);
            fontCountView = (TextView) itemView.findViewById(R.id.fontCount);
            deleteButton = (ImageView) itemView.findViewById(R.id.fontDelete);
            selectButton = (ImageView) itemView.findViewById(R.id.select);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.container);
            backgroundView = itemView.findViewById(R.id.backgroundView);

            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only one row is expanded at a time; the full rebind redraws both the
                    // previous and the new row.
                    selectedPosition = (int) view.getTag();
                    fontAdapter.notifyDataSetChanged();
                }
            });

            deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag();
                    // Downloaded families lose their files and config entry, while My Fonts
                    // families are removed through FontManager2.
                    if (isDownloadedList) {
                        deleteFontFiles(fontsList.getFontClass().get(index));
                    } else if (isMyFontsList) {
                        removeFont(fontsList.getFontClass().get(index));
                    }
                    fontAdapter.notifyDataSetChanged();
                }
            });

            selectButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag();
                    FontClass fontClass = fontsList.getFontClass().get(index);
                    // A family with no fonts has nothing to return, so the tap is ignored.
                    if (fontClass.getFontList().size() == 0) {
                        return;
                    }
                    // Sends the first font's display name, matching the result layout of the store
                    // path.
                    String fontPath = fontClass.getFontList().get(0).getDisplayName();
                    Intent data = new Intent();
                    data.putExtra("param1", fontPath);
                    data.putExtra("param3", fontClass.getName());
                    // Here the context must be a TemplateStoreActivity, narrower than the
                    // AppCompatActivity cast used on the store path.
                    data.putExtra("param2", FilterCreater.OptionType.FONT_SELECTION);
                    ((TemplateStoreActivity) context).setResult(Activity.RESULT_OK, data);
                    ((TemplateStoreActivity) context).finish();
                }
            });
        }
    }

    /**
     * Reads the downloaded config JSON, or starts an empty one, and removes entries whose name
     * matches the given family, dropping its fonts from the typeface cache. It then writes the
     * config back, reloads this page from it and calls FontManager.removeFont; if the list is now
     * empty, refreshFontsList reruns.
     */
    public void removeFromDownloadedConfig(FontClass downloadedFontData) {
        String jsonString = HomeSettings.getString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
        DownloadedFontJsonData storedData;
        if (!TextUtils.isEmpty(jsonString)) {
            storedData = new Gson().fromJson(jsonString, DownloadedFontJsonData.class);
        } else {
            storedData = new DownloadedFontJsonData();
            storedData.setFontClasses(new ArrayList<FontClass>());
        }

        for (int i = 0; i < storedData.getFontClasses().size(); i++) {

            if (storedData.getFontClasses().get(i).getName().equals(downloadedFontData.getName())) {
                storedData.getFontClasses().remove(storedData.getFontClasses().get(i));

                // Each font's display name is passed to removeCachedTypeface, the same name this
                // class passes to loadTypeface.
                for (int j = 0; j < downloadedFontData.getFontList().size(); j++) {
                    FontUtils.removeCachedTypeface(downloadedFontData.getFontList().get(j).getDisplayName());
                }
            }
        }

        // Static and protected fields are left out of the JSON, and this replaces Gson's default
        // exclusion, so transient fields are written.
        String jsonData = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(storedData);
        HomeSettings.putString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_DOWNLOADED_CONFIG", jsonData);
        // The page's list is replaced with the rewritten entries, which is how deleteFontFiles
        // refreshes the page; fontAdapter must already exist.
        fontsList.setFontClass(storedData.getFontClasses());
        fontAdapter.refreshCount(fontsList.getFontClass().size());
        fontAdapter.notifyDataSetChanged();
        FontManager.getInstance().removeFont(downloadedFontData, context);
        if (fontsList.getFontClass().size() == 0) {
            refreshFontsList(fontsList, selectedFontName);
        }
    }

    /**
     * Rebinds the page to a category. It reclassifies the page by display name, shows the add
     * buttons only for My Fonts, and for the two special pages replaces the font classes from
     * their stored source. Called from onCreateView before setupAdapter, and again whenever a
     * special list becomes empty; binding must already exist for the button calls.
     */
    public void refreshFontsList(FontsList fontsList, String selectedFontName) {
        this.fontsList = fontsList;
        this.selectedFontName = selectedFontName;

        // The check compares display names with localized strings, so a store category named like
        // either string would be treated as that special page.
        isDownloadedList = fontsList.getDisplayName().equals(getString(R.string.string_downloaded));
        isMyFontsList = fontsList.getDisplayName().equals(getString(R.string.string_my_fonts));
        binding.addFontButton.setVisibility(isMyFontsList ? View.VISIBLE : View.GONE);
        binding.addFontButtonMain.setVisibility(isMyFontsList ? View.VISIBLE : View.GONE);

        // On the Downloaded page the config JSON is the source; when the preference is empty, the
        // current font classes are left as they are and the empty container is shown.
        if (isDownloadedList) {
            String downloadedConfig = HomeSettings.getString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
            if (!TextUtils.isEmpty(downloadedConfig)) {
                DownloadedFontJsonData downloadedFontJsonData = new Gson().fromJson(downloadedConfig, DownloadedFontJsonData.class);
                this.fontsList.setFontClass(downloadedFontJsonData.getFontClasses());
                if (binding != null) {
                    if (downloadedFontJsonData.getFontClasses().size() > 0) {
                        binding.fontList.setVisibility(View.VISIBLE);
                        binding.noFontsContainer.setVisibility(View.GONE);
                    } else {
                        binding.fontList.setVisibility(View.GONE);
                        binding.noFontsContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                DownloadedFontJsonData downloadedFontJsonData = new DownloadedFontJsonData();
                downloadedFontJsonData.setFontClasses(new ArrayList<FontClass>());

                if (binding != null) {
                    if (downloadedFontJsonData.getFontClasses().size() > 0) {
                        binding.fontList.setVisibility(View.VISIBLE);
                        binding.noFontsContainer.setVisibility(View.GONE);
                    } else {
                        binding.fontList.setVisibility(View.GONE);
                        binding.noFontsContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (isMyFontsList) {
            DownloadedFontJsonData savedFontJsonData = FontManager2.getInstance().loadFontConfig();
            // Any earlier listener is removed first, so repeated refreshes leave only the newest
            // callback registered.
            if (fontChangeCallback != null) {
                FontManager2.getInstance().getChangeObservable().removeOnPropertyChangedCallback(fontChangeCallback);
            }
            fontChangeCallback = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable observer, int propertyId) {
                    // On each change the page reloads the saved config, resizes the adapter and
                    // updates the empty state; with zero fonts it reruns refreshFontsList, which
                    // registers a fresh callback.
                    FontListFragment.this.fontsList.setFontClass(FontManager2.getInstance().loadFontConfig().getFontClasses());
                    fontAdapter.refreshCount(FontListFragment.this.fontsList.getFontClass().size());
                    fontAdapter.notifyDataSetChanged();
                    if (FontListFragment.this.fontsList.getFontClass().size() == 0) {
                        refreshFontsList(FontListFragment.this.fontsList, selectedFontName);
                    }
                    updateEmptyState(FontManager2.getInstance().loadFontConfig().getFontClasses().size());
                }
            };
            FontManager2.getInstance().getChangeObservable().addOnPropertyChangedCallback(fontChangeCallback);
            this.fontsList.setFontClass(savedFontJsonData.getFontClasses());
            updateEmptyState(savedFontJsonData.getFontClasses().size());
        } else {
            // Store categories always show the list, even when they hold no families.
            if (binding != null) {
                binding.fontList.setVisibility(View.VISIBLE);
                binding.noFontsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the family to the downloaded config unless an entry with the same name exists, then
     * writes the config back with the same Gson settings used on removal. Example: with A and B
     * stored, saving B leaves two entries, while saving C makes three.
     */
    public void saveToDownloaded(FontClass newDownloadedFontData) {
        String jsonString = HomeSettings.getString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
        DownloadedFontJsonData storedData;
        if (!TextUtils.isEmpty(jsonString)) {
            storedData = new Gson().fromJson(jsonString, DownloadedFontJsonData.class);
        } else {
            storedData = new DownloadedFontJsonData();
            storedData.setFontClasses(new ArrayList<FontClass>());
        }

        int count = 0;
        for (FontClass downloadedFontData : storedData.getFontClasses()) {
            if (downloadedFontData.getName().equals(newDownloadedFontData.getName())) {
                count++;
            }
        }

        if (count == 0) {
            storedData.getFontClasses().add(newDownloadedFontData);
        }

        String jsonData = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(storedData);
        HomeSettings.putString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_DOWNLOADED_CONFIG", jsonData);
    }

    /**
     * Grid cell for a store category: tapping it returns a family whose first font already loads
     * as a typeface, and otherwise starts downloadFont for that family.
     */
    private class StoreFontHolder extends RecyclerView.ViewHolder {

        private TextView fontCountView;
        private DynamicHeightImageView previewImage;
        private ImageView addIcon;

        public StoreFontHolder(View itemView) {
            super(itemView);

            previewImage = (DynamicHeightImageView) itemView.findViewById(R.id.image);

            addIcon = (ImageView) itemView.findViewById(R.id.addImage);
            fontCountView = (TextView) itemView.findViewById(R.id.fontCount);

            itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    int index = (int) view.getTag();
                    FontClass fontClass = fontsList.getFontClass().get(index);
                    String fontPath = fontClass.getFontList().get(0).getDisplayName();

                    // The family is stamped with the category name before it may be downloaded and
                    // saved.
                    fontClass.setCategoryName(fontsList.getDisplayName());
                    if (FontUtils.loadTypeface(fontPath) == null) {
                        downloadFont(fontClass, context);
                    } else {
                        Intent data = new Intent();
                        data.putExtra("param1", fontClass.getFontList().get(0).getDisplayName());
                        data.putExtra("param2", FilterCreater.OptionType.FONT_SELECTION);
                        data.putExtra("param3", fontClass.getName());
                        ((AppCompatActivity) FontListFragment.this.context).setResult(Activity.RESULT_OK, data);
                        ((AppCompatActivity) FontListFragment.this.context).finish();
                    }
                }
            });
        }
    }

    /**
     * Inflates the binding once and picks a layout: a single-column list for the special pages, or
     * a two-column grid with 8dp side padding for store pages. On later calls it detaches the kept
     * view from its old parent so the view can be returned again. Every call then refreshes the
     * data and adapter and sets the add-button listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            binding = FontListingBinding.inflate(inflater);
            rootView = binding.getRoot();
            isDownloadedList = fontsList.getDisplayName().equals(getString(R.string.string_downloaded));
            isMyFontsList = fontsList.getDisplayName().equals(getString(R.string.string_my_fonts));
            if (isDownloadedList || isMyFontsList) {
                binding.fontList.setLayoutManager(new LinearLayoutManager(getActivity()));
                binding.fontList.setPadding(0, 0, 0, 0);
            } else {
                binding.fontList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                binding.fontList.setPadding(Utils.dpToPxValue(8), 0, Utils.dpToPxValue(8), 0);
            }
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // refreshFontsList must run before setupAdapter, because it sets the page flags that
        // choose the holder type and loads the fonts whose count sizes the adapter.
        refreshFontsList(fontsList, selectedFontName);
        setupAdapter();

        // Both add buttons ask the host activity to pick a font, so getActivity() must be a
        // LanmeroBaseActivity.
        binding.addFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LanmeroBaseActivity) getActivity()).pickFont();
            }
        });

        binding.addFontButtonMain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LanmeroBaseActivity) getActivity()).pickFont();
            }
        });

        return rootView;
    }

    /**
     * Detaches the FontManager2 listener once the view is destroyed; onCreateView registers a new
     * one through refreshFontsList.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (fontChangeCallback != null) {
            FontManager2.getInstance().getChangeObservable().removeOnPropertyChangedCallback(fontChangeCallback);
            fontChangeCallback = null;
        }
    }

    // Downloads every font file in the background and reports on the main thread whether all succeeded.
    public static void checkFontsAvailable(final List<FontList> fontList, final BooleanCallback callback) {
        // Files are downloaded in order on the executor, and a failure does not stop the rest; it
        // only makes the result false. Example: with three files where the second fails, the third
        // is still attempted and false is reported.
        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = true;
                for (int i = 0; i < fontList.size(); ++i) {
                    File file = FontUtils.getTemplateFontFile(fontList.get(i).getDisplayName());
                    if (!TemplateFiles.downloadFile(fontList.get(i).getUrl(), file)) {
                        isSuccess = false;
                    }
                }

                // Copied to a final local so the main-thread runnable can capture it.
                final boolean result = isSuccess;
                // Posting to the main looper lets callers update views inside the callback.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBoolean(result);
                    }
                });
            }
        });
    }
}
