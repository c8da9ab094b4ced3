/*
 * Full-screen dialog for editing a width and height taken from a ResizeCategory.ResizeItem in its
 * arguments. Every edit to either field runs updatePreview, which parses both fields and writes
 * the pair into the item only when both are positive. It then resizes a preview box to that shape
 * and shows the reduced ratio as the item's title. Submitting reads the item, not the raw text,
 * and refuses ratios outside 1:5 to 5:1. A ratio in range goes to the ResizeListener before the
 * dialog dismisses, and any dismissal notifies the DismissListener.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.template.models.ResizeCategory;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;

import app.databinding.ResizeDialogBinding;

public class ResizeDialog extends androidx.fragment.app.DialogFragment {
    private ResizeDialogBinding binding;
    private ResizeListener resizeListener;
    private DismissListener dismissListener;
    /**
     * Passed in through the arguments under "param1" and changed in place by updatePreview, so the
     * caller's item ends up holding the last valid size.
     */
    private ResizeCategory.ResizeItem resizeItem;

    public ResizeDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Lets the window adjust for the soft keyboard opened in onCreateView.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Setup runs once per instance; later calls only re-post the focus request below.
        if (binding == null) {
            binding = ResizeDialogBinding.inflate(inflater);
            this.resizeItem = (ResizeCategory.ResizeItem) getArguments().getSerializable("param1");
            binding.widthEditText.setText(resizeItem.getWidth() + "");
            binding.heightEditText.setText(resizeItem.getHeight() + "");
            // Called before the listeners are attached so the preview and ratio match the starting
            // size at once.
            updatePreview();
            // The hasFocus value is ignored, so any focus change on the width field, gained or
            // lost, styles width as active and height as inactive.
            binding.widthEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    binding.widthEditText.setSelected(true);
                    binding.heightEditText.setSelected(false);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                            binding.widthEditText);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                            binding.widthTitle);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                            binding.heightEditText);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                            binding.heightTitle);
                    binding.widthTitle.setSelected(true);
                    binding.heightTitle.setSelected(false);
                }
            });
            // Mirror of the width listener: any focus change here styles height as active and
            // width as inactive.
            binding.heightEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    binding.widthEditText.setSelected(false);
                    binding.heightEditText.setSelected(true);
                    binding.widthTitle.setSelected(false);
                    binding.heightTitle.setSelected(true);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                            binding.heightEditText);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                            binding.heightTitle);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                            binding.widthTitle);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                            binding.widthEditText);
                }
            });

            binding.heightEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (charSequence.toString().trim().length() > 0) {
                        // A height of "0" is replaced by "1". That setText triggers this watcher
                        // again, which then calls updatePreview with 1.
                        if (charSequence.toString().trim().equalsIgnoreCase("0")) {
                            binding.heightEditText.setText("1");
                        } else
                            updatePreview();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            binding.widthEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Unlike the height field, a width of 0 is not replaced; updatePreview simply
                    // skips it because both values must be positive.
                    if (charSequence.toString().trim().length() > 0) {
                        updatePreview();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // The keyboard's Done action on either field submits, just like the Done button.
            binding.widthEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submit();
                        return true;
                    }
                    return false;
                }
            });
            binding.heightEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submit();
                        return true;
                    }
                    return false;
                }
            });

            binding.btnDoneResize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit();
                }
            });

            binding.directional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Swaps the two values to rotate the shape. Each setText fires a watcher, so
                    // for 1080x1920 the item passes through 1920x1920 before settling at
                    // 1920x1080. The final updatePreview covers the case where a watcher was
                    // skipped.
                    if (!TextUtils.isEmpty(binding.widthEditText.getText().toString().trim()) && !TextUtils.isEmpty(binding.heightEditText.getText().toString().trim())) {

                        int width = Integer.parseInt(binding.widthEditText.getText().toString());
                        int height = Integer.parseInt(binding.heightEditText.getText().toString());
                        binding.widthEditText.setText(height + "");
                        binding.heightEditText.setText(width + "");
                        updatePreview();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.invalid_input),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Shows the keyboard as the dialog opens, and the cancel button hides it again before
            // dismissing.
            Utils.toggleKeyboard(getContext());
            binding.cancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideKeyboard(getContext(), binding.cancelIcon);
                    dismiss();
                }
            });
            // After 200 ms the cursor moves to the end of the width text and width gets the active
            // styling, so the dialog opens with width ready to edit.
            binding.widthEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.widthEditText.setSelection(binding.widthEditText.getText().length());
                    binding.widthEditText.setSelected(true);
                    binding.heightEditText.setSelected(false);
                    binding.heightTitle.setSelected(false);
                    binding.widthTitle.setSelected(true);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                            binding.widthTitle);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD,
                            binding.widthEditText);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                            binding.heightTitle);
                    FontUtils.applyFont(getContext(), FontUtils.Fonts.CUSTOM_FONT_REGULAR,
                            binding.heightEditText);
                }
            }, 200);
        }

        // Runs on every onCreateView call, outside the one-time setup, and gives focus to the root
        // view once it is attached.
        binding.getRoot().post(new Runnable() {
            @Override
            public void run() {
                binding.getRoot().requestFocus();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires for every dismissal, whether from cancel, a successful submit or submit with no
        // resize listener.
        if (dismissListener != null) dismissListener.onDismiss();
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
            // Full-screen window drawn over a translucent background colour.
            dialog.getWindow().setBackgroundDrawableResource(R.color.black_alfa_40);
        }
    }

    /**
     * Rejects empty fields with a toast. It then checks the aspect ratio of the item's stored
     * size, which is the last positive pair updatePreview accepted. Without a resize listener,
     * valid input just closes the dialog.
     */
    private void submit() {
        if (!TextUtils.isEmpty(binding.widthEditText.getText().toString().trim()) && !TextUtils.isEmpty(binding.heightEditText.getText().toString().trim())) {
            if (resizeListener != null) {
                // Example: 100x600 gives 0.167, below 0.2, so the fields are reset to 1 and 5. The
                // watchers then run updatePreview, and the item becomes 1x5 with the title "1:5".
                if ((double) resizeItem.getWidth() / (double) resizeItem.getHeight() < 0.2) {
                    ((LanmeroBaseActivity) getActivity()).showErrorDialog(getString(R.string.aspect_must_be_greater));
                    binding.widthEditText.setText("1");
                    binding.heightEditText.setText("5");
                } else if ((double) resizeItem.getWidth() / (double) resizeItem.getHeight() > 5) {
                    ((LanmeroBaseActivity) getActivity()).showErrorDialog(getString(R.string.aspect_should_not_be_greater));
                    binding.widthEditText.setText("5");
                    binding.heightEditText.setText("1");
                } else {
                    // A ratio from 0.2 to 5 inclusive hides the keyboard on both fields, reports
                    // the size and closes the dialog.
                    Utils.hideKeyboard(getActivity(), binding.widthEditText);
                    Utils.hideKeyboard(getActivity(), binding.heightEditText);
                    resizeListener.onResize(resizeItem.getWidth(), resizeItem.getHeight());
                    dismiss();
                }
            } else dismiss();
        } else {
            Toast.makeText(getActivity(), getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public and driven by the text watchers. It parses both fields and returns silently on bad
     * input. It scales the preview box so its longer side is the 76dp reference size and its
     * shorter side keeps the same ratio.
     */
    public void updatePreview() {
        int referenceSize = (int) (getActivity().getResources().getDimension(R.dimen.dimen_76dp));
        try {
            int width = Integer.parseInt(binding.widthEditText.getText().toString());
            int height = Integer.parseInt(binding.heightEditText.getText().toString());
            // Zero or negative values leave the item and the preview untouched.
            if (height > 0 && width > 0) {
                this.resizeItem.setHeight(height);
                this.resizeItem.setWidth(width);
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) binding.viewFormat.getLayoutParams();
                // Example: with a 200px reference size, 1920x1080 gives a width of 200 and a
                // height of (int)(200*1080/1920) = 112. A square falls through to the else branch,
                // and both sides become 200.
                if (width > height) {
                    layoutParams.width = referenceSize;
                    layoutParams.height = (int) (referenceSize * height * 1f / width);
                } else {
                    layoutParams.height = referenceSize;
                    layoutParams.width = (int) (referenceSize * width * 1f / height);
                }
                binding.viewFormat.setLayoutParams(layoutParams);
                binding.viewFormat.invalidate();
                // Reducing by the greatest common divisor turns 1920x1080 into 1920/120 : 1080/120
                // = "16:9".
                int gcd = gcd(width, height);
                this.resizeItem.setTitle(width / gcd + ":" + height / gcd);
                binding.inputFormat.setText(this.resizeItem.getTitle());
            }
        } catch (NumberFormatException | NullPointerException e) {
        }
    }

    /**
     * Tries every i from 1 up to the larger argument and keeps the largest one that divides both,
     * so it takes max(a, b) steps. Example: for 4 and 6, 1 and 2 divide both and give 2. It
     * returns 1 when no larger common divisor exists.
     */
    private int gcd(int a, int b) {
        int result = 1;
        for (int i = 1; i <= a || i <= b; i++) {
            if (a % i == 0 && b % i == 0) {
                result = i;
            }
        }
        return result;
    }

    public void setResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    //Dismiss listener interface
    public interface DismissListener {
        void onDismiss();
    }

    public interface ResizeListener {
        void onResize(int width, int height);
    }
}
