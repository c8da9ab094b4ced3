/*
 * Float versions of ceil, cos, sin and sqrt that compute in double through Math and narrow the
 * result to float.
 */
package app.math;

public class FloatMath {
    public static float ceil(float value) {
        return (float) Math.ceil(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }
}
