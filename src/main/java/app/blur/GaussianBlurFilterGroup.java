/*
 * Builds a two-pass separable Gaussian blur. setBlurSize turns the requested size into a sigma and
 * a sample radius, generates a matching vertex and fragment shader pair, and installs two filters
 * that use them. The first filter later gets a horizontal texel step and the second a vertical
 * one. The vertex shader precomputes paired sample coordinates so each fetch lands between two
 * texels and bilinear filtering mixes both weights; the fragment shader sums those fetches and
 * adds any pairs beyond seven itself. initTexelOffsets needs the child programs to exist, so it
 * runs from onInit and on each output size change.
 */
package app.blur;

import editor.ImageEditor;

import android.opengl.GLES20;

import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

public class GaussianBlurFilterGroup extends GPUImageFilterGroup{
    private GPUImageFilter horizontalFilter;
    private GPUImageFilter verticalFilter;
    private String vertexShader;
    private String fragmentShader;
    /**
     * Truncated integer form of the last size given to setBlurSize; only getBlurSize reads it.
     */
    private int blurSize = 8;
    /**
     * Image dimensions used as texel divisors; initTexelOffsets replaces them with the editor
     * session's bitmap size whenever an ImageEditor instance exists.
     */
    private float imageWidth = 0f;
    private float imageHeight = 0f;
    /**
     * super(null) starts the group with no filters; setBlurSize then creates and adds both passes.
     */
    public GaussianBlurFilterGroup(int blurSize) {
        super(null);
        setBlurSize(blurSize);
    }

    /**
     * Repeats the weight table from createVertexShader, so both must keep the same pairing of
     * taps.
     */
    private String createFragmentShader(int radius, float sigma) {

        int arraySize = radius + 1; //add 1 to hold the center as well

        double[] standardGaussian = new double[arraySize];
        float sum = 0;

        for (int i = 0; i < arraySize; ++i) {
            // Normal density at distance i; with sigma 0 the i = 0 term is infinity times
            // exp(0/0), which is NaN.
            standardGaussian[i] = (1/Math.sqrt(2 * Math.PI*Math.pow(sigma, 2)))*Math.exp(-(Math.pow(i, 2 )/(2*Math.pow(sigma, 2))));
            if(i==0) {
                sum += standardGaussian[i];
            }
            else {
                // Every tap except the centre is used on both sides of the pixel, so it counts
                // twice and the normalised two-sided kernel sums to 1.
                sum += standardGaussian[i] * 2;
            }
        }


        //normalize
        for(int i =0; i < arraySize; ++i)
        {
            standardGaussian[i] /= sum;
        }

        // fall back to a pass-through shader when the weights are not valid numbers
        if(Double.isNaN(standardGaussian[0]))
        {
            // A sigma of 0, which setBlurSize produces for sizes below 2.5, lands here and gives a
            // plain texture copy.
            String shader = "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
            return shader;
        }



        // Pairs of taps per side; setBlurSize always passes an even radius, so i*2+2 never passes
        // the last index.
        int fullGaussianRadius = radius / 2 + radius % 2;
        // At most seven pairs are stored as varyings, which caps blurCoordinates at 15 entries.
        int optimizedGaussianRadius = Math.min(fullGaussianRadius, 7);





        String shaderString = String.format(Locale.ENGLISH,"uniform sampler2D inputImageTexture;\n" +
                "uniform highp float texelWidthOffset;\n"+
                "uniform highp float texelHeightOffset;\n" +
                "varying highp vec2 blurCoordinates[%d];\n" +
                "void main()\n {\n" +
                "lowp vec4 sum = vec4(0.0);\n"
                ,optimizedGaussianRadius*2+1);

        //First calculate the middle
        shaderString += String.format(Locale.ENGLISH,"sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n",standardGaussian[0]);

        //then pair the rest together
        for(int i =0; i < optimizedGaussianRadius; ++i)
        {
            // Both coordinates of a pair take the pair's summed weight, because one bilinear fetch
            // at the pair's weighted centre already mixes the two texels. Example: sigma 2 and
            // radius 6 give pairs (1,2), (3,4) and (5,6).
            float factor = (float) standardGaussian[i*2+1] + (float) standardGaussian[i*2+2];
            shaderString += String.format(Locale.ENGLISH,"sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n",i*2+1, factor);
            shaderString += String.format(Locale.ENGLISH,"sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n",i*2+2, factor);
        }

        // all taps fit in the precomputed blur coordinates
        if(fullGaussianRadius <= optimizedGaussianRadius)
        {
            // Up to sigma 6 the radius is at most 14, so every pair fits and the shader ends here.
            shaderString += "gl_FragColor = sum;\n}\n";
            return shaderString;
        }

        // the remaining taps are sampled with offsets computed in the fragment shader
        shaderString += "highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n";
        for(int i =optimizedGaussianRadius; i < fullGaussianRadius; ++i)
        {

            float firstWeight = (float) standardGaussian[i*2+1];
            float secondWeight = (float) standardGaussian[i*2+2];
            float weight = firstWeight + secondWeight;
            // Weighted centre of the two texels, in steps; a linear-filtered fetch there returns
            // their blend in the right proportion.
            float offset = (firstWeight * (i*2+1) + secondWeight * (i*2+2))/weight;

            // Extra pairs, such as the eighth pair when sigma 7 gives radius 16, are fetched from
            // offsets computed per fragment around the centre coordinate.
            shaderString += String.format(Locale.ENGLISH,"sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n",offset,weight);
            shaderString += String.format(Locale.ENGLISH,"sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n",offset,weight);
        }
        shaderString += "gl_FragColor = sum;\n}\n";

        return shaderString;
    }

    /**
     * Emits the vertex shader that stores the centre coordinate plus one forward and one backward
     * coordinate per pair, scaled by the texel step uniforms.
     */
    private String createVertexShader(int radius, float sigma)
    {
        int arraySize = radius + 1; //add 1 to hold the center as well

        double[] standardGaussian = new double[arraySize];
        float sum = 0;

        for (int i = 0; i < arraySize; ++i) {
            standardGaussian[i] = (1/Math.sqrt(2 * Math.PI*Math.pow(sigma, 2)))*Math.exp(-(Math.pow(i, 2 )/(2*Math.pow(sigma, 2))));
            if(i==0) {
                sum += standardGaussian[i];
            }
            else {
                sum += standardGaussian[i] * 2;
            }
        }

        for(int i =0; i < arraySize; ++i)
        {
            standardGaussian[i] /= sum;
        }

        // Pass-through vertex shader paired with the pass-through fragment shader; its scale and
        // translate uniforms are not used in main.
        if(Double.isNaN(standardGaussian[0]))
        {
            String shader = "attribute vec4 position;\n" +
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
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}";
            return shader;
        }

        //we precompute the UV Coordinates in the vertex shader for the linear sampling
        int optimizedGaussianRadius = radius / 2 + radius % 2;
        optimizedGaussianRadius = Math.min(optimizedGaussianRadius, 7);

        // Same weighted pair centres as the fragment shader; for sigma 2 the first is (1*w1 +
        // 2*w2)/(w1 + w2), between 1 and 2 texels.
        float offset[] = new float[optimizedGaussianRadius];
        for(int i =0; i < optimizedGaussianRadius; ++i)
        {
            float firstWeight = (float) standardGaussian[i*2+1];
            float secondWeight = (float) standardGaussian[i*2+2];
            offset[i] = (firstWeight * (i*2+1) + secondWeight * (i*2+2))/(firstWeight+secondWeight);
        }




        String shaderString = String.format(Locale.ENGLISH,"attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying vec2 blurCoordinates[%d];\n" +
                "void main()\n {\n" +
                "gl_Position = position;\n" +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n"
                ,optimizedGaussianRadius*2+1);

        // Index 0 is the centre; odd indices step forward and even indices step back, the order
        // the fragment shader reads them in.
        shaderString += "blurCoordinates[0] = inputTextureCoordinate.xy;\n";

        for(int i =0; i < optimizedGaussianRadius; ++i)
        {
            shaderString += String.format(Locale.ENGLISH,"blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\n" +
                    "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n",i*2+1,offset[i],i*2+2,offset[i]);
        }

        shaderString += "}\n";

        return shaderString;

    }


    /**
     * Replaces both passes with new filters for this size. Example: size 8 gives sigma round(1.6)
     * = 2, and the cutoff below gives floor(5.61) = 5, rounded up to radius 6.
     */
    public void setBlurSize(float size){
        if(mFilters != null){
            mFilters.clear();
        }
        blurSize = (int)size;
        int radius = Math.round(size/5.0f);


        // Negative sizes clamp to sigma 0, which yields pass-through shaders.
        radius = Math.max(0, radius);


        int optimizedRadius = 0;

        // Radius is where the unnormalised Gaussian drops below 1/256: sigma * sqrt(-2 ln(sqrt(2
        // pi) sigma / 256)), floored.
        if(radius>=1) {
            double pre1 = Math.pow(radius, 2);
            double pre2 = Math.sqrt(pre1 * 2 * Math.PI);
            double pre3 = pre2 * (1.f/256.f);
            double pre4 = Math.log(pre3);
            double under = -2 * pre4;
            double over = Math.pow(radius,2);
            optimizedRadius = (int)Math.floor(Math.sqrt(over*under));
            int unit = optimizedRadius%2;

            // Adding the remainder makes the radius even, so taps pair up with none left over.
            optimizedRadius += unit;
        }


        vertexShader = createVertexShader(optimizedRadius, radius);
        fragmentShader = createFragmentShader(optimizedRadius, radius);
        // Both passes share one shader source; only the texel step uniforms set in
        // initTexelOffsets tell them apart.
        horizontalFilter = new GPUImageFilter(vertexShader, fragmentShader);
        verticalFilter = new GPUImageFilter(vertexShader, fragmentShader);

        // Order matters: initTexelOffsets treats index 0 as horizontal and index 1 as vertical.
        addFilter(horizontalFilter);
        addFilter(verticalFilter);
    }

    public void setImageSize(int imageWidth, int imageHeight){
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        initTexelOffsets();
    }

    /**
     * Reads uniform locations from the child programs, so it needs a current GL context and
     * initialized children; setFloat applies the value on the next draw.
     */
    protected void initTexelOffsets() {

        if(ImageEditor.getInstance()!=null) {
            imageWidth = ImageEditor.getInstance().getSession().getBitmapWidth();
            imageHeight = ImageEditor.getInstance().getSession().getBitmapHeight();
        }

        float ratio1 = getHorizontalTexelOffsetRatio();
        GPUImageFilter filter1 = mFilters.get(0);
        int face1Loc = GLES20.glGetUniformLocation(filter1.getProgram(), "texelWidthOffset");
        int faceTexlHeightLoc = GLES20.glGetUniformLocation(filter1.getProgram(), "texelHeightOffset");
        // One step along x is ratio/width in texture coordinates with no y step; a width of 1000
        // and ratio 1 give 0.001.
        filter1.setFloat(face1Loc, ratio1/ imageWidth);
        filter1.setFloat(faceTexlHeightLoc, 0.f);

        float ratio = getVerticalTexelOffsetRatio();
        GPUImageFilter filter2 = mFilters.get(1);
        int face2Loc = GLES20.glGetUniformLocation(filter2.getProgram(), "texelWidthOffset");
        int face2TexlHeightLoc = GLES20.glGetUniformLocation(filter2.getProgram(), "texelHeightOffset");


        filter2.setFloat(face2Loc, 0.f);
        // The second pass steps only along y, blurring the first pass's output vertically.
        filter2.setFloat(face2TexlHeightLoc, ratio/ imageHeight);
    }


    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit so the child programs are linked before their uniforms are
        // looked up.
        initTexelOffsets();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The steps still divide by the image size, not by the new output size.
        initTexelOffsets();

    }

    /**
     * Returns the truncated value, so setBlurSize(8.7) reads back as 8.
     */
    public float getBlurSize(){
        return blurSize;
    }

    /**
     * Multipliers on the horizontal and vertical texel steps; 1 keeps one-texel steps.
     */
    public float getHorizontalTexelOffsetRatio() {
        return 1.0f;
    }

    public float getVerticalTexelOffsetRatio() {
        return 1.0f;
    }

}
