package dc;

/**
 * A model's 2x2 transform: m00/m01 the first row, m10/m11 the second. New instances are the
 * identity.
 */
public class Transform {
    public float m00 = 1.0f;
    public float m01 = 0.0f;
    public float m10 = 0.0f;
    public float m11 = 1.0f;
}
