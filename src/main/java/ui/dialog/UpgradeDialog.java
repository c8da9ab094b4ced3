/*
 * Full-screen dialog showing a template thumbnail, loaded from the URL in argument "param1", with
 * upgrade and cancel buttons. Argument "param" is the thumbnail's height-to-width ratio. Once the
 * view has measured, a posted task fits a box of that ratio inside the thumbnail's measured area
 * and then loads the image through Glide with rounded corners. Upgrade opens the purchase flow of
 * whichever supported activity hosts the dialog; both buttons close the dialog.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.constants.Constants;
import com.lanmero.template.view.TemplateActivity;


import app.databinding.TemplatePopupDialogBinding;

import app.glide.GlideApp;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class UpgradeDialog extends androidx.fragment.app.DialogFragment implements
        View.OnClickListener {
    private String imageUrl;
    private TemplatePopupDialogBinding binding;
    /**
     * Height divided by width; values above 1 are treated as portrait shapes.
     */
    private float aspectRatio = 1;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancelPro) {
            dismiss();
        } else if (id == R.id.upgradeToPro) {
            // TemplateActivity is checked first, so it gets the template purchase flow even if it
            // is also an AppBaseActivity. Any other host just dismisses.
            if (getActivity() instanceof TemplateActivity) {
                ((TemplateActivity) getActivity()).openPurchaseByType(Constants.PurchaseIntentType.NONPRO_TEMP);
            } else if (getActivity() instanceof AppBaseActivity) {
                ((AppBaseActivity) getActivity()).openProPage();
            }
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (binding == null) {
            binding = TemplatePopupDialogBinding.inflate(inflater);
            // getFloat returns 0 for a missing key, and a ratio of 0 takes the else branch, which
            // gives a zero height.
            aspectRatio = getArguments().getFloat("param");
            imageUrl = getArguments().getString("param1");
            binding.upgradeToPro.setOnClickListener(this);
            binding.cancelPro.setOnClickListener(this);
            // Sizing is deferred to the view's message queue so that it reads the measured size
            // rather than values from before layout.
            binding.templateThumb.post(new Runnable() {
                @Override
                public void run() {
                    int measuredWidth = binding.templateThumb.getMeasuredWidth();
                    int measuredHeight = binding.templateThumb.getMeasuredHeight();
                    ViewGroup.LayoutParams layoutParams =
                            binding.templateThumb.getLayoutParams();

                    // Portrait: take the full measured height and derive the width, shrinking to
                    // the measured width if it overflows. Example: a 300x600 area with ratio 1.5
                    // gives a width of 400, which is more than 300, so the result is 300x450.
                    if (aspectRatio > 1) {
                        layoutParams.width = (int) (measuredHeight / aspectRatio);
                        if (layoutParams.width > measuredWidth) {
                            layoutParams.width = measuredWidth;
                            layoutParams.height = (int) (measuredWidth * aspectRatio);
                        } else {
                            layoutParams.height = measuredHeight;
                        }

                    } else {
                        // Landscape or square: take the full measured width and derive the height,
                        // capping at the measured height. Example: an 800x600 area with ratio 0.5
                        // gives 800x400.
                        layoutParams.height = (int) (measuredWidth * aspectRatio);
                        if (layoutParams.height > measuredHeight) {
                            layoutParams.height = measuredHeight;
                            layoutParams.width = (int) (measuredHeight / aspectRatio);
                        } else {
                            layoutParams.width = measuredWidth;
                        }
                    }

                    GlideApp.with(getContext())
                            .load(imageUrl)
                            .apply(new RequestOptions().transform(new RoundedCorners(getResources()
                                    .getDimensionPixelSize(R.dimen.activity_horizontal_margin_half))))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.drawable.rounded_drawable_8dp).into(binding.templateThumb);
                }
            });
        }
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.pro_template_background)));
        }
    }

}
