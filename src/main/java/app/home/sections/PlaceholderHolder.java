/*
 * Section holder whose bind does nothing, so it only shows its inflated layout; getBinding returns
 * the base class binding cast to its concrete type.
 */
package app.home.sections;

import com.lanmero.models.HomePageTemplateProductsModel;

import app.databinding.RemoveBgImageviewBinding;

public class PlaceholderHolder extends SectionHolder {
    public PlaceholderHolder(RemoveBgImageviewBinding binding) {
        super(binding);
    }

    @Override
    public void bind(HomePageTemplateProductsModel.Section section) {
    }

    public RemoveBgImageviewBinding getBinding() {
        return (RemoveBgImageviewBinding) super.getViewBinding();
    }
}
