/*
 * Sets up a GPU filter whose fragment shader gets the red, green, blue and alpha parts of one
 * packed ARGB color as separate float uniforms. The color is kept in a field so it can be pushed
 * again once the shader program exists. onInit looks up the four uniform locations and then calls
 * setColor, so a color given to the constructor reaches the shader after initialization.
 */
package app.filter2;

import android.graphics.Color;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import app.attrs.ShaderSource;

public class ColorOverlayFilter extends GPUImageFilter {

    private int color;
    private int redLocation;
    private int greenLocation;
    private int blueLocation;
    private int alphaLocation;

    public ColorOverlayFilter(int color) {
        // The vertex shader multiplies each vertex's x and y by the xScale and yScale uniforms and
        // adds xTranslate and yTranslate, keeping z and forcing w to 1; texture coordinates pass
        // through unchanged.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float xScale;\n" +
                "uniform float yScale;\n" +
                "uniform float xTranslate;\n" +
                "uniform float yTranslate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = vec4(position.x*xScale+xTranslate,position.y*yScale+yTranslate,position.z,1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", ShaderSource.load(74));
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
        // Each channel from the packed int (0 to 255) is divided by 256, so 255 becomes about
        // 0.996 and 128 becomes exactly 0.5.
        setFloat(redLocation, Color.red(color) / 256f);
        setFloat(greenLocation, Color.green(color) / 256f);
        setFloat(blueLocation, Color.blue(color) / 256f);
        setFloat(alphaLocation, Color.alpha(color) / 256f);
    }

    @Override
    public void onInit() {
        super.onInit();
        redLocation = GLES20.glGetUniformLocation(getProgram(), "red");
        greenLocation = GLES20.glGetUniformLocation(getProgram(), "green");
        blueLocation = GLES20.glGetUniformLocation(getProgram(), "blue");
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "alpha");
        // Uniform locations are only valid after super.onInit has built the program, so the stored
        // color is sent here rather than in the constructor.
        setColor(color);
    }
}
