/*
 * Keeps GssFeature objects in order and adds filtering by table name, lookup by identity and
 * conversion from an untyped List.
 */
package com.tordabex.GSS.parser;

import java.util.ArrayList;
import java.util.List;

public class GssFeatureList extends ArrayList<GssFeature> {

    public GssFeatureList subsetWithTableName(String table) {
        GssFeatureList subset = new GssFeatureList();

        for (GssFeature f : this) {
            // Compares without regard to case against the stripped table name; table must be
            // non-null.
            if (table.equalsIgnoreCase(f.getTableNameOnly())) {
                subset.add(f);
            }
        }
        return subset;
    }

    public int findIndex(GssFeature item) {
        int i = 0;
        for (GssFeature f : this) {
            // Uses identity, so an equal but different object is not found.
            if (f == item) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static GssFeatureList fromList(List list) {
        GssFeatureList ret = new GssFeatureList();

        for (int i = 0; i < list.size(); i++) {
            // A non-GssFeature element makes the cast throw.
            ret.add((GssFeature) list.get(i));
        }
        return ret;
    }
}
