/*
 * Builds a Projection from a PROJ.4 text, the way to reach its package-private constructor.
 */
package com.tordabex.map.projection.proj4;

public class ProjectionFactory {
    public static Projection fromPROJ4Specification(String spec) {
        return new Projection(spec);
    }
}
