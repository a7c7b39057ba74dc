/*
 * Two concrete point classes with public, mutable coordinates. Float carries value equality,
 * hashing, a copy and readable text, while Double is a bare holder that Projection fills in place
 * as its output parameter.
 */
package com.tordabex.map.projection.geom;

/**
 * Points in the shape of java.awt.geom.Point2D, which Android lacks.
 */
public abstract class Point2D {

    public static class Float extends Point2D {
        public float x;
        public float y;

        public Float(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public boolean equals(Object o) {
            // Only another Point2D.Float can match; Float.compare treats NaN as equal to itself
            // and 0.0 as different from -0.0, unlike ==.
            if (!(o instanceof Float)) return false;
            Float p = (Float) o;
            return java.lang.Float.compare(x, p.x) == 0 && java.lang.Float.compare(y, p.y) == 0;
        }

        @Override
        public int hashCode() {
            // Uses the same bit patterns that equals compares, so equal points always hash alike.
            return 31 * java.lang.Float.floatToIntBits(x) + java.lang.Float.floatToIntBits(y);
        }

        @Override
        public Float clone() {
            return new Float(x, y);
        }

        @Override
        public String toString() {
            return "Point2D.Float[" + x + ", " + y + "]";
        }
    }

    public static class Double extends Point2D {
        public double x;
        public double y;

        public Double() {
        }

        public Double(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
