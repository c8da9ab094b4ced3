/*
 * A GPUImage filter base that feeds a mask shape, tone curves and levels to a fragment shader
 * supplied by a subclass. Setters store each value and queue it for its uniform. onInit looks up
 * the uniform locations and creates the curve texture, and onInitialized then sends every stored
 * value again. The four control-point sets are each turned into 256 spline offsets, and these are
 * combined into one 256x1 RGBA texture bound on texture unit 3 before each draw. onDestroy frees
 * that texture.
 */
package com.lanmero.customfilter.duomaskfilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * Base of the filters that apply only inside (or, inverted, outside) a mask shape drawn over the
 * photo: circle, radial ellipse, rectangle, linear band or mirrored band, or the whole image
 * (NONE). It also carries the tone curve (composite plus red, green and blue control points,
 * uploaded as a 256x1 lookup texture) and the per-channel levels that subclasses set.
 */
public class GPUImageDuoMaskFilter extends GPUImageFilter implements Cloneable {

    public enum DuoMaskType {
        NONE, CIRCLE, RADIAL, RECTANGLE, LINEAR, MIRROR
    }

    /**
     * The control points as given, with x and y in 0..1. They are null until the matching setter
     * runs.
     */
    protected PointF[] rgbControlPoints;
    protected PointF[] redControlPoints;
    protected PointF[] greenControlPoints;
    protected PointF[] blueControlPoints;
    /**
     * Per-channel levels, indexed 0 red, 1 green, 2 blue. With these defaults the levels leave
     * input unchanged unless a subclass sets them.
     */
    protected float[] levelMinimums = new float[]{0.0f, 0.0f, 0.0f};
    protected float[] levelMiddles = new float[]{1.0f, 1.0f, 1.0f};
    protected float[] levelMaximums = new float[]{1.0f, 1.0f, 1.0f};
    protected float[] minOutputs = new float[]{0.0f, 0.0f, 0.0f};
    protected float[] maxOutputs = new float[]{1.0f, 1.0f, 1.0f};

    private DuoMaskType maskType;
    private float innerRadiusRatio;
    private float outerRadiusRatio;
    private float aRadius;
    private float bRadius;
    private float angle;
    private float width;
    private float height;
    private boolean invertEnabled;
    private PointF excludeCirclePoint = new PointF(0.5f, 0.5f);

    /**
     * Per-x offsets from createSplineCurve. The texture is uploaded only once all four are
     * non-null.
     */
    private ArrayList<Float> rgbCompositeCurve;
    private ArrayList<Float> redCurve;
    private ArrayList<Float> greenCurve;
    private ArrayList<Float> blueCurve;
    /**
     * Holds a single texture id. NO_TEXTURE marks that no texture exists yet, or that it has been
     * deleted.
     */
    private int[] toneCurveTexture = new int[]{OpenGlUtils.NO_TEXTURE};

    private int maskTypeLocation;
    private int innerRadiusRatioLocation;
    private int outerRadiusRatioLocation;
    private int aRadiusLocation;
    private int bRadiusLocation;
    private int angleLocation;
    private int widthLocation;
    private int heightLocation;
    private int invertLocation;
    private int excludeCirclePointLocation;
    private int toneCurveTextureLocation;
    private int levelMinimumLocation;
    private int levelMiddleLocation;
    private int levelMaximumLocation;
    private int minOutputLocation;
    private int maxOutputLocation;

    public GPUImageDuoMaskFilter(String fragmentShader, DuoMaskType maskType) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.maskType = maskType;
    }

    @Override
    public void onInit() {
        super.onInit();
        maskTypeLocation = GLES20.glGetUniformLocation(getProgram(), "maskType");
        innerRadiusRatioLocation = GLES20.glGetUniformLocation(getProgram(), "innerRadiusRatio");
        outerRadiusRatioLocation = GLES20.glGetUniformLocation(getProgram(), "outerRadiusRatio");
        aRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "aRadius");
        bRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "bRadius");
        angleLocation = GLES20.glGetUniformLocation(getProgram(), "angle");
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "width");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "height");
        invertLocation = GLES20.glGetUniformLocation(getProgram(), "invertMask");
        excludeCirclePointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        toneCurveTextureLocation = GLES20.glGetUniformLocation(getProgram(), "toneCurveTexture");
        levelMinimumLocation = GLES20.glGetUniformLocation(getProgram(), "levelMinimum");
        levelMiddleLocation = GLES20.glGetUniformLocation(getProgram(), "levelMiddle");
        levelMaximumLocation = GLES20.glGetUniformLocation(getProgram(), "levelMaximum");
        minOutputLocation = GLES20.glGetUniformLocation(getProgram(), "minOutput");
        maxOutputLocation = GLES20.glGetUniformLocation(getProgram(), "maxOutput");
        // The texture is created on unit 3, the same unit that onDrawArraysPre binds it to. Linear
        // filtering blends neighbouring curve entries, and clamping keeps lookups at the ends from
        // wrapping.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glGenTextures(1, toneCurveTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends each stored value again now that the uniform locations are known. Values set
        // before the program existed therefore reach the shader.
        setMaskType(maskType);
        setInnerRadiusRatio(innerRadiusRatio);
        setOuterRadiusRatio(outerRadiusRatio);
        setARadius(aRadius);
        setBRadius(bRadius);
        setAngle(angle);
        setWidth(width);
        setHeight(height);
        setInvertEnabled(invertEnabled);
        setExcludeCirclePoint(excludeCirclePoint);
        updateLevels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, toneCurveTexture, 0);
        // Resetting the id to NO_TEXTURE makes onDrawArraysPre skip the bind after the texture has
        // been deleted.
        toneCurveTexture[0] = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The texture is bound again and the sampler pointed at unit 3 before each draw, because
        // other GL work may have changed the unit's binding in between.
        if (toneCurveTexture[0] != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
            GLES20.glUniform1i(toneCurveTextureLocation, 3);
        }
    }

    public void setMaskType(DuoMaskType maskType) {
        this.maskType = maskType;
        // The shader receives the enum ordinal: NONE 0, CIRCLE 1, RADIAL 2, RECTANGLE 3, LINEAR 4,
        // MIRROR 5. Reordering the enum changes which shape each number selects.
        setInteger(maskTypeLocation, maskType.ordinal());
    }

    public void setInnerRadiusRatio(float innerRadiusRatio) {
        this.innerRadiusRatio = innerRadiusRatio;
        setFloat(innerRadiusRatioLocation, innerRadiusRatio);
    }

    public void setOuterRadiusRatio(float outerRadiusRatio) {
        this.outerRadiusRatio = outerRadiusRatio;
        setFloat(outerRadiusRatioLocation, outerRadiusRatio);
    }

    public void setARadius(float aRadius) {
        this.aRadius = aRadius;
        setFloat(aRadiusLocation, aRadius);
    }

    public void setBRadius(float bRadius) {
        this.bRadius = bRadius;
        setFloat(bRadiusLocation, bRadius);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        setFloat(angleLocation, angle);
    }

    public void setWidth(float width) {
        this.width = width;
        setFloat(widthLocation, width);
    }

    public void setHeight(float height) {
        this.height = height;
        setFloat(heightLocation, height);
    }

    public void setInvertEnabled(boolean invertEnabled) {
        this.invertEnabled = invertEnabled;
        // The shader receives the flag as an int, 1 for inverted and 0 for not.
        setInteger(invertLocation, invertEnabled ? 1 : 0);
    }

    public void setExcludeCirclePoint(PointF excludeCirclePoint) {
        this.excludeCirclePoint = excludeCirclePoint;
        setPoint(excludeCirclePointLocation, excludeCirclePoint);
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        rgbControlPoints = points;
        // A null or empty array gives a null curve, and the texture upload then stops at its null
        // check.
        rgbCompositeCurve = createSplineCurve(rgbControlPoints);
        updateToneCurveTexture();
    }

    public void setRedControlPoints(PointF[] points) {
        redControlPoints = points;
        redCurve = createSplineCurve(redControlPoints);
        updateToneCurveTexture();
    }

    public void setGreenControlPoints(PointF[] points) {
        greenControlPoints = points;
        greenCurve = createSplineCurve(greenControlPoints);
        updateToneCurveTexture();
    }

    public void setBlueControlPoints(PointF[] points) {
        blueControlPoints = points;
        blueCurve = createSplineCurve(blueControlPoints);
        updateToneCurveTexture();
    }

    public void setRedLevels(float min, float mid, float max, float minOut, float maxOut, boolean update) {
        // Channel 0 is red. The update flag is not read by this method.
        setLevels(0, min, mid, max, minOut, maxOut);
    }

    public void setGreenLevels(float min, float mid, float max, float minOut, float maxOut, boolean update) {
        setLevels(1, min, mid, max, minOut, maxOut);
    }

    public void setBlueLevels(float min, float mid, float max, float minOut, float maxOut, boolean update) {
        setLevels(2, min, mid, max, minOut, maxOut);
    }

    private void setLevels(int channel, float min, float mid, float max, float minOut, float maxOut) {
        levelMinimums[channel] = min;
        levelMiddles[channel] = mid;
        levelMaximums[channel] = max;
        minOutputs[channel] = minOut;
        maxOutputs[channel] = maxOut;
        // All three channels of every array are sent again, not only the channel that changed.
        updateLevels();
    }

    private void updateLevels() {
        setFloatVec3(levelMinimumLocation, levelMinimums);
        setFloatVec3(levelMiddleLocation, levelMiddles);
        setFloatVec3(levelMaximumLocation, levelMaximums);
        setFloatVec3(minOutputLocation, minOutputs);
        setFloatVec3(maxOutputLocation, maxOutputs);
    }

    /**
     * A copy with the same mask, curve and level settings.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies the fields shallowly. The level arrays are copied next, so
            // changing levels on one copy does not affect the other. The curve lists and
            // control-point arrays are still shared with the original.
            GPUImageDuoMaskFilter copy = (GPUImageDuoMaskFilter) super.clone();
            copy.levelMinimums = levelMinimums.clone();
            copy.levelMiddles = levelMiddles.clone();
            copy.levelMaximums = levelMaximums.clone();
            copy.minOutputs = minOutputs.clone();
            copy.maxOutputs = maxOutputs.clone();
            // This is a new array, but it holds the same texture id as the original.
            copy.toneCurveTexture = toneCurveTexture.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Uploads R, G, B (each channel curve on top of the composite curve) as a 256x1 texture.
     */
    private void updateToneCurveTexture() {
        // runOnDraw defers the GL calls to the next draw, so they run on the GL thread with a
        // current context.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Nothing is uploaded until all four curves exist. Setting only some of them
                // leaves the existing texture unchanged.
                if (rgbCompositeCurve == null || redCurve == null || greenCurve == null || blueCurve == null) {
                    return;
                }
                if (rgbCompositeCurve.size() < 256 || redCurve.size() < 256 || greenCurve.size() < 256
                        || blueCurve.size() < 256) {
                    return;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, toneCurveTexture[0]);
                byte[] toneCurveBytes = new byte[256 * 4];
                for (int i = 0; i < 256; i++) {
                    // Each channel curve is applied first, as an offset clamped to 0..255. For
                    // example, with i = 100 and a red offset of +20, red becomes 120.
                    float red = Math.min(Math.max(i + redCurve.get(i), 0), 255);
                    float green = Math.min(Math.max(i + greenCurve.get(i), 0), 255);
                    float blue = Math.min(Math.max(i + blueCurve.get(i), 0), 255);
                    // The composite curve is then looked up at the channel result. Continuing the
                    // example, a composite offset of -10 at index 120 stores 110. The (int) cast
                    // drops fractions, and a value in 0..255 fits an unsigned byte.
                    toneCurveBytes[i * 4] = (byte) ((int) Math.min(Math.max(red + rgbCompositeCurve.get((int) red), 0), 255) & 0xff);
                    toneCurveBytes[i * 4 + 1] = (byte) ((int) Math.min(Math.max(green + rgbCompositeCurve.get((int) green), 0), 255) & 0xff);
                    toneCurveBytes[i * 4 + 2] = (byte) ((int) Math.min(Math.max(blue + rgbCompositeCurve.get((int) blue), 0), 255) & 0xff);
                    // Alpha is set to full, since only the RGB entries carry curve data.
                    toneCurveBytes[i * 4 + 3] = (byte) 0xff;
                }
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 256, 1, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(toneCurveBytes));
            }
        });
    }

    /**
     * Offsets (curve value minus identity) for x = 0..255 along a natural cubic spline through
     * the control points (given in 0..1).
     */
    private ArrayList<Float> createSplineCurve(PointF[] points) {
        // A null or empty input returns null rather than an empty list, and this blocks the
        // texture upload.
        if (points == null || points.length <= 0) {
            return null;
        }
        int n = points.length;
        // A copy is sorted, so the caller's array keeps its order.
        PointF[] sorted = points.clone();
        java.util.Arrays.sort(sorted, (a, b) -> Float.compare(a.x, b.x));
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            // Points are scaled from 0..1 to 0..255 so they match the x index of the texture.
            xs[i] = sorted[i].x * 255.0;
            ys[i] = sorted[i].y * 255.0;
        }
        double[] second = secondDerivatives(xs, ys);

        ArrayList<Float> offsets = new ArrayList<>(256);
        for (int x = 0; x < 256; x++) {
            double y;
            // A single point, or any x at or before the first point, takes the first y. With one
            // point at (0.5, 0.5), every x maps to 127.5, so the offset at x = 0 is 127.5.
            if (n == 1 || x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                int k = 0;
                // The search finds segment k with xs[k] < x <= xs[k+1]. It stops at n - 2 so that
                // k + 1 is always a valid index.
                while (k < n - 2 && x > xs[k + 1]) {
                    k++;
                }
                double h = xs[k + 1] - xs[k];
                // Two points with the same x give a zero-width segment. The segment's first y is
                // used there instead of dividing by zero.
                if (h == 0) {
                    y = ys[k];
                } else {
                    double t = (x - xs[k]) / h;
                    double a = 1 - t;
                    // This is the standard cubic-spline evaluation. With only (0,0) and (1,1), the
                    // second derivatives are 0, y equals x, and every offset is 0.
                    y = a * ys[k] + t * ys[k + 1]
                            + ((a * a * a - a) * second[k] + (t * t * t - t) * second[k + 1]) * (h * h) / 6.0;
                }
            }
            y = Math.min(Math.max(y, 0), 255);
            // The list stores the offset from identity, not the level itself. The texture builder
            // adds the index back.
            offsets.add((float) (y - x));
        }
        return offsets;
    }

    /**
     * Solves the tridiagonal system for the spline's second derivatives. The ends are natural:
     * second[0] works out to 0 because u[0] and the starting second[0] are both 0, and second[n-1]
     * is set to 0.
     */
    private double[] secondDerivatives(double[] xs, double[] ys) {
        int n = xs.length;
        double[] second = new double[n];
        // With fewer than three points all second derivatives are 0, so the spline reduces to
        // straight lines between points.
        if (n < 3) {
            return second;
        }
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            double p = sig * second[i - 1] + 2.0;
            second[i] = (sig - 1.0) / p;
            double dy = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6.0 * dy / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        second[n - 1] = 0;
        for (int k = n - 2; k >= 0; k--) {
            // Back-substitution from the right end fills each second derivative from its
            // right-hand neighbour.
            second[k] = second[k] * second[k + 1] + u[k];
        }
        return second;
    }
}
