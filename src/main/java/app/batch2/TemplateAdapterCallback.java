/*
 * Drives the thumbnail row of TemplateOverlayFragment. It reads templates from the fragment's
 * selectedCategory, highlights the one matching selectedTemplateId, and tags each item view with
 * its product image id. Each holder gets a ThumbClickListener that reads that tag back.
 */
package app.batch2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.template.models.Template;

import app.callback.AdapterCallback;
import ui.pager.AnimatedAdapter;

class TemplateAdapterCallback implements AdapterCallback {
    final TemplateOverlayFragment fragment;

    TemplateAdapterCallback(TemplateOverlayFragment templateOverlayFragment) {
        fragment = templateOverlayFragment;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = new AnimatedAdapter.ItemHolder(LayoutInflater.from(fragment.activity).inflate(R.layout.view_overlay_thumb, null, false));
        holder.itemView.setOnClickListener(new ThumbClickListener(TemplateAdapterCallback.this));
        return holder;
    }

    @Override
    public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        // position indexes selectedCategory's template list, so the item count must match that
        // list's size.
        Template template = fragment.selectedCategory.getTemplates().get(position);
        ImageView view = holder.itemView.findViewById(R.id.img_overlay_thumb);
        String thumbUrl = template.getThumbUrl();
        fragment.loadThumbnail(thumbUrl, view, fragment.activity.getResources().getDimensionPixelSize(R.dimen.dimen_8dp));
        // When selectedTemplateId is null, bgView keeps whatever visibility it already had.
        if (fragment.selectedTemplateId != null) {
            holder.itemView.findViewById(R.id.bgView).setVisibility(fragment.selectedTemplateId.equals(String.valueOf(template.getProductImageId())) ? View.VISIBLE : View.GONE);
        }
        final View frameLayout = holder.itemView.findViewById(R.id.frameBorder);

        // The border shows on template 72423 only while a different, non-null id is selected. For
        // example, with "72422" selected the border is visible; with "72423" or null it is hidden.
        if (template.getProductImageId() == 72423 && fragment.selectedTemplateId != null && !fragment.selectedTemplateId.equalsIgnoreCase(String.valueOf(72423))) {
            frameLayout.setVisibility(View.VISIBLE);
        } else {
            frameLayout.setVisibility(View.GONE);
        }

        // ThumbClickListener reads this id string back as the selected template tag.
        holder.itemView.setTag(String.valueOf(template.getProductImageId()));
    }
}
