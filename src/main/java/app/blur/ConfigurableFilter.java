package app.blur;

import app.filter.FilterViewModelBase;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A GPUImageFilter that carries the view-model config it was built from, so callers can read it
 * back.
 */
public class ConfigurableFilter extends GPUImageFilter {

    protected FilterViewModelBase config;

    public ConfigurableFilter(String vertexShader, String fragmentShader, FilterViewModelBase config) {
        super(vertexShader, fragmentShader);
        this.config = config;
    }


    public FilterViewModelBase getConfig(){
        return config;
    }

}
