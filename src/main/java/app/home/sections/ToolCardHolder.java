/*
 * Holder for a single tool card. Its section bind is empty, and bindTool does the work: it fixes
 * the icon at 32dp and centers it with equal margins inside the background view's width. bindTool
 * then sets the card background, icon and title, and tags the root view with the tool.
 */
package app.home.sections;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmero.R;
import com.lanmero.models.HomePageTemplateProductsModel;

import app.databinding.SplashTrendingBinding;
import app.tools.ToolRegistry.ToolItem;

public class ToolCardHolder extends SectionHolder {
    @Override
    public void bind(HomePageTemplateProductsModel.Section section) {

    }

    public void bindTool(ToolItem tool) {
        SplashTrendingBinding binding = (SplashTrendingBinding) viewBinding;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.viewBg.getLayoutParams();
        // Reapplying the unchanged params requests a new layout pass for the background view.
        binding.viewBg.setLayoutParams(params);
        ConstraintLayout.LayoutParams iconParams = (ConstraintLayout.LayoutParams) binding.imgView.getLayoutParams();
        int smallWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_32dp);
        iconParams.width = smallWidth;
        iconParams.height = smallWidth;
        // For example, a 144 px background width with a 96 px icon gives 24 px on each side; a
        // MATCH_PARENT or WRAP_CONTENT width is a negative constant, so the margins come out
        // negative.
        int padding = (params.width - smallWidth) / 2;
        iconParams.setMargins(padding, padding, padding, padding);
        binding.imgView.setLayoutParams(iconParams);
        binding.viewBg.setBackgroundResource(R.drawable.trending_card_bg);

        binding.imgView.setImageResource(tool.iconRes);
        binding.textView.setText(tool.titleRes);

        // The tag set here is overwritten by the adapter's own tagging after bindTool returns.
        binding.getRoot().setTag(tool);
    }
    public ToolCardHolder(SplashTrendingBinding binding) {
        super(binding);
    }
}
