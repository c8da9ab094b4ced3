package app.home.sections;

import androidx.viewbinding.ViewBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmero.activities.AppBaseActivity;
import com.lanmero.models.HomePageTemplateProductsModel;

/**
 * Base of the home list rows: keeps the row's binding, and HomeFragment hands each row its section
 * through bind.
 */
public abstract class SectionHolder extends RecyclerView.ViewHolder {
    protected ViewBinding viewBinding;

    public SectionHolder(ViewBinding binding) {
        super(binding.getRoot());
        viewBinding = binding;
    }

    public abstract void bind(HomePageTemplateProductsModel.Section section);

    public ViewBinding getViewBinding() {
        return viewBinding;
    }

    /**
     * The activity the row was inflated in.
     */
    public AppBaseActivity getActivity() {
        return (AppBaseActivity) itemView.getContext();
    }
}
