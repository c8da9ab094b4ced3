package app.filter2;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import app.attrs.ShaderSource;

/**
 * Blends a second input over the image using a fragment shader with an opacity uniform. The
 * opacity is kept in a field and sent to the shader after initialization, and setOpacity updates
 * it later; the no-argument constructor supplies a loaded shader and an opacity of 0.5.
 */
public class OpacityBlendFilter extends GPUImageTwoInputFilter {

    private int opacityLocation;
    private float opacity;

    public OpacityBlendFilter() {
        this(ShaderSource.load(46), 0.5f);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up once the program exists; it is used by every later setOpacity.
        opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored value now that the uniform location is known, so the opacity given to
        // the constructor takes effect.
        setOpacity(opacity);
    }

    public void setOpacity(final float opacity) {
        this.opacity = opacity;
        setFloat(opacityLocation, opacity);
    }

    public OpacityBlendFilter(final String fragmentShader, final float opacity) {
        super(fragmentShader);
        this.opacity = opacity;
    }
}
