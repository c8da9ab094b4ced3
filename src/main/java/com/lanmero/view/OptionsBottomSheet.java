/*
 * Shows a bottom sheet with rename, delete and collapse actions. A click on any of them dismisses
 * the sheet, then hands the clicked view to one shared listener.
 */
package com.lanmero.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.databinding.ProjectMoreOptionBinding;

import com.lanmero.R;

public class OptionsBottomSheet extends BottomSheetDialog implements View.OnClickListener {

    private ProjectMoreOptionBinding binding;
    private View.OnClickListener listener;

    public OptionsBottomSheet(Context context, View.OnClickListener listener) {
        super(context, R.style.CustomBottomSheetDialogTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = ProjectMoreOptionBinding.inflate(LayoutInflater.from(context));
        this.listener = listener;

        binding.rename.setOnClickListener(this);
        binding.menuDelete.setOnClickListener(this);
        binding.downArrow.setOnClickListener(this);

        setContentView(binding.getRoot());
    }
    /**
     * Dismissal happens before forwarding. With a null listener, clicks neither dismiss nor do
     * anything else.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            dismiss();
            listener.onClick(v);
        }
    }
}
