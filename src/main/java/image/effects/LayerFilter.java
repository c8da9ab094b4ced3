package image.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import app.attrs.PerspectiveQuad;
import app.listener.DoneCallback;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Draws the layers over the image, one blend pass per visible layer in list order (the last layer
 * is on top). Each layer's bitmap is placed through its quad (corners in image coordinates, 0..1)
 * and blended with its own mode and opacity. The source bitmap is the mask: a layer shows only
 * where its red channel is set. With no visible layer the image passes through unchanged.
 */
public class LayerFilter extends GPUImageFilterGroup {

    public interface LayerListener {
        void onLayerCreated(Layer layer);
    }

    /**
     * One layer: where it sits (quad), whether it is drawn, and the pass that blends it.
     */
    public static class Layer {
        public int id = -1;
        public PerspectiveQuad quad;
        public boolean hidden;
        public final BlendFilter blendFilter = new BlendFilter();

        /** The index of a FilterCreater.BlendModes constant. */
        public void setBlendMode(int blendModeIndex) {
            blendFilter.setBlendMode(blendModeIndex);
        }

        public int getBlendModeIndex() {
            return blendFilter.getBlendMode();
        }
    }

    /**
     * Blends the layer bitmap (second input) over the input. layerTransform maps image coordinates
     * to the layer's own 0..1 coordinates; outside that square the input is kept. Blend modes in
     * FilterCreater.BlendModes order: normal, screen, multiply, overlay, soft light, hard light,
     * lighten, darken. The mask uses texture unit 4.
     */
    public static class BlendFilter extends GPUImageTwoInputFilter {
        public static final String LAYER_BLEND_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform sampler2D maskImageTexture;\n" +
                "uniform highp float layerTransform[9];\n" +
                "uniform lowp float hasMask;\n" +
                "uniform lowp float opacity;\n" +
                "uniform lowp float groupOpacity;\n" +
                "uniform lowp float blendMode;\n" +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    highp float w = layerTransform[6] * textureCoordinate.x + layerTransform[7] * textureCoordinate.y + layerTransform[8];\n" +
                "    highp vec2 layerCoordinate = vec2(layerTransform[0] * textureCoordinate.x + layerTransform[1] * textureCoordinate.y + layerTransform[2],\n" +
                "            layerTransform[3] * textureCoordinate.x + layerTransform[4] * textureCoordinate.y + layerTransform[5]) / w;\n" +
                "    if (layerCoordinate.x < 0.0 || layerCoordinate.x > 1.0 || layerCoordinate.y < 0.0 || layerCoordinate.y > 1.0) {\n" +
                "        gl_FragColor = base;\n" +
                "        return;\n" +
                "    }\n" +
                "    lowp vec4 layer = texture2D(inputImageTexture2, layerCoordinate);\n" +
                "    if (layer.a > 0.0) {\n" +
                "        layer.rgb = layer.rgb / layer.a;\n" +
                "    }\n" +
                "    lowp vec3 blended = layer.rgb;\n" +
                "    if (blendMode > 0.5 && blendMode < 1.5) {\n" +
                "        blended = 1.0 - (1.0 - base.rgb) * (1.0 - layer.rgb);\n" +
                "    } else if (blendMode > 1.5 && blendMode < 2.5) {\n" +
                "        blended = base.rgb * layer.rgb;\n" +
                "    } else if (blendMode > 2.5 && blendMode < 3.5) {\n" +
                "        blended = mix(2.0 * base.rgb * layer.rgb, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - layer.rgb), step(0.5, base.rgb));\n" +
                "    } else if (blendMode > 3.5 && blendMode < 4.5) {\n" +
                "        blended = mix(2.0 * base.rgb * layer.rgb + base.rgb * base.rgb * (1.0 - 2.0 * layer.rgb),\n" +
                "                sqrt(base.rgb) * (2.0 * layer.rgb - 1.0) + 2.0 * base.rgb * (1.0 - layer.rgb), step(0.5, layer.rgb));\n" +
                "    } else if (blendMode > 4.5 && blendMode < 5.5) {\n" +
                "        blended = mix(2.0 * base.rgb * layer.rgb, 1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - layer.rgb), step(0.5, layer.rgb));\n" +
                "    } else if (blendMode > 5.5 && blendMode < 6.5) {\n" +
                "        blended = max(base.rgb, layer.rgb);\n" +
                "    } else if (blendMode > 6.5) {\n" +
                "        blended = min(base.rgb, layer.rgb);\n" +
                "    }\n" +
                "    lowp float weight = layer.a * opacity * groupOpacity;\n" +
                "    if (hasMask > 0.5) {\n" +
                "        weight = weight * texture2D(maskImageTexture, textureCoordinate).r;\n" +
                "    }\n" +
                "    gl_FragColor = vec4(mix(base.rgb, blended, weight), base.a);\n" +
                "}";

        private float opacity = 1f;
        private float groupOpacity = 1f;
        private int blendMode;
        private float[] layerTransform = {1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f};
        private int maskTextureId = OpenGlUtils.NO_TEXTURE;
        private int opacityLocation;
        private int groupOpacityLocation;
        private int blendModeLocation;
        private int layerTransformLocation;
        private int hasMaskLocation;
        private int maskTextureLocation;

        public BlendFilter() {
            super(LAYER_BLEND_FRAGMENT_SHADER);
        }

        @Override
        public void onInit() {
            super.onInit();
            opacityLocation = GLES20.glGetUniformLocation(getProgram(), "opacity");
            groupOpacityLocation = GLES20.glGetUniformLocation(getProgram(), "groupOpacity");
            blendModeLocation = GLES20.glGetUniformLocation(getProgram(), "blendMode");
            layerTransformLocation = GLES20.glGetUniformLocation(getProgram(), "layerTransform");
            hasMaskLocation = GLES20.glGetUniformLocation(getProgram(), "hasMask");
            maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskImageTexture");
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // The values set before the program existed are sent again now their locations are known.
            setOpacity(opacity);
            setGroupOpacity(groupOpacity);
            setBlendMode(blendMode);
            setLayerTransform(layerTransform);
        }

        @Override
        protected void onDrawArraysPre() {
            super.onDrawArraysPre();
            GLES20.glUniform1f(hasMaskLocation, maskTextureId != OpenGlUtils.NO_TEXTURE ? 1f : 0f);
            if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
                GLES20.glUniform1i(maskTextureLocation, 4);
            }
        }

        /** A new bitmap replaces the layer texture (the base class uploads only the first one). */
        @Override
        public void setBitmap(final Bitmap bitmap) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (mFilterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
                        mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
                    }
                }
            });
            super.setBitmap(bitmap);
        }

        public void setOpacity(float opacity) {
            this.opacity = opacity;
            setFloat(opacityLocation, opacity);
        }

        public float getOpacity() {
            return opacity;
        }

        void setGroupOpacity(float groupOpacity) {
            this.groupOpacity = groupOpacity;
            setFloat(groupOpacityLocation, groupOpacity);
        }

        void setBlendMode(int blendMode) {
            this.blendMode = blendMode;
            setFloat(blendModeLocation, blendMode);
        }

        int getBlendMode() {
            return blendMode;
        }

        void setLayerTransform(float[] layerTransform) {
            this.layerTransform = layerTransform;
            setFloatArray(layerTransformLocation, layerTransform);
        }

        /** Called on the GL thread with the group's mask texture. */
        void setMaskTexture(int maskTextureId) {
            this.maskTextureId = maskTextureId;
        }
    }

    private final ArrayList<Layer> layers = new ArrayList<>();
    private final GPUImageFilter passThroughFilter = new GPUImageFilter();
    private int nextLayerId;
    private int width;
    private int height;
    private float aspectRatio = 1f;
    private float opacity = 1f;
    private Bitmap sourceBitmap;
    private int maskTextureId = OpenGlUtils.NO_TEXTURE;

    public LayerFilter() {
        addFilter(passThroughFilter);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Textures do not outlive the program, so the mask is uploaded again.
        if (sourceBitmap != null) {
            setSourceBitmap(sourceBitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (maskTextureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{maskTextureId}, 0);
        }
        maskTextureId = OpenGlUtils.NO_TEXTURE;
    }

    /** Image size in pixels; layer sizes are measured against it. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Image height over width. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** The mask the layers are drawn through, as an image-sized bitmap (red channel). */
    public void setSourceBitmap(final Bitmap bitmap) {
        sourceBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (bitmap.isRecycled()) {
                    return;
                }
                maskTextureId = OpenGlUtils.loadTexture(bitmap, maskTextureId, false);
                for (GPUImageFilter filter : mFilters) {
                    if (filter instanceof BlendFilter) {
                        ((BlendFilter) filter).setMaskTexture(maskTextureId);
                    }
                }
            }
        });
    }

    /** Opacity of every layer together, on top of each layer's own opacity. */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
        for (Layer layer : layers) {
            layer.blendFilter.setGroupOpacity(opacity);
        }
    }

    /**
     * Adds the layer with the bitmap, centred at (x, y) in image coordinates and sized to the
     * bitmap's pixels times scale. A layer already in the filter keeps its place and only takes
     * the new bitmap. The listener hears of the layer once it is in the list.
     */
    public void addLayer(Bitmap bitmap, LayerListener listener, Layer layer, float scale, float x, float y) {
        if (!layers.contains(layer)) {
            layer.id = nextLayerId++;
            float halfWidth = bitmap.getWidth() * scale / width / 2f;
            float halfHeight = halfWidth * bitmap.getHeight() / bitmap.getWidth() / aspectRatio;
            layer.quad = new PerspectiveQuad();
            layer.quad.setTopLeft(new Point(x - halfWidth, y - halfHeight));
            layer.quad.setTopRight(new Point(x + halfWidth, y - halfHeight));
            layer.quad.setBottomRight(new Point(x + halfWidth, y + halfHeight));
            layer.quad.setBottomLeft(new Point(x - halfWidth, y + halfHeight));
            layers.add(layer);
        }
        layer.blendFilter.setBitmap(bitmap);
        refreshLayer(layer);
        commit();
        if (listener != null) {
            listener.onLayerCreated(layer);
        }
    }

    /** One new layer per bitmap, in order, each at its own pixel size in the centre. */
    public void setBitmaps(ArrayList<Bitmap> bitmaps, LayerListener listener) {
        for (Bitmap bitmap : bitmaps) {
            addLayer(bitmap, listener, new Layer(), 1f, 0.5f, 0.5f);
        }
    }

    public void removeLayer(Layer layer, DoneCallback callback) {
        layers.remove(layer);
        commit();
        if (callback != null) {
            callback.onDone();
        }
    }

    public int getCount() {
        return layers.size();
    }

    /** The live list: reordering it and calling commit reorders the drawing. */
    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public Layer getLayer(int index) {
        return layers.get(index);
    }

    /** Sends the layer's quad to its pass as the map from image to layer coordinates. */
    public void refreshLayer(Layer layer) {
        ArrayList<Point> corners = layer.quad.getCorners();
        MatOfPoint2f quadPoints = new MatOfPoint2f(corners.get(0), corners.get(1), corners.get(2), corners.get(3));
        MatOfPoint2f squarePoints = new MatOfPoint2f(new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1));
        Mat transform = Imgproc.getPerspectiveTransform(quadPoints, squarePoints);
        float[] matrix = new float[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                matrix[3 * i + j] = (float) transform.get(i, j)[0];
            }
        }
        quadPoints.release();
        squarePoints.release();
        transform.release();
        layer.blendFilter.setLayerTransform(matrix);
    }

    /** Copies placement, visibility, blend mode and opacities from the other filter's layers, by index. */
    public void copyFrom(LayerFilter other) {
        for (int i = 0; i < layers.size() && i < other.layers.size(); i++) {
            Layer source = other.layers.get(i);
            Layer target = layers.get(i);
            ArrayList<Point> corners = source.quad.getCorners();
            target.quad = new PerspectiveQuad();
            target.quad.setTopLeft(corners.get(0).clone());
            target.quad.setTopRight(corners.get(1).clone());
            target.quad.setBottomRight(corners.get(2).clone());
            target.quad.setBottomLeft(corners.get(3).clone());
            target.hidden = source.hidden;
            target.setBlendMode(source.getBlendModeIndex());
            target.blendFilter.setOpacity(source.blendFilter.getOpacity());
            refreshLayer(target);
        }
        setOpacity(other.opacity);
        commit();
    }

    /** Rebuilds the passes from the layer list; the swap happens on the GL thread before the next draw. */
    public void commit() {
        final List<GPUImageFilter> passes = new ArrayList<>();
        for (Layer layer : layers) {
            if (!layer.hidden) {
                layer.blendFilter.setGroupOpacity(opacity);
                passes.add(layer.blendFilter);
            }
        }
        if (passes.isEmpty()) {
            passes.add(passThroughFilter);
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                for (GPUImageFilter filter : mFilters) {
                    if (!passes.contains(filter) && filter.isInitialized()) {
                        filter.destroy();
                    }
                }
                mFilters.clear();
                mFilters.addAll(passes);
                for (GPUImageFilter filter : passes) {
                    if (!filter.isInitialized()) {
                        filter.init();
                    }
                    if (filter instanceof BlendFilter) {
                        ((BlendFilter) filter).setMaskTexture(maskTextureId);
                    }
                }
                updateMergedFilters();
                onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        });
    }
}
