/*
 * Gives the input an aged-film look on the GPU in four shader steps. It tints towards the retro
 * colour by luminance, washes towards white, screens in the leak colours from the lookup texture,
 * then lays the second input's scratches over it by their alpha. Each setter keeps its value in a
 * field and queues the uniform, and onInitialized resends all of them once onInit has found the
 * locations. The lookup bitmap is uploaded on the draw thread, bound to unit 4 before each draw
 * and deleted in onDestroy.
 */
package image.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Old-film look: the input is pulled towards the retro colour by the retro strength, washed out,
 * and the overlay bitmap (second input) adds light leaks and scratches; the lookup bitmap
 * supplies the leak colours.
 */
public class OldFilmFilter extends GPUImageTwoInputFilter {
    /**
     * With every factor at its default of 0, the output colour is the source colour. Worked
     * example for one channel at 0.4: washFactor 1 moves it halfway to white, giving 0.7; a leak
     * value of 0.5 with leakFactor 1 then screens it to 1 - 0.3 * 0.5 = 0.85. Alpha always comes
     * from the source.
     */
    public static final String OLD_FILM_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D lookupTexture;\n" +
            "uniform lowp vec3 retroColor;\n" +
            "uniform lowp float retroStrength;\n" +
            "uniform lowp float washFactor;\n" +
            "uniform lowp float leakFactor;\n" +
            "uniform lowp float scratchFactor;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp vec4 leak = texture2D(lookupTexture, textureCoordinate2);\n" +
            "    lowp float grey = dot(source.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    lowp vec3 color = mix(source.rgb, grey * retroColor, retroStrength);\n" +
            "    color = mix(color, vec3(1.0), washFactor * 0.5);\n" +
            "    color = 1.0 - (1.0 - color) * (1.0 - leak.rgb * leakFactor);\n" +
            "    color = mix(color, overlay.rgb, overlay.a * scratchFactor);\n" +
            "    gl_FragColor = vec4(color, source.a);\n" +
            "}";

    private Bitmap lookupBitmap;
    private int lookupTextureId = OpenGlUtils.NO_TEXTURE;
    private int lookupTextureLocation;
    /**
     * White by default, so at any retro strength the tint is plain grey until a colour is set.
     */
    private float[] retroColor = {1f, 1f, 1f};
    private float retroStrength;
    private float washFactor;
    private float leakFactor;
    private float scratchFactor;
    private int retroColorLocation;
    private int retroStrengthLocation;
    private int washFactorLocation;
    private int leakFactorLocation;
    private int scratchFactorLocation;

    public OldFilmFilter() {
        super(OLD_FILM_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        lookupTextureLocation = GLES20.glGetUniformLocation(getProgram(), "lookupTexture");
        retroColorLocation = GLES20.glGetUniformLocation(getProgram(), "retroColor");
        retroStrengthLocation = GLES20.glGetUniformLocation(getProgram(), "retroStrength");
        washFactorLocation = GLES20.glGetUniformLocation(getProgram(), "washFactor");
        leakFactorLocation = GLES20.glGetUniformLocation(getProgram(), "leakFactor");
        scratchFactorLocation = GLES20.glGetUniformLocation(getProgram(), "scratchFactor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setLookupBitmap(lookupBitmap);
        setRetroColor(retroColor);
        setRetroStrength(retroStrength);
        setWashFactor(washFactor);
        setLeakFactor(leakFactor);
        setScratchFactor(scratchFactor);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Bound only once an upload has produced an id; the sampler is then pointed at unit 4 to
        // match.
        if (lookupTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextureId);
            GLES20.glUniform1i(lookupTextureLocation, 4);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deleted only when an id exists, then reset so that a later upload creates a new texture
        // instead of passing the deleted id to loadTexture.
        if (lookupTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lookupTextureId}, 0);
            lookupTextureId = OpenGlUtils.NO_TEXTURE;
        }
    }

    /**
     * Null only clears the stored bitmap; a lookup texture that was already uploaded stays bound
     * and is still used.
     */
    public void setLookupBitmap(final Bitmap bitmap) {
        lookupBitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        // Queued for the GL thread. Passing the current id lets loadTexture reuse an existing
        // texture, and a bitmap recycled in the meantime is skipped.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    lookupTextureId = OpenGlUtils.loadTexture(bitmap, lookupTextureId, false);
                }
            }
        });
    }

    /** The first three entries are the retro colour's red, green and blue. */
    public void setRetroColor(float[] retroColor) {
        // The caller's array is kept as it is, so later changes to it are sent when onInitialized
        // resends it. Only entries 0 to 2 are sent, and a shorter array throws.
        this.retroColor = retroColor;
        setFloatVec3(retroColorLocation, new float[]{retroColor[0], retroColor[1], retroColor[2]});
    }

    /**
     * Used as a mix factor: 0 keeps the source colour and 1 gives grey multiplied by the retro
     * colour.
     */
    public void setRetroStrength(float retroStrength) {
        this.retroStrength = retroStrength;
        setFloat(retroStrengthLocation, retroStrength);
    }

    public void setWashFactor(float washFactor) {
        this.washFactor = washFactor;
        setFloat(washFactorLocation, washFactor);
    }

    public void setLeakFactor(float leakFactor) {
        this.leakFactor = leakFactor;
        setFloat(leakFactorLocation, leakFactor);
    }

    /**
     * Scales the overlay's alpha, so no scratch shows where the overlay is transparent, whatever
     * this value is.
     */
    public void setScratchFactor(float scratchFactor) {
        this.scratchFactor = scratchFactor;
        setFloat(scratchFactorLocation, scratchFactor);
    }
}
