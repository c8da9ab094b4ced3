package filter;

import app.filter.FilterViewModelBase;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Writes uniforms into the GPU filter it is attached to, from the filter model it holds.
 */
public class FilterHolder {

    protected GPUImageFilter filter;
    private FilterViewModelBase filterModel;

    public FilterHolder(GPUImageFilter filter, FilterViewModelBase filterModel) {
        this.filter = filter;
        this.filterModel = filterModel;
    }

    public void setFilterModel(FilterViewModelBase filterModel) {
        this.filterModel = filterModel;
    }

    public FilterViewModelBase getFilterModel() {
        return filterModel;
    }
}
