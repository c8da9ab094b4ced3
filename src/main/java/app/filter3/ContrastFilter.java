/*
 * A GPUImage filter with the same scale-and-offset vertex shader, paired with a fragment shader
 * taken from ShaderSource. It holds one float and sends it to the shader's contrast uniform after
 * the program is built.
 */
package app.filter3;

import android.opengl.GLES20;

import app.attrs.ShaderSource;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ContrastFilter
extends GPUImageFilter {
    private float contrast;
    private int contrastLocation;

    public ContrastFilter() {
        // Starts at 1.2.
        this(1.2f);
    }

    public ContrastFilter(float contrast) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform float xScale;\nuniform float yScale;\nuniform float xTranslate;\nuniform float yTranslate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}", ShaderSource.get(47));
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.contrastLocation = GLES20.glGetUniformLocation(this.getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the constructor's value, now that onInit has found the contrast location.
        this.setContrast(this.contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        this.setFloat(this.contrastLocation, contrast);
    }
}
