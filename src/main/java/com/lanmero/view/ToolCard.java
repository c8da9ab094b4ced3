/*
 * Base CardView for tool list items: it inflates a layout chosen by the subclass into itself, then
 * sets elevation, RecyclerView margins and a transparent background. The constructor calls
 * inflateLayout and setMargins before any subclass field initializers run, so overrides of those
 * methods must not rely on subclass fields.
 */
package com.lanmero.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;

/**
 * Base card for tool lists. The context must be a LanmeroBaseActivity, or the cast in the
 * constructor fails.
 */
public abstract class ToolCard extends CardView implements View.OnClickListener {
    /**
     * Tied to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    protected LayoutInflater inflater;
    protected LanmeroBaseActivity activity;
    protected BaseApplication app;

    public ToolCard(Context context, int layout) {
        super(context);
        // activity must be set before inflateLayout and setMargins, both of which read it.
        activity = (LanmeroBaseActivity) context;
        inflater = LayoutInflater.from(activity);
        app = BaseApplication.getBaseApplication();
        inflateLayout(layout);
        setUi(context);
    }

    private void setUi(Context context) {
        setCardElevation(10.0F);
        setMargins(context);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    public void setMargins(Context context) {
        int px = (int) activity.getResources().getDimension(R.dimen.activity_horizontal_margin_half);
        // Existing params are cast to RecyclerView.LayoutParams. Otherwise full-width,
        // wrap-content params are created. In both cases only the left and top get the half
        // margin, and the right and bottom get 0.
        if (getLayoutParams() != null) {
            ((RecyclerView.LayoutParams) getLayoutParams()).setMargins(px, px, 0, 0);
        } else {
            ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(px, px, 0, 0);
            setLayoutParams(params);
        }
    }

    public void inflateLayout(int layout) {
        // Attaching to this card makes the inflated layout a direct child of it.
        LayoutInflater.from(activity).inflate(layout, this, true);
    }

    /**
     * Empty by default, so clicks do nothing unless a subclass overrides this.
     */
    @Override
    public void onClick(View view) {
        // Subclasses handle card clicks
    }
}
