/*
 * Shows the saved template projects in a two-column grid whose first cell is a "create new" tile,
 * followed by one card per project at list index + 1. Projects are loaded from the repository in
 * onResume once storage is ready; the first call builds the adapter, and later calls reload the
 * list and update the count. Tapping a card opens it in TemplateActivity, unless it is a locked
 * pro project, in which case an upgrade dialog is shown. A card's options button records
 * selectedProject and opens a bottom sheet; its rename and delete actions work on that project,
 * and delete goes through DeleteConfirmListener to deleteSelectedProject.
 */
package app.filter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.fragments.SubscriptionListFragment;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.template.project.ProjectRepository;
import com.lanmero.template.project.ProjectSummary;
import com.lanmero.template.project.TemplateProject;
import com.lanmero.template.view.AspectCardView;
import com.lanmero.template.view.TemplateActivity;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.view.DynamicHeightImageView;
import com.lanmero.view.OptionsBottomSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.batch.NameInputDialog;
import app.callback.AdapterCallback;
import app.core.FileStorage;
import app.glide.GlideApp;
import app.history.EntityStore;
import app.history.TemplatizerHelper;
import app.math.TemplateEditor;
import app.screens.HomeFragment2;
import app.tools.EventBusHelper;
import app.tools.FrameRef;
import app.tools.ThumbnailKey;
import ui.pager.AnimatedAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ProjectListFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView photosList;

    /**
     * Adapter position p > 0 maps to projects.get(p - 1); the list is replaced with a fresh one
     * from the store on each resume, and a null result becomes an empty list.
     */
    private List<ProjectSummary.Summary> projects;
    private AnimatedAdapter photosAdapter;
    private TemplateProject templateProject;
    private OptionsBottomSheet moreOptionsMenu;
    private Handler handler;
    private EntityStore projectStore;

    // Track which project is selected for actions
    private ProjectSummary.Summary selectedProject;

    /**
     * Starts as TEMPLATE and is not reassigned in this class, so the TEMPLATE branches of the
     * switches below are the ones taken.
     */
    private FilterCreater.OptionType optionType = FilterCreater.OptionType.TEMPLATE;


    /**
     * Loads the project list, treating null as empty, and installs an adapter sized to the
     * projects plus the leading create-new cell; position 0 has view type 0 (that cell) and every
     * other position is a draft card.
     */
    private void setupAdapter() {
        projects = projectStore.list();

        if (projects == null) {
            projects = new ArrayList<>();
        }

        photosAdapter = new AnimatedAdapter();

        photosAdapter.setData(projects.size() + 1, new AdapterCallback() {

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
                if (viewType == 0)
                    return new CreateNewHolder(LayoutInflater.from(getActivity())
                            .inflate(R.layout.layout_create_new, null, false));
                else
                    return new DraftItemHolder(LayoutInflater.from(getActivity())
                            .inflate(R.layout.image_item_layout_draft, null, false));

            }

            @Override
            public void bindViewHolder(int adapterPosition, RecyclerView.ViewHolder holder) {
                if (adapterPosition == 0) {
                    ProjectSummary.Summary item = projects.get(adapterPosition);
                    CreateNewHolder holderItem = ((CreateNewHolder) holder);
                    holderItem.cardContainer.setmAspectRatio(1);
                    holderItem.image.setAspectRatio(1);

                } else {
                    ProjectSummary.Summary item = projects.get(adapterPosition - 1);

                    // A pro project is unlocked when purchases allow it or it came from the
                    // templatizer; otherwise its card shows the pro badge and a dimming overlay.
                    // Every branch sets both views, because recycled holders keep the previous
                    // card's visibility.
                    if (item.getPro() == 1) {
                        if (PurchaseManager.getInstance().isAllowed() || item.isTemplatizer()) {
                            DraftItemHolder draftHolder = ((DraftItemHolder) holder);
                            draftHolder.proBadge.setVisibility(View.GONE);
                            draftHolder.alphaOverlay.setVisibility(View.GONE);
                        } else {
                            DraftItemHolder draftHolder = ((DraftItemHolder) holder);
                            draftHolder.proBadge.setVisibility(item.getPro() == 1 ? View.VISIBLE : View.GONE);
                            draftHolder.alphaOverlay.setVisibility(item.getPro() == 1 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        DraftItemHolder draftHolder = ((DraftItemHolder) holder);
                        draftHolder.proBadge.setVisibility(View.GONE);
                        draftHolder.alphaOverlay.setVisibility(View.GONE);
                    }

                    DraftItemHolder holder4Item = ((DraftItemHolder) holder);
                    holder4Item.cardContainer.setmAspectRatio(1);
                    holder4Item.image.setAspectRatio(1);

                    // The card and its options button both carry the summary as a tag, and the
                    // click handlers read it back from there.
                    holder4Item.itemView.setTag(item);

                    holder4Item.projectNameText.setText(item.getDisplayName());
                    holder4Item.lastEditedText.setText(getString(R.string.updated_on) + item.getFormattedDate());
                    holder4Item.moreOptionsButton.setTag(item);
                    // Clearing the image first keeps a recycled card from showing the previous
                    // project's picture until Glide delivers the new one.
                    holder4Item.image.setImageURI(null);

                    String picture = item.getThumbUrl();
                    FontUtils.applyFont(lanmeroActivity, FontUtils.Fonts.CUSTOM_FONT_BOLD, holder4Item.projectNameText);

                    // A local thumbnail file, when present, is preferred over the summary's
                    // thumbnail URL.
                    File thumnail = new File(projectStore.resolve("thumbnail", item.getProjectId()));

                    if (thumnail.exists())
                        picture = Uri.fromFile(thumnail).getPath();

                    // The signature is keyed on the last modification time, so an edited project
                    // gets a new cache key and its fresh thumbnail is loaded instead of the cached
                    // one.
                    GlideApp.with(lanmeroActivity).load(picture)
                            .apply(new RequestOptions()
                                    .transform(new RoundedCorners(getResources()
                                            .getDimensionPixelSize(R.dimen.corner_radius_8dp))))
                            .placeholder(R.color.content_background)
                            .signature(new ThumbnailKey(item.getLastModificationTime()))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder4Item.image);

                }

            }

            @Override
            public int getItemViewType(int position) {
                if (position == 0)
                    return 0;
                return 1;
            }
        });

        updateEmptyState();
        photosList.setAdapter(photosAdapter);
    }

    /**
     * Called by DeleteConfirmListener. The list index is read before the summary is removed,
     * because removal shifts later entries; the adapter position is that index + 1 because of the
     * create-new cell. The store deletes the project even if the summary is not found in the list,
     * but the adapter is then left untouched.
     */
    final void deleteSelectedProject() {
        int item = projects.indexOf(selectedProject);
        projectStore.delete(selectedProject.getProjectId());

        projects.remove(selectedProject);
        if (item != -1) {
            // The count is set first; with more than two cells left, an animated removeItemAt is
            // used, otherwise the whole adapter is redrawn. E.g. deleting index 1 of 3 projects
            // sets the count to 3 and removes position 2; deleting the only project sets it to 0.
            photosAdapter.setCount(getAdapterItemCount());
            if (photosAdapter.getCount() > 2) {
                photosAdapter.removeItemAt(item + 1);
            } else {
                photosAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
            refreshAdapter();
        }
    }

    private void handleMenuAction(View view) {
        switch (view.getId()) {
            // The delete branch returns without dismissing the options sheet, while the menuRename
            // branch dismisses it after opening its dialog.
            case R.id.menuDelete:
                NameInputDialog deleteConfirmation = new NameInputDialog();
                deleteConfirmation.setKind(getString(R.string.delete_project));
                deleteConfirmation.setDefaultText(getString(R.string.project_will_deleted_permanently));
                deleteConfirmation.setMessage(getString(R.string.delete));
                deleteConfirmation.setEditable(false);

                deleteConfirmation.setConfirmListener(new DeleteConfirmListener(this));
                deleteConfirmation.show(getChildFragmentManager(), NameInputDialog.class.getName());
                return;

            case R.id.menuRename:
                showRenameDialog(selectedProject);

                if (moreOptionsMenu.isShowing())
                    moreOptionsMenu.dismiss();

                break;

            case R.id.rename:
                showRenameDialog(selectedProject);
                break;

            case R.id.syncOnCloudLayout:
                new NameInputDialog();

                break;
        }
    }


    /**
     * Unlocked projects (non-pro, purchase allowed, or templatizer) are loaded into
     * TemplateEditor, and TemplatizerHelper.cutoutCounted is set from the summary before
     * TemplateActivity starts. A locked pro project opens an upgrade dialog whose confirm button
     * shows the subscription list and whose cancel button does nothing.
     */
    private void openProject(ProjectSummary.Summary item) {

        if (item.getPro() == 1) {
            if (PurchaseManager.getInstance().isAllowed() || item.isTemplatizer()) {
                TemplateEditor.createForSummary(item);
                Intent intent = new Intent(lanmeroActivity, TemplateActivity.class);
                TemplatizerHelper.cutoutCounted = item.isTemplatizerRemainingQuotaUpdated();
                intent.putExtra("is_from_templatizer_cutout", item.isTemplatizer());
                lanmeroActivity.startActivity(intent);
            } else {
                NameInputDialog proDialog = new NameInputDialog();
                proDialog.setKind(getString(R.string.plus_template));
                proDialog.setDefaultText(getString(R.string.pro_template_upgrade_mg));
                proDialog.setMessage(getString(R.string.upgrade));
                proDialog.setSubtitle(getString(R.string.string_got_it));
                proDialog.setEditable(false);

                proDialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The host activity must be a LanmeroActivity for this cast.
                        SubscriptionListFragment fragment = new SubscriptionListFragment();
                        ((LanmeroActivity) lanmeroActivity).showFragment(fragment);
                    }
                });
                proDialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });

                proDialog.show(getChildFragmentManager(), NameInputDialog.class.getName());
            }
        } else {
            TemplateEditor.createForSummary(item);
            Intent intent = new Intent(lanmeroActivity, TemplateActivity.class);
            TemplatizerHelper.cutoutCounted = item.isTemplatizerRemainingQuotaUpdated();
            intent.putExtra("is_from_templatizer_cutout", item.isTemplatizer());
            lanmeroActivity.startActivity(intent);
        }

    }

    /**
     * Shows the no-projects container and hides the grid exactly when the list is empty.
     */
    public void updateEmptyState() {
        rootView.findViewById(R.id.no_projectContainer).setVisibility(projects.size() > 0 ? View.GONE : View.VISIBLE);
        photosList.setVisibility(projects.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The name is saved only when it is not blank after trimming, but the untrimmed text is what
     * gets stored and shown. The summary is updated in place and the whole adapter is redrawn.
     * Input is limited to 25 characters.
     */
    public void showRenameDialog(ProjectSummary.Summary item) {
        final NameInputDialog dialog = new NameInputDialog();
        dialog.setKind(getString(R.string.rename_project));
        dialog.setHint(item.getDisplayName());
        dialog.setMessage(getString(R.string.save));
        dialog.setEditable(true);

        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String text = dialog.getInputText();
                if (!TextUtils.isEmpty(text.trim())) {
                    lanmeroActivity.showProcessingDialog(false);
                    projectStore.save(item, text);

                    item.setDisplayName(text);
                    photosAdapter.notifyDataSetChanged();
                    lanmeroActivity.hideProgress();
                }
            }
        });

        dialog.setMaxLength(25);
        dialog.placeCursorAtEndLater();
        dialog.show(getChildFragmentManager(), NameInputDialog.class.getName());
    }

    @Override
    public void onClick(View v) {
        // Only the options button is routed here. An open sheet is dismissed before a new one is
        // built, and the tapped card's summary, read from the tag set in bindViewHolder, becomes
        // the target of the menu actions.
        if (v.getId() == R.id.moreOptions) {
            if (moreOptionsMenu != null && moreOptionsMenu.isShowing())
                moreOptionsMenu.dismiss();

            selectedProject = (ProjectSummary.Summary) v.getTag();

            templateProject = TemplateProject.openSummary(selectedProject);

            if (!TextUtils.isEmpty(selectedProject.getDisplayName()))
                selectedProject.getDisplayName();
            moreOptionsMenu = new OptionsBottomSheet(lanmeroActivity, this::handleMenuAction);
            moreOptionsMenu.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated view is kept across view recreations; when reused, it is first detached
        // from its old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.project_fragment, null);
            projectStore = ProjectRepository.getInstance();

            photosList = (RecyclerView) rootView.findViewById(R.id.photosList);
            photosList.setLayoutManager(new GridLayoutManager(lanmeroActivity, 2));

            // The empty-state button switches to the templates page, leaves this screen and posts
            // a FrameRef event for the template drawer entry.
            rootView.findViewById(R.id.btn_enable_lib_access).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (optionType) {
                        case TEMPLATE:
                            lanmeroActivity.openTemplatesPage();
                            lanmeroActivity.onBackPressed();
                            EventBusHelper.getInstance().postEvent(new FrameRef(R.id.drawer_template));
                            break;
                    }
                }
            });

            switch (optionType) {
                case TEMPLATE:
                    projectStore = ProjectRepository.getInstance();
                    break;
            }

            handler = new Handler();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides the parent's pro banner when this fragment is hosted by HomeFragment2.
        if (getParentFragment() instanceof HomeFragment2) {
            ((HomeFragment2) getParentFragment()).setProBannerVisible(false);
        }

        FileStorage.getInstance();

        // Without ready storage, no list is loaded; a progress dialog titled with the
        // storage-access message is shown instead.
        if (FileStorage.isReady()) {
            if (photosAdapter == null) {
                setupAdapter();
            } else {
                projects = projectStore.list();
                if (projects == null) {
                    projects = new ArrayList<>();
                }
                updateEmptyState();
                photosAdapter.updateCount(getAdapterItemCount());
            }

        } else {
            lanmeroActivity.showProgressWithTitle(false, getString(R.string.photo_editor_storage_access));
        }

        refreshAdapter();
    }

    // Item count including the "create new" cell, or 0 when there are no projects
    private int getAdapterItemCount() {

        // E.g. 3 projects give 4 cells. Unlike setupAdapter, which always counts the create-new
        // cell, this returns 0 for an empty list.
        if (projects != null && projects.size() > 0) {
            int count = projects.size() + 1;
            return count;
        } else {
            return 0;
        }
    }

    private void refreshAdapter() {
        if (photosAdapter != null) {
            photosAdapter.getCount();
        }
    }

    @Override
    protected boolean shouldTrackPurchase() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Card for one saved project; its click opens the summary stored in the tag, and the
     * instanceof check skips a card that has not been bound yet.
     */
    private class DraftItemHolder extends RecyclerView.ViewHolder {

        private DynamicHeightImageView image;
        private AspectCardView cardContainer;
        private AppCompatTextView lastEditedText;
        private LinearLayout lastEditedContainer;
        private AppCompatImageView moreOptionsButton;
        private AppCompatTextView projectNameText;
        private View alphaOverlay;
        private ImageView proBadge;
        private View background;
        private ImageView createIcon;

        public DraftItemHolder(View itemView) {
            super(itemView);

            image = (DynamicHeightImageView) itemView.findViewById(R.id.image);
            cardContainer = (AspectCardView) itemView.findViewById(R.id.cardContainer);
            lastEditedContainer = (LinearLayout) itemView.findViewById(R.id.lastEditedContainer);
            moreOptionsButton = (AppCompatImageView) itemView.findViewById(R.id.moreOptions);

            lastEditedText = (AppCompatTextView) itemView.findViewById(R.id.lastEdited);
            projectNameText = (AppCompatTextView) itemView.findViewById(R.id.projectName);

            lastEditedContainer.setVisibility(View.VISIBLE);
            projectNameText.setVisibility(View.VISIBLE);
            proBadge = (ImageView) itemView.findViewById(R.id.textPro);
            alphaOverlay = itemView.findViewById(R.id.alphaView);

            background = itemView.findViewById(R.id.viewBg);
            createIcon = (ImageView) itemView.findViewById(R.id.imgCreate);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof ProjectSummary.Summary) {
                        ProjectSummary.Summary item = (ProjectSummary.Summary) v.getTag();
                        switch (optionType) {
                            case TEMPLATE:
                                openProject(item);
                                break;
                        }
                    }
                }
            });

            // The options button is handled by the fragment's onClick, which reads the summary
            // from this button's tag.
            moreOptionsButton.setOnClickListener(ProjectListFragment.this);
        }
    }

    /**
     * Leading create-new tile at position 0; tapping it opens the templates page.
     */
    private class CreateNewHolder extends RecyclerView.ViewHolder {

        private AspectCardView cardContainer;
        private DynamicHeightImageView image;

        public CreateNewHolder(View itemView) {
            super(itemView);
            cardContainer = (AspectCardView) itemView.findViewById(R.id.cardContainer);
            image = (DynamicHeightImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lanmeroActivity.openTemplatesPage();
                }
            });
        }
    }
}
