/*
 * A GPUImage filter whose vertex shader scales and offsets each position by the xScale, yScale,
 * xTranslate and yTranslate uniforms, paired with a fragment shader taken from ShaderSource. It
 * holds one float and sends it to the shader's brightness uniform once the program exists.
 */
package app.filter3;

import android.opengl.GLES20;

import app.attrs.ShaderSource;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class BrightnessFilter
extends GPUImageFilter {
    private float brightness;
    private int brightnessLocation;

    public BrightnessFilter() {
        // Starts at 0.0.
        this(0.0f);
    }

    public BrightnessFilter(float brightness) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform float xScale;\nuniform float yScale;\nuniform float xTranslate;\nuniform float yTranslate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n    textureCoordinate = inputTextureCoordinate.xy;\n}", ShaderSource.get(78));
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.brightnessLocation = GLES20.glGetUniformLocation(this.getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the value given to the constructor, now that onInit has looked up the uniform
        // location.
        this.setBrightness(this.brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        this.setFloat(this.brightnessLocation, brightness);
    }
}
