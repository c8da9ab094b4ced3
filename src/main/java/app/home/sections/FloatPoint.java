/*
 * Mutable pair of float coordinates with value equality. Float.compare treats NaN as equal to NaN
 * and 0.0f as unequal to -0.0f, and hashCode hashes the same two fields.
 */
package app.home.sections;

import java.util.Objects;

public
    class FloatPoint {
        public float x, y;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FloatPoint that = (FloatPoint) o;
            return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0;
        }

        @Override
        public int hashCode() {

            return Objects.hash(x, y);
        }
    }
