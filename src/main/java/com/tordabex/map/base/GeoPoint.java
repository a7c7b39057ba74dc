/*
 * A point with float x and y coordinates. It can be built empty at 0,0, from two floats, by
 * copying another point, or by splitting a two-part text such as "a,b" or "a b". Its text form is
 * the two values joined by a comma, and clone returns a new GeoPoint rather than a plain
 * Point2D.Float.
 */
package com.tordabex.map.base;

import com.tordabex.Util.MathUtil;
import com.tordabex.map.projection.geom.Point2D;

public class GeoPoint extends Point2D.Float {
    public GeoPoint() {
        super(0f, 0f);
    }

    public GeoPoint(float x, float y) {
        super(x, y);
    }

    public GeoPoint(GeoPoint pt) {
        super(pt.x, pt.y);
    }

    public static GeoPoint parse(String arg) throws IllegalArgumentException {
        return parse(arg, ",");
    }

    public static GeoPoint parseGML(String arg) throws IllegalArgumentException {
        return parse(arg, " ");
    }

    /**
     * The delimiter is a regular expression passed to String.split, and trailing empty parts are
     * dropped, so "1,2," still gives two parts. With a space delimiter, "1  2" gives three parts
     * and throws.
     */
    public static GeoPoint parse(String argLattLong, String delim) throws IllegalArgumentException {
        String[] parts = argLattLong.split(delim);
        if (parts.length != 2) {
            throw new IllegalArgumentException();
        }

        GeoPoint pt = new GeoPoint();
        pt.x = MathUtil.atof(parts[0].trim());
        pt.y = MathUtil.atof(parts[1].trim());

        return pt;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }

    @Override
    public GeoPoint clone() {
        return new GeoPoint(x, y);
    }
}
