/*
 * Lazily builds and caches two texture-coordinate buffers for GPUImage rendering, one upright and
 * one vertically flipped. Also reads a pixel offset from resources.
 */
package app.media;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class TextureBuffers {

    /**
     * Each buffer is created on first request and then shared by every caller, so a caller that
     * moves a buffer's position affects later users.
     */
    private static FloatBuffer normalBuffer, flippedBuffer;

    public static FloatBuffer getNormalBuffer(){
        if(normalBuffer == null){
            float[] TEXTURE_NO_ROTATION = TextureRotationUtil.getRotation(Rotation.NORMAL, false, false);
            // A direct buffer in native byte order, four bytes per float, which is the form OpenGL
            // reads from native memory.
            normalBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            // Resetting the position to zero after put lets readers start at the first coordinate.
            normalBuffer.put(TEXTURE_NO_ROTATION).position(0);
        }
        return normalBuffer;
    }
    public static FloatBuffer getFlippedBuffer(){
        if(flippedBuffer == null){
            // The third argument requests a vertical flip, which the normal buffer leaves false.
            float[] TEXTURE_NO_ROTATION = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
            flippedBuffer = ByteBuffer.allocateDirect(TEXTURE_NO_ROTATION.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            flippedBuffer.put(TEXTURE_NO_ROTATION).position(0);
        }
        return flippedBuffer;
    }

    public static int getDefaultOffset(){
        return BaseApplication.getBaseApplication().getResources().getDimensionPixelOffset(R.dimen.dimen_23dp);
    }

}
