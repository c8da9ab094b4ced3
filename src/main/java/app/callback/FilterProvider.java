package app.callback;

import com.lanmero.models.Filters;
import com.lanmero.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Applies and creates the filters a filter list offers.
 */
public interface FilterProvider {
    void applyFilter(Filters filters, int index, boolean isFirstTime);

    boolean isFilterApplicable(Filters filters);

    GPUImageFilter createFilter(FilterCreater.FilterType filterType);
}
