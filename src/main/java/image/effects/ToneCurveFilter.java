/*
 * Applies tone curves and then a vignette with a protected circle, as two filters run in order
 * inside a filter group. The curve setters pass straight through to the curve filter. The vignette
 * setters keep each value in a field and send it through the vignette filter, looking up uniform
 * locations in a shared map. That map is filled only in the vignette's onInitialized, which then
 * resends every stored value, so values set before initialisation still reach the shader.
 */
package image.effects;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Tone curves followed by a vignette that darkens towards the edges by the vignette factor; a
 * circle around the exclude point (radius and soft edge in image widths) is kept free of it. The
 * aspect ratio (height over width) keeps the circle round.
 */
public class ToneCurveFilter extends GPUImageFilterGroup {
    /**
     * Darkening starts 0.3 from the centre and is full at 0.75, multiplied by vignetteFactor. The
     * y offset from the circle point is scaled by aspectRatio so that distances are measured in
     * width units, and pixels closer than radius minus blur size are left untouched. Example: a
     * pixel 0.5 from the centre, fully outside the circle, with vignetteFactor 1 keeps about 58%
     * of its colour.
     */
    public static final String VIGNETTE_EXCLUDE_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float vignetteFactor;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform highp vec2 excludeCirclePoint;\n" +
            "uniform highp float excludeCircleRadius;\n" +
            "uniform highp float excludeBlurSize;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 source = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float edge = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
            "    lowp float darken = smoothstep(0.3, 0.75, edge) * vignetteFactor;\n" +
            "    highp vec2 p = vec2(textureCoordinate.x, (textureCoordinate.y - excludeCirclePoint.y) * aspectRatio + excludeCirclePoint.y);\n" +
            "    highp float d = distance(p, excludeCirclePoint);\n" +
            "    lowp float outside = smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, d);\n" +
            "    gl_FragColor = vec4(source.rgb * (1.0 - darken * outside), source.a);\n" +
            "}";

    private final GPUImageToneCurveFilter curves;
    private final GPUImageFilter vignette;
    private float vignetteFactor;
    private float aspectRatio = 1f;
    private PointF excludeCirclePoint = new PointF(0.5f, 0.5f);
    private float excludeCircleRadius;
    private float excludeBlurSize;
    /**
     * Uniform locations by name. It is a ConcurrentHashMap because it is written during
     * initialisation and read by the setters, which can be called at other times.
     */
    private final Map<String, Integer> locations = new ConcurrentHashMap<>();

    public ToneCurveFilter() {
        curves = new GPUImageToneCurveFilter();
        vignette = new GPUImageFilter(GPUImageFilter.NO_FILTER_VERTEX_SHADER, VIGNETTE_EXCLUDE_FRAGMENT_SHADER) {
            @Override
            public void onInitialized() {
                super.onInitialized();
                // Locations are looked up here rather than in onInit because this anonymous filter
                // overrides only onInitialized.
                for (String name : new String[]{"vignetteFactor", "aspectRatio", "excludeCirclePoint",
                        "excludeCircleRadius", "excludeBlurSize"}) {
                    locations.put(name, GLES20.glGetUniformLocation(getProgram(), name));
                }
                // Resends the stored fields now that real locations exist, so values set before
                // initialisation take effect.
                setVignetteFactor(vignetteFactor);
                setAspectRatio(aspectRatio);
                setExcludeCirclePoint(excludeCirclePoint);
                setExcludeCircleRadius(excludeCircleRadius);
                setExcludeBlurSize(excludeBlurSize);
            }
        };
        // The order matters: the group runs the curves first and feeds their output into the
        // vignette.
        addFilter(curves);
        addFilter(vignette);
    }

    /**
     * Returns -1 for names not yet cached. OpenGL ignores uniform calls at location -1, so setters
     * called before initialisation only update the field.
     */
    private int location(String name) {
        Integer cached = locations.get(name);
        return cached != null ? cached : -1;
    }

    public void setRgbCompositeControlPoints(PointF[] points) {
        curves.setRgbCompositeControlPoints(points);
    }

    public void setRedControlPoints(PointF[] points) {
        curves.setRedControlPoints(points);
    }

    public void setGreenControlPoints(PointF[] points) {
        curves.setGreenControlPoints(points);
    }

    public void setBlueControlPoints(PointF[] points) {
        curves.setBlueControlPoints(points);
    }

    public void setVignetteFactor(float vignetteFactor) {
        this.vignetteFactor = vignetteFactor;
        vignette.setFloat(location("vignetteFactor"), vignetteFactor);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        vignette.setFloat(location("aspectRatio"), aspectRatio);
    }

    /**
     * The point object is kept, not copied, and is resent as it is on initialisation.
     */
    public void setExcludeCirclePoint(PointF point) {
        this.excludeCirclePoint = point;
        vignette.setPoint(location("excludeCirclePoint"), point);
    }

    public void setExcludeCircleRadius(float radius) {
        this.excludeCircleRadius = radius;
        vignette.setFloat(location("excludeCircleRadius"), radius);
    }

    public void setExcludeBlurSize(float blurSize) {
        this.excludeBlurSize = blurSize;
        vignette.setFloat(location("excludeBlurSize"), blurSize);
    }
}
