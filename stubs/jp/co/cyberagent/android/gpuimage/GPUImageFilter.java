// Stands in for GPUImage for Android (1.x package layout, forked members): rendering without GL.
// The filter keeps its shaders and parameters; uniform values are stored, not sent to a GL program.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private static int nextProgramId = 1;

    private final LinkedList<Runnable> mRunOnDraw;
    private String mVertexShader;
    private String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private boolean mIsInitialized;
    /** Uniform values by location, as the setters last stored them. */
    protected final Map<Integer, Object> mUniformValues = new HashMap<>();

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        mRunOnDraw = new LinkedList<>();
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /** Fork: swaps the shaders before the filter is initialised. */
    public void reinit(final String vertexShader, final String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
        mIsInitialized = false;
    }

    public final void init() {
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    /** No GL here: the program is an id handed out in order; the shaders stay as given. */
    public void onInit() {
        synchronized (GPUImageFilter.class) {
            // Unlike the library, which compiles the two shaders into a GL program and queries the
            // position, texture and coordinate locations from it, this stub takes the next number
            // from a class-wide counter and sets the locations to fixed values, so a broken shader
            // never fails here.
            mGLProgId = nextProgramId++;
        }
        mGLAttribPosition = 0;
        mGLUniformTexture = 0;
        mGLAttribTextureCoordinate = 1;
        mIsInitialized = true;
    }

    public void onInitialized() {
    }

    public final void destroy() {
        // No GL program is deleted here, unlike the library's destroy.
        mIsInitialized = false;
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /** Runs the pending tasks and the pre-draw hook; nothing is drawn. */
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        onDrawArraysPre();
    }

    protected void onDrawArraysPre() {
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (mRunOnDraw) {
                if (mRunOnDraw.isEmpty()) {
                    return;
                }
                task = mRunOnDraw.removeFirst();
            }
            task.run();
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public int getProgram() {
        return mGLProgId;
    }

    public void setInteger(final int location, final int intValue) {
        mUniformValues.put(location, intValue);
    }

    /**
     * Here the value is stored under its location at once; the library queues a GL upload with
     * runOnDraw that only happens on the next draw.
     */
    public void setFloat(final int location, final float floatValue) {
        mUniformValues.put(location, floatValue);
    }

    public void setFloatVec2(final int location, final float[] arrayValue) {
        mUniformValues.put(location, arrayValue.clone());
    }

    public void setFloatVec3(final int location, final float[] arrayValue) {
        mUniformValues.put(location, arrayValue.clone());
    }

    public void setFloatVec4(final int location, final float[] arrayValue) {
        mUniformValues.put(location, arrayValue.clone());
    }

    public void setFloatArray(final int location, final float[] arrayValue) {
        // The stub keeps a copy of the array as it is now; the library reads the caller's array
        // when the queued upload runs, so later edits to it before a draw still reach GL there.
        mUniformValues.put(location, arrayValue.clone());
    }

    public void setPoint(final int location, final PointF point) {
        mUniformValues.put(location, new float[]{point.x, point.y});
    }

    public void setUniformMatrix3f(final int location, final float[] matrix) {
        mUniformValues.put(location, matrix.clone());
    }

    public void setUniformMatrix4f(final int location, final float[] matrix) {
        mUniformValues.put(location, matrix.clone());
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
