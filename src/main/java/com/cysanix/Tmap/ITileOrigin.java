package com.cysanix.Tmap;

/**
 * A tile source: zoom range, tile size and format, and the URL of each tile.
 */
public interface ITileOrigin {

	int getBitDensityData();

	int getMaximumZoom();

	int getMinimumZoom();

	String getFileName();

	int getTileSizeValue();

	String getTileFormatData();

	MapUtils getMapUtils();

	int getVIndexOrder();

	String getUrlLoadData(int x, int y, int zoom);

	boolean isTileDownLoad();
}
