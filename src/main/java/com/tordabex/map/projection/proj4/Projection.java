package com.tordabex.map.projection.proj4;

import com.tordabex.map.projection.geom.Point2D;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * A projected CRS given by a PROJ.4 text; converts from and to WGS84 degrees through proj4j.
 */
public class Projection {
    private final CoordinateReferenceSystem mCrs;
    private final CoordinateTransform mForward;
    private final CoordinateTransform mInverse;

    Projection(String spec) {
        CRSFactory crsFactory = new CRSFactory();
        mCrs = crsFactory.createFromParameters(null, spec);
        CoordinateReferenceSystem wgs84 = crsFactory.createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs");
        CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
        mForward = ctFactory.createTransform(wgs84, mCrs);
        mInverse = ctFactory.createTransform(mCrs, wgs84);
    }

    public double getFromMetres() {
        return mCrs.getProjection().getFromMetres();
    }

    /** (longitude, latitude) in degrees to projected units. */
    public Point2D.Double transform(double x, double y, Point2D.Double dst) {
        return run(mForward, x, y, dst);
    }

    /** Projected units to (longitude, latitude) in degrees. */
    public Point2D.Double inverseTransform(Point2D.Double src, Point2D.Double dst) {
        return run(mInverse, src.x, src.y, dst);
    }

    private static Point2D.Double run(CoordinateTransform ct, double x, double y, Point2D.Double dst) {
        ProjCoordinate out = new ProjCoordinate();
        // proj4j transforms are not safe to share between threads.
        synchronized (ct) {
            ct.transform(new ProjCoordinate(x, y), out);
        }
        dst.x = out.x;
        dst.y = out.y;
        return dst;
    }
}
