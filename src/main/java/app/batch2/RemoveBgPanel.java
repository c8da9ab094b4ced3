/*
 * Shows the remove-background tool as a list of background choices with one header cell, on top of
 * AdjustmentBasePanel's album and overlay handling. The constructor takes a gallery image path
 * from the editor's RemoveBG base. createView reuses or inflates the binding and detaches its root
 * from any earlier parent. onDestroy reapplies the editor's base overlay while a binding exists,
 * and onDetach drops the binding and header cell.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.LayoutPortraitRemoveBgBinding;
import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.portrait.models.RemoveBG;
import editor.ImageEditor;
import ui.pager.AnimatedAdapter;

public class RemoveBgPanel extends AdjustmentBasePanel {

    public RemoveBgPanel() {
        // Casts the base to RemoveBG; a null base leaves imagePath unset.
        Overlay overlay = ((RemoveBG) ImageEditor.getInstance().getEditor().getBase());
        if (overlay != null) {
            if (overlay.isGallery()) {
                imagePath = overlay.getOverlayImageUri();
            }
        }
    }

    private RecyclerView.ViewHolder cellHolder;

    @Override
    public void onDestroy() {
        // Does nothing once onDetach has cleared the binding; otherwise reapplies the editor's
        // current base as the overlay.
        if (viewBinding != null) {
            super.onDestroy();
            this.overlay = (Overlay) ImageEditor.getInstance().getBase();
            applyOverlay(overlay, true);
        }
    }

    @Override
    protected void bindAlbumItem(int position) {
        super.bindAlbumItem(position);
        // Position 0 is the header cell built in createItemViewHolder; its background and tick
        // show only while useBlankOverlay is set.
        switch (position) {
            case 0:
                cellHolder.itemView.findViewById(R.id.viewBg_cell).setVisibility(useBlankOverlay ? View.VISIBLE : View.GONE);
                cellHolder.itemView.findViewById(R.id.img_tick_cell).setVisibility(useBlankOverlay ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(int i) {
        // Each call replaces cellHolder, so bindAlbumItem works on the most recently created cell.
        cellHolder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(activity).inflate(R.layout.view_remove_bg_transparent_cell, null, false));
        cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header cell clears the overlay selection for the selected album,
                // then applies the current bitmap with no overlay.
                updateSelection(null, selectedAlbum, TAG_FRAME, false, true);
                loadCurrentBitmap();
                ImageEditor.getInstance().applyBitmapEditDefault(cachedBitmap, null, selectedAlbum, selectedOverlayTag, false, true);
            }
        });
        return cellHolder;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        viewBinding = null;
        cellHolder = null;
    }

    @Override
    public View createView(LanmeroBaseActivity lanmeroBaseActivity, int i) {
        this.activity = lanmeroBaseActivity;
        if (viewBinding == null) {
            viewBinding = LayoutPortraitRemoveBgBinding.inflate(LayoutInflater.from(activity));
        }
        this.overlay = (Overlay) ImageEditor.getInstance().getBase();
        showLoading(false);
        // A reused binding may still sit in an earlier parent; Android throws when a view that has
        // a parent is added again, so it is removed first.
        if (viewBinding.getRoot().getParent() != null)
            ((ViewGroup) viewBinding.getRoot().getParent()).removeView(viewBinding.getRoot());
        return viewBinding.getRoot();
    }

    private LayoutPortraitRemoveBgBinding viewBinding;

    @Override
    protected int getHeaderCount() {
        // Matches the single header cell at position 0.
        return 1;
    }

    @Override
    protected int getContainerId() {
        return 21;
    }

    @Override
    protected RecyclerView getOverlayList() {
        return viewBinding.backgroundItems;
    }

    @Override
    protected RecyclerView getTitleList() {
        return viewBinding.backgroundTitles;
    }

    @Override
    protected ProgressBar getProgressBar() {
        return viewBinding.progressBar;
    }

    @Override
    protected void onLoadComplete() {
        super.onLoadComplete();
    }
}
