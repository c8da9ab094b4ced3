/*
 * Uniform setters and a draw-queue hook that filters write through.
 */
package app.filter4;

public interface FilterHost {
    void setFloatVec3(int location, float[] arrayValue);
    void setFloat(int location, final float floatValue);
    void runOnDraw(final Runnable runnable);
}
