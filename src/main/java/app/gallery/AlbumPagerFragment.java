/*
 * Shows the device's media buckets as a horizontal tab strip over a ViewPager of per-bucket photo
 * pages, inside a GalleryFragment host. Creating the view reads the tool arguments and picks the
 * album type. If storage permission is granted it then loads buckets through AlbumManager;
 * otherwise it asks for permission and shows the empty-state bar. Tab taps and page swipes both
 * write selectedBucket and refresh the tab strip, so the two stay in step. Permission changes
 * arrive through onResume and through an EventBus subscription active between onStart and onStop,
 * and either path reloads albums or toggles the empty state.
 */
package app.gallery;

import org.greenrobot.eventbus.Subscribe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanmero.R;
import com.lanmero.album.AlbumManager;
import com.lanmero.album.AlbumManager.AlbumBucketInfo;
import com.lanmero.album.MediaItem;
import com.lanmero.behaviour.BottomSheetBehavior;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;

import java.util.HashMap;
import java.util.List;

import app.callback.AdapterCallback;
import app.databinding.GalleryFragmentBinding;
import app.tools.EventBusHelper;
import app.tools.FlaggedValue;

import ui.pager.AnimatedAdapter;
import ui.pager.FragmentPagerAdapter;

import org.greenrobot.eventbus.ThreadMode;

public class AlbumPagerFragment extends ActivityFragment implements View.OnClickListener {
    private GalleryFragmentBinding albumBinding;
    /**
     * Page fragments created by the pager, keyed by page position. getItem reuses an entry instead
     * of building a new one, onPageSelected reads it to hand the page's list to the bottom sheet,
     * and onDestroy empties it.
     */
    private HashMap<Integer, AlbumPhotosFragment> fragments = new HashMap<>();
    private FragmentPagerAdapter pagerAdapter;
    private AnimatedAdapter tabAdapter;
    private List<AlbumBucketInfo> buckets;
    private AlbumBucketInfo selectedBucket;
    /**
     * tool picks the action button label in onCreateView and toolType decides darkroom mode; both
     * fall back to EDITOR when the arguments lack them.
     */
    private FilterCreater.TOOLS tool = FilterCreater.TOOLS.EDITOR, toolType = FilterCreater.TOOLS.EDITOR;
    /**
     * Media type passed to AlbumManager for the buckets and for the all-media check. It is 1 by
     * default, 2 in single-select mode and 0 for darkroom, and it is set in onCreateView before
     * the first load.
     */
    private int albumType = 1;
    private boolean singleSelect;
    private BottomSheetBehavior<View> bottomSheet;
    /**
     * Set when the user taps the permission label. A later denied-permission event then opens the
     * app's system settings once and clears it.
     */
    private boolean awaitingSettings = false;
    private boolean actionBarCenter = false;
    /**
     * Permission state from the last check, so onResume acts only when it has changed since.
     */
    private boolean hadPermission = false;

    /**
     * The host is the parent or, when the parent is something else, the grandparent; callers use
     * it for the builder settings and for refreshViews.
     */
    private GalleryFragment getHostFragment() {
        if (getParentFragment() instanceof GalleryFragment)
            return (GalleryFragment) getParentFragment();
        else
            return (GalleryFragment) getParentFragment().getParentFragment();
    }

    private void loadAlbums() {
        AlbumManager mediaManager = AlbumManager.getInstance();
        // The second argument depends on singleSelect (2 when set, 0 otherwise). Buckets are then
        // read for the current albumType, so albumType must already be decided.
        mediaManager.load(hostActivity, singleSelect ? 2 : 0, 0);
        buckets = mediaManager.getBuckets(albumType);

        // Must be set before setupAdapters, whose tab binding compares each bucket's key with it;
        // the first bucket starts selected.
        selectedBucket = buckets.get(0);
        setupAdapters();
        // The first setupAdapters call creates both adapters with at most one item. This pass 100
        // ms later finds them non-null and widens them to the full bucket count, then asks the
        // host to refresh. It is skipped if the activity is no longer ready.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AlbumPagerFragment.this.isActivityReady()) {
                    AlbumPagerFragment.this.setupAdapters();
                    AlbumPagerFragment.this.getHostFragment().refreshViews();
                }
            }
        }, 100);
    }

    /**
     * Creates the tab and pager adapters on the first call and only updates their counts
     * afterwards. Example: with five buckets, the first call shows one tab and one page and the
     * next call sets both to five. If the all-media bucket is empty, the tab count goes to zero
     * instead and the pager is left untouched.
     */
    private void setupAdapters() {
        if (tabAdapter == null) {
            tabAdapter = new AnimatedAdapter();
            tabAdapter.setData(Math.min(1,buckets.size()), new AdapterCallback() {
                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    AnimatedAdapter.ItemHolder holder;
                    holder = new AnimatedAdapter.ItemHolder(LayoutInflater
                            .from(AlbumPagerFragment.this.getActivity())
                            .inflate(R.layout.album_item_layout, null, false));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag is the bucket position written in bindViewHolder. The click
                            // moves the pager and rebinds all tabs so only the new bucket is
                            // highlighted.
                            int position = (int) view.getTag();
                            selectedBucket = buckets.get(position);
                            albumBinding.viewPager.setCurrentItem(position);
                            tabAdapter.notifyDataSetChanged();
                        }
                    });
                    return holder;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder viewHolder) {
                    // Positions past the bucket list are left unbound.
                    if(position>=buckets.size())
                        return;
                    TextView album_title = viewHolder.itemView.findViewById(R.id.album_title);
                    album_title.setText(buckets.get(position).getBucketName());
                    // A tab is marked selected when its bucket key matches selectedBucket's; the
                    // selected title gets the semibold font and the others the regular one.
                    viewHolder.itemView.setSelected(buckets.get(position).getBucketKey() == selectedBucket.getBucketKey());
                    viewHolder.itemView.setTag(position);
                    if (viewHolder.itemView.isSelected())
                        FontUtils.applyFontRecursively(hostActivity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, album_title);
                    else
                        FontUtils.applyFontRecursively(hostActivity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, album_title);
                }

                @Override
                public int getItemViewType(int i) {
                    return 0;
                }
            });
            albumBinding.recyclerView.setAdapter(tabAdapter);
        } else {
            tabAdapter.refreshCount(buckets.size());
        }

        // The all-media bucket for albumType decides between the empty state and the pager. With
        // no media at all, the tab strip is emptied and no pager adapter is created or refreshed.
        AlbumBucketInfo info = AlbumManager.getInstance().createAllBucket();
        List<MediaItem> items = AlbumManager.getInstance().getMediaInBucket(info, albumType);

        if (items.size() == 0) {
            showEmptyState(true);
            tabAdapter.refreshCount(0);
        } else {
            if (pagerAdapter == null) {
                pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager());
                pagerAdapter.setPageSource(Math.min(1,buckets.size()), new FragmentPagerAdapter.PageSource() {
                    @Override
                    public Fragment getItem(int position) {
                        // Each position builds its page fragment once and then reuses it from the
                        // map; a page beyond the bucket list gets only its index and no bucket.
                        if (!fragments.containsKey(position)) {
                            AlbumPhotosFragment f = new AlbumPhotosFragment();
                            f.setPageIndex(position);
                            if(position<buckets.size()) {
                                // setBucket runs before setMediaType, but on a fresh fragment it
                                // only stores the bucket, and the media is read with the type
                                // later in the page's onCreateView.
                                f.setBucket(buckets.get(position));
                                f.setMediaType(albumType);
                            }
                            fragments.put(position, f);
                        }

                        return fragments.get(position);
                    }

                    @Override
                    public CharSequence getTitle(int position) {
                        return buckets.get(position).getBucketName();
                    }
                });

                albumBinding.viewPager.setAdapter(pagerAdapter);
            } else
                pagerAdapter.setCountAndRefresh(buckets.size());
        }
    }

    /**
     * val controls only the bottom bar's visibility. With storage permission the texts switch to
     * the no-photos messages and the sort label is hidden. Without it the sort label becomes a
     * permission request that also marks awaitingSettings.
     */
    private void showEmptyState(boolean val) {
        albumBinding.bottomBar.setVisibility(val ? View.VISIBLE : View.GONE);
        if (hostActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            albumBinding.itemCount.setText(R.string.no_photo_available);
            albumBinding.titleText.setText(R.string.no_recent_photos);
            albumBinding.sortLabel.setVisibility(View.GONE);
        } else {
            albumBinding.sortLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    awaitingSettings = true;
                    hostActivity.requestStoragePermission();
                }
            });
        }
    }

    @Override
    public void onPageLoaded(int page) {
        super.onPageLoaded(page);
        // Only pages 3 and 4 change the bottom bar: 4 centers it horizontally and hides its icon,
        // and 3 centers it fully and shows the icon. Other pages leave it as it is.
        switch (page) {
            case 4:
                albumBinding.bottomBar.setGravity(Gravity.CENTER_HORIZONTAL);
                if (albumBinding.bottomBar.findViewById(R.id.icon) != null)
                    albumBinding.bottomBar.findViewById(R.id.icon).setVisibility(View.GONE);
                break;
            case 3:
                albumBinding.bottomBar.setGravity(Gravity.CENTER);
                if (albumBinding.bottomBar.findViewById(R.id.icon) != null)
                    albumBinding.bottomBar.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only these two ids trigger back navigation; views with any other id are ignored.
        if (id == R.id.actionBarBack || id == R.id.actionBarCancel) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments carry toolType under param2 and tool under param3; a missing or null value for
        // either falls back to EDITOR.
        if (getArguments() != null) {
            toolType = (FilterCreater.TOOLS) getArguments().getSerializable("param2");
            tool = (FilterCreater.TOOLS) getArguments().getSerializable("param3");
            tool = (FilterCreater.TOOLS) getArguments().getSerializable("param3");
            actionBarCenter = getArguments().getBoolean("isActionBarCenter", false);
            if (toolType == null)
                toolType = FilterCreater.TOOLS.EDITOR;
            if (tool == null)
                tool = FilterCreater.TOOLS.EDITOR;
        }

        // The view and binding are built only once per fragment instance. Later calls return the
        // cached root after detaching it from any previous parent, since a view can have only one
        // parent.
        if (rootView == null) {
            albumBinding = GalleryFragmentBinding.inflate(inflater);
            albumBinding.setSelected(actionBarCenter);
            rootView = albumBinding.getRoot();
            albumBinding.backButton.setOnClickListener(this);
            albumBinding.searchButton.setOnClickListener(this);
            // Needs the binding created above and the host fragment's builder.
            updateToolbarVisibility();

            // Only the background, overlay and multi-image tools relabel the button; other tools
            // keep the layout's text.
            switch (tool) {
                case P_REMOVE_BG:
                case P_VIDEO_BG:
                    albumBinding.deleteButton.setText(getString(R.string.select_a_background));
                    break;
                case P_BLEND:
                case P_DOUBLE_EXP:
                    albumBinding.deleteButton.setText(getString(R.string.select_an_overlay));
                    break;
                case COLLAGE:
                case BATCH:
                    albumBinding.deleteButton.setText(getString(R.string.select_images));
                    break;
                default:
                    break;

            }

            // Single select takes precedence over darkroom, and the darkroom branch overrides any
            // label chosen by the tool switch above. Both run before loadAlbums, which reads
            // albumType.
            if (isSingleSelect()) {
                albumType = 2;
            } else if (isDarkroom()) {
                albumType = 0;
                albumBinding.deleteButton.setText(getString(R.string.select_a_media));
            }

            albumBinding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

            // The permission state is recorded before loading so onResume reacts only to a later
            // change.
            hadPermission = hostActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hostActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showEmptyState(false);
                loadAlbums();
            } else {
                hostActivity.requestStoragePermission();
                showEmptyState(true);
            }

            albumBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Keeps selectedBucket, the visible tab and the tab highlight in step with
                    // swipes. When a bottom sheet exists, it is pointed at the new page's grid
                    // list.
                    selectedBucket = buckets.get(i);
                    albumBinding.recyclerView.scrollToPosition(i);
                    tabAdapter.notifyDataSetChanged();
                    if (bottomSheet != null)
                        bottomSheet.setScrollView(fragments.get(i).getRecyclerView());
                }


                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        } else
            if(rootView.getParent()!=null)
                ((ViewGroup)rootView.getParent()).removeView(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the cached page fragments so the map no longer holds them after the fragment is
        // destroyed.
        fragments.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when permission was granted while the fragment was away, for example in
        // system settings; a revoke only shows the empty state. The result is stored for the next
        // comparison.
        boolean permitted = hostActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permitted != hadPermission) {
            if(permitted) {
                showEmptyState(false);
                loadAlbums();
            }
            else
                showEmptyState(true);
        }
        hadPermission = permitted;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so storagePermissionChanged runs on the main thread
        // only while the fragment is started.
        EventBusHelper.getInstance().registerSafely(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusHelper.getInstance().unregisterSafely(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void storagePermissionChanged(FlaggedValue flaggedValue) {
        // Refreshes hadPermission first so the next onResume does not repeat the reload. An
        // enabled value reloads albums. A disabled one opens the app details settings screen, with
        // request code 104, only when the user had tapped the permission label. The empty state
        // then follows the permission actually held, whatever the event said.
        hadPermission = hostActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (flaggedValue.getEnabled()) {
            loadAlbums();
        } else if (awaitingSettings){
            awaitingSettings = false;
                Intent intent = new Intent() ;
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY) ;
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS) ;
                intent.setData(Uri.fromParts("package" , hostActivity.getPackageName() , null)) ;
                launchForResult(intent, 104);
        }
        showEmptyState(!hostActivity.hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    private boolean isDarkroom() {
        return toolType == FilterCreater.TOOLS.DARKROOM;
    }

    private boolean isSingleSelect() {
        return singleSelect;
    }

    @Override
    public String getScreenName() {
        return hostActivity.getString(R.string.ga_gallery_album_screen);
    }

    /**
     * Must be called before onCreateView for albumType and the load mode to use it.
     */
    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void updateToolbarVisibility() {
        // Hides the toolbar root when the host's builder asks to hide the action bar. It
        // dereferences albumBinding, so it works only after onCreateView has built the view.
        albumBinding.rootLayout.setVisibility(getHostFragment().getBuilder().isHideActionBar() ? View.GONE : View.VISIBLE);
    }

}
