/*
 * Runs one option filter on GPUImage. setOption creates the filter, splices its GLSL into a
 * pass-through fragment shader and reinitialises with a vertex shader that scales and offsets
 * positions. onInit then hands the compiled program to the option filter, and onInitialized lets
 * it finish, so setOption must come before initialisation. The FilterHost methods are met by the
 * inherited GPUImageFilter setters.
 */
package app.filter4;

import com.lanmero.util.FilterCreater;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class OptionGpuFilter extends GPUImageFilter implements FilterHost {

    /**
     * Samples the input texture and passes the colour to filter(), whose pass-through body
     * buildShader replaces.
     */
    private static String passThroughShader = " uniform sampler2D inputImageTexture;\n varying highp vec2 textureCoordinate;\n uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;} void main()\n {     lowp vec2 textureCoordinateToUse = textureCoordinate;\n     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinateToUse);\n     gl_FragColor = filter(textureColor);}";
    protected BaseFilter optionFilter;

    public OptionGpuFilter() {
    }

    public void setOption(FilterCreater.OptionType optionType) {
        // optionFilter is assigned inside the argument before buildShader runs, so it is already
        // set when onInit uses it.
        super.reinit("attribute vec4 position;\n" +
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
                "}", (optionFilter = BaseFilter.create(this, optionType)).buildShader(passThroughShader, optionType));
    }

    @Override
    public void onInit() {
        super.onInit();

        // getProgram is only valid after super.onInit has compiled the program; optionFilter must
        // already be set by setOption.
        optionFilter.initWithProgram(getProgram());
    }

    @Override
    public void onInitialized() {
        super.onInitialized();

        optionFilter.onInitialized();
    }
}
