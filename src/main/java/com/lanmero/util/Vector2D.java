package com.lanmero.util;

import android.graphics.PointF;

/**
 * Represents a vector with 2 dimensions.
 */
public class Vector2D extends PointF {
  /**
   * The difference between the angles made by two vectors. Both vectors are normalized in place.
   *
   * @param lhs The vector the angle is measured from
   * @param rhs The vector the angle is measured to
   * @return The angle which is difference between 2 vectors angles.
   */
  public static float angleBetween(Vector2D lhs, Vector2D rhs) {
    // Both arguments are modified. The result is in radians and is not wrapped, so it lies between
    // -2π and 2π. For example, (1,0) to (0,1) gives π/2.
    lhs.normalize();
    rhs.normalize();
    return (float) (Math.atan2(rhs.y, rhs.x) - Math.atan2(lhs.y, lhs.x));
  }

  public void normalize() {
    // A zero-length vector gives 0/0, so x and y both become NaN.
    float len = (float) Math.sqrt(x * x + y * y);
    x /= len;
    y /= len;
  }
}
