/*
 * Robolectric tests of TileSourceManager. The five built-in sources are checked against the stub
 * server's base URL, down to fetching one tile each. The folder-based TileOriginTemplate is
 * checked for its name, for how it fills the URL and for the tile format it takes from the cache
 * folder. Native graphics mode lets BitmapFactory really decode the downloaded tiles.
 */
package com.cysanix.Tmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysanix.Tmap.TileSourceManager.TileOriginTemplate;
import com.dornetix.Activity.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileSourceManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Each source's template comes from the base URL and its tile URL is served by the tile server. */
	@Test
	public void sourcesGiveTemplatesAndTileUrls() throws Exception {
		AppTestSupport.pointAppAtServers();
		String base = AppTestSupport.tmap.url();
		TileSourceManager.setBaseUrl(base);
		// The order of the sources matches the order of the path names in paths.
		TileOriginTemplate[] sources = {TileSourceManager.getHDTileSource(), TileSourceManager.getENGTileSource(),
				TileSourceManager.getCNTileSource(), TileSourceManager.getNormalTileSource(), TileSourceManager.getCONTileSource()};
		String[] paths = {"hd_tile", "topEnBase", "topCnBase", "topKoBaseSD", "topKoContrast"};
		for (int i = 0; i < sources.length; i++) {
			String dir = base + "/tms/1.0.0/" + paths[i] + "/";
			assertEquals(dir + "{0}/{1}/{2}.png", sources[i].getUrlTemplate());
			// The placeholders take zoom, x and y in that order: getUrlLoadData(27938, 12713, 15)
			// gives 15/27938/12713.png.
			assertEquals(dir + "15/27938/12713.png", sources[i].getUrlLoadData(27938, 12713, 15));
			// Fetching and decoding the tile shows that the URL is served and that the tile's
			// width equals the source's tile size.
			try (InputStream in = new URL(sources[i].getUrlLoadData(27938, 12713, 15)).openStream()) {
				Bitmap tile = BitmapFactory.decodeStream(in);
				assertEquals(sources[i].getTileSizeValue(), tile.getWidth());
			}
		}
	}

	/** The folder constructor keeps the name as name and the URL as template; the extension comes from the cached tiles. */
	@Test
	public void folderSourceNamesAndAddressesRight() throws Exception {
		File folder = tmp.newFolder("cache");
		TileOriginTemplate empty = new TileOriginTemplate(folder, "http://tiles/{0}/{1}/{2}", "Cache");
		assertEquals("Cache", empty.getFileName());
		assertEquals("http://tiles/7/1/2", empty.getUrlLoadData(1, 2, 7));
		// With no cached tiles in the folder, the format falls back to .jpg.
		assertEquals(".jpg", empty.getTileFormatData());
		new File(folder, "7/1").mkdirs();
		// Once a cached file 7/1/2.png.tile exists, a newly built template reports .png.
		new File(folder, "7/1/2.png.tile").createNewFile();
		assertEquals(".png", new TileOriginTemplate(folder, "http://tiles/{0}/{1}/{2}", "Cache").getTileFormatData());
	}
}
