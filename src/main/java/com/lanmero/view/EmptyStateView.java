/*
 * Builds the placeholder screens shown in place of content: no photos, no network, storage
 * permission, generic error, empty collection and no downloads, plus the overridden
 * getPopulatedView. Each getter inflates a fresh view without a parent. Where a screen wires a
 * button, the click goes to the single RetryListener given to the constructor. The same onRetry
 * fires from every screen, so the listener cannot tell which screen was tapped unless it tracks
 * which one it showed.
 */
package com.lanmero.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanmero.R;

public class EmptyStateView extends BaseToolView {

    private RetryListener retryListener;

    public EmptyStateView(Context context, RetryListener listener) {
        // No fragment is passed to the base; only its inflater and hostActivity are used here.
        super(context, null);

        this.retryListener = listener;
    }

    public View getNoPhotosErrorView() {
        // Reuses the library-access layout with replaced texts and its button hidden, so this
        // screen offers no action.
        View view = inflater.inflate(R.layout.layout_enable_library_acces, null);
        final TextView btn_enable_lib_access = (TextView) view.findViewById(R.id.btn_enable_lib_access);
        final TextView enable_lib_access = (TextView) view.findViewById(R.id.enable_lib_access);
        final TextView require_storage_access = (TextView) view.findViewById(R.id.require_storage_access);

        enable_lib_access.setText(R.string.no_photo_available);
        require_storage_access.setText(R.string.no_recent_photos);

        btn_enable_lib_access.setVisibility(View.GONE);

        return view;
    }

    public View getNetworkErrorView() {
        View view = inflater.inflate(R.layout.layout_no_internet_screen, null);
        view.findViewById(R.id.btn_enable_lib_access).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener may be null; a tap then does nothing.
                if(retryListener != null) {
                    retryListener.onRetry();
                }

            }
        });

        return view;
    }

    public View getStoragePermissionView() {
        View view = inflater.inflate(R.layout.layout_enable_library_acces, null);

        final TextView btn_enable_lib_access = (TextView) view.findViewById(R.id.btn_enable_lib_access);
        btn_enable_lib_access.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });

        return view;
    }

    @Override
    public View getPopulatedView() {
        // Plain inflated layout with no text changes or click handling.
        return inflater.inflate(R.layout.layout_no_connection, null);
    }

    public View getGenericErrorView() {
        View view = inflater.inflate(R.layout.layout_error_screen, null);

        // The title text uses the storage-access text id and the retry button the library-access
        // button id, so the error layout must reuse those ids.
        TextView tvTitle = (TextView) view.findViewById(R.id.require_storage_access);
        TextView btn_retry = (TextView) view.findViewById(R.id.btn_enable_lib_access);

        tvTitle.setText(hostActivity.getResources().getString(R.string.no_content));
        btn_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }

            }
        });

        return view;
    }

    public View getCollectionView() {
        View view = inflater.inflate(R.layout.layout_collection, null);

        // Only the two texts are set; no click handling is attached.
        TextView tvTitle = (TextView) view.findViewById(R.id.enable_lib_access);
        TextView tvContent = (TextView) view.findViewById(R.id.require_storage_access);

        tvTitle.setText(R.string.your_collection_is_lonely);
        tvContent.setText(R.string.add_font_show_creativity);

        return view;
    }

    public View getNoDownloadView() {
        // Same layout as the storage-permission screen, but the button is relabelled to go to the
        // store while still calling onRetry.
        View view = inflater.inflate(R.layout.layout_enable_library_acces, null);
        final TextView btn_enable_lib_access = (TextView) view.findViewById(R.id.btn_enable_lib_access);
        final TextView enable_lib_access = (TextView) view.findViewById(R.id.enable_lib_access);
        final TextView require_storage_access = (TextView) view.findViewById(R.id.require_storage_access);

        enable_lib_access.setText(R.string.no_download);
        require_storage_access.setText(R.string.download_assets_from_store);
        btn_enable_lib_access.setText(R.string.go_to_store);

        btn_enable_lib_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });

        return view;
    }

    public interface RetryListener {
        void onRetry();
    }
}
