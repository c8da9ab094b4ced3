/*
 * Shows one set of fill patterns as a four-column grid and returns the chosen pattern image to the
 * enclosing GalleryFragment. The set is handed in by bindStickers before the view exists, and the
 * adapter reads the item count only when the view is first built. Tapping a free pattern loads its
 * image through the host activity and passes the pattern-cache file path on. Tapping a pro pattern
 * without a purchase opens the purchase screen instead.
 */
package app.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.UrlTypes;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.constants.Constants;
import com.lanmero.models.Stickers;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.view.stickers.RoundedCornerSquareImageView;
import com.lanmero.view.stickers.Sticker;

import java.io.File;
import java.util.ArrayList;

import ui.pager.AnimatedAdapter;
import app.databinding.GalleryAlbumItemBinding;
import app.glide.GlideApp;

import app.callback.ActionCallback3;
import app.callback.AdapterCallback;
import app.callback.BitmapLoadCallback;

import app.core.FileStorage;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class PatternFillFragment extends StickerPageFragment implements AdapterCallback, ActionCallback3 {

    private Stickers stickerSet;
    private AnimatedAdapter adapter;
    private GalleryAlbumItemBinding binding;
    /**
     * Starts empty, so a view built before bindStickers shows no cells.
     */
    private ArrayList<Sticker> stickers = new ArrayList<>();

    /**
     * Same lookup as in the color grid: parent or grandparent, cast to GalleryFragment.
     */
    private GalleryFragment getHostFragment() {
        if (getParentFragment() instanceof GalleryFragment) {
            return (GalleryFragment) getParentFragment();
        } else {
            return (GalleryFragment) getParentFragment().getParentFragment();
        }
    }

    private void onStickerClicked(final Sticker sticker) {
        if (!isLocked(sticker)) {
            final String tag = sticker.getImgUrl();
            // Only a URL ending in .jpg, .jpeg or .png, checked case-sensitively, triggers a load;
            // for any other or empty URL the tap does nothing.
            if (!TextUtils.isEmpty(tag) && (tag.endsWith(".jpg") || tag.endsWith(".jpeg") || tag.endsWith(".png"))) {
                hostActivity.loadFeedImage(tag, UrlTypes.TYPE.pattern, new BitmapLoadCallback() {

                    @Override
                    public void onRequestError(VolleyError error) {
                        // Callbacks check isActivityReady because the load may finish after the
                        // fragment has gone.
                        if (isActivityReady()) {
                            hostActivity.hideProgress();
                            hostActivity.showNetworkError();
                        }
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        if (isActivityReady()) {
                            // The bitmap itself is not passed on; the result is the pattern-cache
                            // file named by the same URL.
                            File store = FileStorage.getInstance().getTypedFile(UrlTypes.TYPE.pattern, tag);
                            returnImagePath(store.getAbsolutePath());
                        }
                    }
                });
            }
        } else {
            showPurchase(Constants.PurchaseIntentType.CHECK_STICKER_PURCHASE);
        }
    }

    /**
     * With a result listener, the path goes out in an Intent and the sheet collapses. Otherwise
     * the host's handleSelectedFile receives the path with a null type, unlike the "color" type
     * the color grid passes.
     */
    private void returnImagePath(String path) {
        if (getHostFragment().getResultListener() != null) {
            Intent intent = new Intent();
            intent.putExtra("param", path);
            intent.putExtra("param1", "image/jpeg");
            intent.putExtra("param1", true);
            getHostFragment().collapseSheetDelayed();
            hostActivity.hideProgress();
            getHostFragment().getResultListener().onResultReceived(Activity.RESULT_OK, Activity.RESULT_OK, intent);
        } else {
            getHostFragment().handleSelectedFile(path, null, 0);
        }

    }

    @Override
    public void bindStickers(Stickers stickers) {
        this.stickerSet = stickers;
        this.stickers = stickers.getStickerList();
    }

    @Override
    public RecyclerView getScrollTarget() {
        if (binding != null) {
            return binding.photosList;
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; a reused root is detached from its old parent before
        // being returned.
        if (rootView == null) {
            binding = GalleryAlbumItemBinding.inflate(inflater);
            rootView = binding.getRoot();
            binding.photosList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            adapter = new AnimatedAdapter();
            adapter.setData(stickers.size(), this);
            binding.photosList.setAdapter(adapter);
            rootView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_menu_back_padding_half));
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        Log.e("Test ", "Pos: " + position + "RecyclerView :" + binding.photosList);
        return rootView;
    }

    @Override
    public void bindViewHolder(int i, RecyclerView.ViewHolder holder) {

        PatternViewHolder h1 = (PatternViewHolder) holder;
        // The pro badge follows isLocked, so it changes after a purchase only when the cell is
        // rebound.
        h1.proBadge.setVisibility(isLocked(stickers.get(i)) ? View.VISIBLE : View.GONE);

        // Glide crops to the square and rounds the corners by half the horizontal margin,
        // cross-fading from the placeholder. The Sticker is stored as the tag for the click
        // listener.
        GlideApp.withFragment(hostActivity).load(stickers.get(i).getImgUrl())
                .centerCrop().apply(new RequestOptions()
                .transform(new MultiTransformation<>(
                        new CenterCrop(),
                        new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))
                )))
                .transition(DrawableTransitionOptions.withCrossFade()).placeholder(R.drawable.background_fill_item).into(h1.image);
        h1.itemView.setTag(stickers.get(i));
    }

    private boolean isLocked(Sticker sticker) {
        // A sticker is locked only when it is marked pro and the purchase manager does not allow
        // pro content.
        return sticker.isPro() && !PurchaseManager.getInstance().isAllowed();
    }

    private void showPurchase(Constants.PurchaseIntentType type) {
        hostActivity.openPurchaseByType(type);
    }

    private class PatternViewHolder extends RecyclerView.ViewHolder {
        RoundedCornerSquareImageView image;
        AppCompatImageView proBadge;

        public PatternViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.square_image);
            proBadge = itemView.findViewById(R.id.proIcon);
            image.setBackgroundResource(R.drawable.flag_transparent);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the Sticker set as the tag in bindViewHolder.
                    Sticker sticker = (Sticker) v.getTag();
                    onStickerClicked(sticker);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int vType) {
        return new PatternViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.fill_color_item_layout_pattern, null, false));
    }

    @Override
    public int getItemViewType(int index) {
        return 0;
    }

    @Override
    public void recreateActivity() {

    }
}
