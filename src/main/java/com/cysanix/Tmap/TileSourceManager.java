/*
 * Builds tile source descriptors for one tile server whose root is held in a static prefix. Each
 * getter pairs a path template with a fixed zoom range, tile size and size hints. The nested
 * template class stores these values and expands the template into one URL per tile. It can also
 * work out the image extension from a local folder of cached tiles. setBaseUrl has to run before
 * the getters, because they read the prefix at call time and bake it into the template string.
 */
package com.cysanix.Tmap;

import java.io.File;
import java.text.MessageFormat;

/**
 * Class for manage url of tile resource
 */
public class TileSourceManager {

    /**
     * Shared by every getter below; a source built before setBaseUrl keeps whatever prefix was
     * current when it was built.
     */
    private static String baseUrl = null;

    public static void setBaseUrl(String url){
        baseUrl = url + "/tms/";
    }

    /**
     * Arguments map to name, template, extension, max zoom 19, min zoom 3, tile size 512, bit
     * density 8 and average size 18000. The 8-argument constructor leaves the vertical order at 1
     * and enables the base map.
     */
    public static TileOriginTemplate getHDTileSource() {
        return new TileOriginTemplate("Tmap",
                baseUrl+"1.0.0/hd_tile/{0}/{1}/{2}.png",
                ".png", 19, 3, 512, 8, 18 * 1000);
    }

    public static TileOriginTemplate getENGTileSource() {
        return new TileOriginTemplate("Tmap",
                baseUrl+"1.0.0/topEnBase/{0}/{1}/{2}.png",
                ".png", 19, 3, 512, 8, 18 * 1000);
    }

    public static TileOriginTemplate getCNTileSource() {
        return new TileOriginTemplate("Tmap",
                baseUrl+"1.0.0/topCnBase/{0}/{1}/{2}.png",
                ".png", 19, 3, 512, 8, 18 * 1000);
    }

    /**
     * Differs from its siblings only in path and in using 256-pixel tiles instead of 512.
     */
    public static TileOriginTemplate getNormalTileSource() {
        return new TileOriginTemplate("Tmap",
                baseUrl+"1.0.0/topKoBaseSD/{0}/{1}/{2}.png",
                ".png", 19, 3, 256, 8, 18 * 1000);
    }

    public static TileOriginTemplate getCONTileSource() {
        return new TileOriginTemplate("Tmap",
                baseUrl+"1.0.0/topKoContrast/{0}/{1}/{2}.png",
                ".png", 19, 3, 512, 8, 18 * 1000);
    }

    public static class TileOriginTemplate implements ITileOrigin {

        private int mMaxZoom = 0;
        private int mMinZoom = 0;
        protected int mVIndexOrder = 0;
        protected int mTileSize = 0;
        private String mName = "";
        protected String mUrlToLoad = "";
        private boolean mBaseMapEnable = false;
        private int mBitDensity = 0;
        private int mAvgSize = 0;
        protected MapUtils mMapUtils = null;

        protected String mExt = "";

        public TileOriginTemplate(String pName, String pUrlToLoad,
                                  String exttail, int aMaxZoom, int aMinZoom, int aTileSize,
                                  int ptBitDens, int avgSize, int aVIndexOrder, boolean enableBaseMap) {


            this.mMaxZoom = aMaxZoom;
            this.mTileSize = aTileSize;
            this.mMinZoom = aMinZoom;

            // Only 0 maps to 1; any other value, such as 1 or 2, maps to -1.
            this.mVIndexOrder = (aVIndexOrder == 0) ? 1 : -1;


            this.mUrlToLoad = pUrlToLoad;
            this.mBaseMapEnable = enableBaseMap;
            this.mExt = exttail;
            this.mAvgSize = avgSize;

            this.mMapUtils = new MapUtils();
            this.mName = pName;
            this.mBitDensity = ptBitDens;
        }

        public TileOriginTemplate(File folder, String url, String name) {
            // Uses the extension of the first cached tile found under the folder, or ".jpg" when
            // none is found; the zoom and size values match the two-argument constructor.
            this(name, url, determineExt(folder, ".jpg"), 18, 1, 512, 16, 20 * 1000);
        }

        private static String determineExt(File folder, String defaultValue) {
            String ext = findTile(folder);
            if (ext != null) {
                return ext;
            }
            return defaultValue;
        }

        /**
         * Searches depth first and stops at the first match, so with mixed formats the result
         * depends on listing order. A file named "12.png.tile" yields ".png", dot included. A name
         * such as "a.tile" has no inner dot, so the search moves on to the next file.
         */
        private static String findTile(File folder) {
            if (folder.isDirectory()) {
                File[] files = folder.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        String result = findTile(file);
                        if (result != null) {
                            return result;
                        }
                    } else {
                        String filename = file.getName();
                        if (filename.endsWith(".tile")) {
                            filename = filename.substring(0, filename.length() - ".tile".length());
                            int lastDot = filename.lastIndexOf(".");
                            if (lastDot != -1) {
                                filename = filename.substring(lastDot, filename.length());
                                return filename;
                            }
                        }
                    }
                }
            }
            return null;
        }

        public TileOriginTemplate(String pName, String pUrlToLoad) {
            this(pName, pUrlToLoad, ".jpg", 18, 1, 512, 16, 20 * 1000);
        }

        public TileOriginTemplate(String pName, String pUrlToLoad,
                                  String exttail, int aMaxZoom, int aMinZoom, int aTileSize,
                                  int ptBitDens, int avgSize) {
            // Passes vertical order 0, which becomes 1, and turns the base map on.
            this(pName, pUrlToLoad, exttail, aMaxZoom, aMinZoom, aTileSize, ptBitDens, avgSize, 0, true);
        }

        @Override
        public int getBitDensityData() {
            return mBitDensity;
        }

        public int getAverageSize() {
            return mAvgSize;
        }

        @Override
        public int getMaximumZoom() {
            return mMaxZoom;
        }

        @Override
        public int getMinimumZoom() {
            return mMinZoom;
        }

        @Override
        public String getFileName() {
            return mName;
        }

        @Override
        public int getTileSizeValue() {
            return mTileSize;
        }


        @Override
        public String getTileFormatData() {
            return mExt;
        }

        public boolean getBaseMapEnable() {
            return mBaseMapEnable;
        }

        @Override
        public MapUtils getMapUtils() {
            return mMapUtils;
        }

        @Override
        public int getVIndexOrder() {
            return mVIndexOrder;
        }


        @Override
        public String getUrlLoadData(int pX, int pY, int pZoom) {
            if (mUrlToLoad == null) {
                return null;
            }

            // Placeholders are {0}=zoom, {1}=x and {2}=y. The values are passed as strings so
            // MessageFormat does not group digits; zoom 15, x 27940, y 12700 gives
            // ".../15/27940/12700.png".
            return MessageFormat.format(mUrlToLoad, "" + pZoom, "" + pX, "" + pY);
        }

        public String getUrlTemplate() {
            return mUrlToLoad;
        }

        @Override
        public boolean isTileDownLoad() {
            // Matches getUrlLoadData, which returns null for a null template.
            return (mUrlToLoad != null);
        }

        /**
         * Hashes the name only, consistent with equals. All five getters use the name "Tmap", so
         * their sources hash and compare equal.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((mName == null) ? 0 : mName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Exact class match, so a subclass instance never equals a base instance even with the
            // same name.
            if (getClass() != obj.getClass()) {
                return false;
            }
            TileOriginTemplate other = (TileOriginTemplate) obj;
            if (mName == null) {
                if (other.mName != null) {
                    return false;
                }
            } else if (!mName.equals(other.mName)) {
                return false;
            }
            return true;
        }

    }

}
