package com.lanmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanmero.template.draw.SvgImageItem;
import com.lanmero.template.models.Template;
import com.lanmero.template.models.TemplateDataList;

import java.util.ArrayList;
import java.util.List;

import app.callback.BooleanCallback;
import app.convert.TemplateFeed;
import app.databinding.SvgMaskOptionItemBinding;
import app.databinding.SvgMaskStylesBinding;

/**
 * Strip of SVG mask styles for an image box: loadTemplates fetches the image-mask templates
 * (store product 101, as the template store uses for TEMPLATE_IMAGE_MASK_SVG), and createView
 * shows them as SVG previews; tapping one reports it to the listener.
 */
public class TemplatePickerView {

    private static final int IMAGE_MASK_PRODUCT_ID = 101;

    public interface OnTemplatePickedListener {
        void onTemplatePicked(Template model);
    }

    private final Context context;
    private final List<Template> templates = new ArrayList<>();
    private SvgMaskStylesBinding binding;

    public TemplatePickerView(Context context) {
        this.context = context;
    }

    /**
     * Reports true once the list holds templates, false when the request fails or returns none.
     * A list loaded earlier is reused without a new request.
     */
    public void loadTemplates(final BooleanCallback callback) {
        if (!templates.isEmpty()) {
            callback.onBoolean(true);
            return;
        }
        TemplateFeed.fetchTemplatesByProduct(IMAGE_MASK_PRODUCT_ID, 0, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                if (response instanceof TemplateDataList && ((TemplateDataList) response).getTemplates() != null) {
                    templates.clear();
                    templates.addAll(((TemplateDataList) response).getTemplates());
                }
                callback.onBoolean(!templates.isEmpty());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onBoolean(false);
            }
        }, false, 0);
    }

    /**
     * The strip for the given image box. The same view is returned on every call, so callers
     * detach it from an old parent first.
     */
    public View createView(SvgImageItem item, final OnTemplatePickedListener listener) {
        if (binding == null) {
            binding = SvgMaskStylesBinding.inflate(LayoutInflater.from(context));
            binding.optionsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        binding.optionsList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                SvgMaskOptionItemBinding itemBinding = SvgMaskOptionItemBinding.inflate(LayoutInflater.from(context), parent, false);
                itemBinding.noneImage.setVisibility(View.GONE);
                return new PlainViewHolder(itemBinding.getRoot());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Template template = templates.get(position);
                SvgMaskOptionItemBinding itemBinding = SvgMaskOptionItemBinding.bind(holder.itemView);
                itemBinding.filterImage.setImageURI(template.getThumbUrl());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onTemplatePicked(template);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return templates.size();
            }
        });
        return binding.getRoot();
    }
}
