/*
 * An axis-aligned rectangle stored as public float corners, with (x1,y1) meant as the low corner
 * and (x2,y2) as the high corner. Every constructor except the default one ends with normalize to
 * set that order. The other methods give center and size, test containment, overlap and
 * separation, and scale the corners in place. Because the fields are public and the scaling
 * methods do not renormalize, the order can be lost after construction.
 */
package com.tordabex.map.base;

public class GeoRect {
    public float x1, y1, x2, y2;

    public GeoRect() {
        x1 = y1 = x2 = y2 = 0f;
    }

    public GeoRect(GeoRect rc) {
        x1 = rc.x1;
        y1 = rc.y1;
        x2 = rc.x2;
        y2 = rc.y2;

        normalize();
    }

    public GeoRect(GeoPoint pt1, GeoPoint pt2) {
        this(pt1.x, pt1.y, pt2.x, pt2.y);
    }

    public GeoRect(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;

        normalize();
    }

    public GeoRect(GeoPoint pt, float width, float height) {
        x1 = pt.x - width / 2f;
        y1 = pt.y - height / 2f;
        x2 = pt.x + width / 2f;
        y2 = pt.y + height / 2f;

        normalize();
    }

    /**
     * Each axis is swapped on its own, so (5,1,2,3) becomes (2,1,5,3).
     */
    public void normalize() {
        if (x1 > x2) {
            float tmp = x1;
            x1 = x2;
            x2 = tmp;
        }

        if (y1 > y2) {
            float tmp = y1;
            y1 = y2;
            y2 = tmp;
        }
    }

    public GeoPoint getCenter() {
        GeoPoint pt = new GeoPoint();

        // This relies on normalized corners: for x1=2 and x2=6 it gives 4, but unswapped x1=6 and
        // x2=2 would give 8.
        pt.x = getWidth() / 2f + x1;
        pt.y = getHeight() / 2f + y1;

        return pt;
    }


    public float getWidth() {
        return Math.abs(x2 - x1);
    }

    public float getHeight() {
        return Math.abs(y2 - y1);
    }

    public boolean contains(GeoPoint pt) {

        if (pt == null) {
            return false;
        }

        // Edges are inclusive, so a point lying on the border counts as inside.
        return (x1 <= pt.x && x2 >= pt.x && y1 <= pt.y && y2 >= pt.y);
    }

    public void divide(float scale) {
        x1 /= scale;
        y1 /= scale;
        x2 /= scale;
        y2 /= scale;
    }

    public void mul(float scale) {
        x1 *= scale;
        y1 *= scale;
        x2 *= scale;
        y2 *= scale;
    }

    public boolean intersect(GeoRect rc) {
        float w1 = getWidth();
        float h1 = getHeight();

        float w2 = rc.getWidth();
        float h2 = rc.getHeight();

        // A rectangle of zero width or height never intersects anything, not even itself.
        if (w2 <= 0f || h2 <= 0f || w1 <= 0f || h1 <= 0f) {
            return false;
        }

        float rc1x1 = x1;
        float rc1y1 = y1;

        float rc2x1 = rc.x1;
        float rc2y1 = rc.y1;

        float rc2x2 = rc2x1 + w2;
        float rc2y2 = rc2y1 + h2;

        float rc1x2 = rc1x1 + w1;
        float rc1y2 = rc1y1 + h1;

        // Test for disjunction.

        if (
                (rc2x2 >= rc2x1 && rc2x2 <= rc1x1)
                        || (rc2y2 >= rc2y1 && rc2y2 <= rc1y1)
                        || (rc1x2 >= rc1x1 && rc1x2 <= rc2x1)
                        || (rc1y2 >= rc1y1 && rc1y2 <= rc2y1)
                ) {
            return false;
        }

        return true;
    }

    public boolean outBound(GeoRect rc) {
        // Shared edges are not out of bounds here, so rc.x2 == x1 gives false, even though
        // intersect reports such rectangles as disjoint.
        return (
                rc.x2 < x1
                        || rc.x1 > x2
                        || rc.y1 > y2
                        || rc.y2 < y1
        );
    }

    @Override
    public GeoRect clone() {
        return new GeoRect(x1, y1, x2, y2);
    }

    public boolean isValid() {
        return (getWidth() != 0f && getHeight() != 0f);
    }

    public void divAdjusted(long scale) {
        // The low corner is truncated toward zero, so -15 with a scale of 10 becomes -1.
        x1 = (long) (x1 / scale);
        y1 = (long) (y1 / scale);

        // The scale is added before the long division, so x2=25 with a scale of 10 gives 35/10 =
        // 3, which widens the far edge.
        x2 = (long) Math.ceil(x2 + scale) / scale;
        y2 = (long) Math.ceil(y2 + scale) / scale;
    }

    public void mulAdjusted(long scale) {
        x1 = (long) (x1 * scale);
        y1 = (long) (y1 * scale);
        x2 = (long) (x2 * scale);
        y2 = (long) (y2 * scale);
    }
}
