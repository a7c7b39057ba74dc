/*
 * Defines the task types the session worker runs; each passes its URL, handler, sender and tag to
 * HttpTask. Types that override success() turn the buffered response into a result before calling
 * the base success(). Tile tasks decode an image, facility, select and outage tasks parse features
 * with SelectParser, and purge tasks use PurgeParser. When parsing throws and the parser holds no
 * server error, fail() is called instead.
 */
package com.tordabex.GSS;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.dornetix.Activity.Global;
import com.tordabex.GSS.parser.GssFeature;
import com.tordabex.GSS.parser.GssFeatureList;
import com.tordabex.GSS.parser.PurgeParser;
import com.tordabex.GSS.parser.SelectParser;
import com.tordabex.HttpManager.HttpTask;
import com.tordabex.Util.LOG;
import com.tordabex.Util.MapApplication;

import java.util.HashMap;

public class GssTask extends HttpTask {

    public GssTask(String url, Handler ui_handler, Object sender, Object tag) {
        super(url, ui_handler, sender, tag);
        // Only the purge and options tasks extend GssTask and get this mask. The other nested
        // tasks extend HttpTask directly.
        mReportMask = 0x05;
    }

    //============================================================================================
    // GssTileTask
    //============================================================================================
    public static class GssTileTask extends HttpTask {
        /**
         * Null until success() runs, and still null if BitmapFactory can't decode the bytes.
         */
        public Bitmap bitmap;

        public GssTileTask(String url, Handler ui_handler, Object sender, Object tag) {
            super(url, ui_handler, sender, tag);
        }

        @Override
        public void success() {
            byte[] bytes = getBuffer();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // No density scaling; only the sample size, from the image's decoded bounds, shrinks it.
            options.inScaled = false;
            options.inDither = false;
            // This pass fills in only the image's width and height, allocating no pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inJustDecodeBounds = false;
            // Target of 100 by 100. inJustDecodeBounds has to be false again before the second
            // decode, or that decode would return no bitmap.
            options.inSampleSize = Global.calculateInSampleSize(options, 100, 100);
            // Two bytes per pixel and no alpha, half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            // Called last, so bitmap is already set when the base success() runs.
            super.success();
        }
    }


    //============================================================================================
    // 시설물 자료를 API를 통해서 가져오기 위한 태스크
    //============================================================================================
    public static class GssFacilityInfoTask extends HttpTask {
        public SelectParser parser;
        public GssFeatureList facList;

        public GssFacilityInfoTask (String url, Handler ui_handler, Object sender, Object tag) {
            super(url, ui_handler, sender, tag);
        }

        @Override
        public void success(){
            // Created before the try so that parser.error can still be read in the catch when
            // parse() throws.
            parser = new SelectParser();
            try {
                // If saving throws, parsing is skipped and the task is reported as failed.
                MapApplication.debugSaveFile("facList.xml", getBuffer());

                facList = parser.parse(getBuffer());
            } catch (Exception e) {
                LOG.e(GssFacilityInfoTask.class.getSimpleName(), e.getMessage());
                // A server error stays in parser.error for the listeners; any other failure is
                // reported as one.
                if (parser.error == null) { fail(); return; }
            }

            super.success();
        }

        /**
         * Keeps only features whose table name is a key of serviceLayers, in their original order;
         * the map's values are ignored. A new list is built and swapped in rather than removed
         * from while iterating. Does nothing while facList is null.
         */
        public void filterTables(HashMap<String, String> serviceLayers){
            if (facList == null) return;

            GssFeatureList newList = new GssFeatureList();

            for (GssFeature feature : facList) {
                if(serviceLayers.containsKey(feature.getTableNameOnly()))
                    newList.add(feature);
            }
            facList = newList;
        }
    }

    //============================================================================================
    // 시설물 자료를 API를 통해서 가져오기 위한 태스크
    //============================================================================================
    public static class GssSelectObjectsTask extends GssFacilityInfoTask{


        /**
         * Adds nothing; parsing and filtering are inherited from GssFacilityInfoTask.
         */
        public GssSelectObjectsTask (String url, Handler ui_handler, Object sender, Object tag) {
            super(url, ui_handler, sender, tag);
        }

    }

    public static class GssOutageTask extends HttpTask {
        public SelectParser parser;
        public GssFeatureList facList;

        public GssOutageTask (String url, Handler ui_handler, Object sender, Object tag) {
            super(url, ui_handler, sender, tag);

        }

        @Override
        public void success(){
            // Unlike GssFacilityInfoTask, no debug copy of the response is saved.
            parser = new SelectParser();
            try {
                // A parse failure is reported as failed, unless the server's error is in
                // parser.error.
                facList = parser.parse(getBuffer());
            } catch (Exception e) {
                LOG.e(GssOutageTask.class.getSimpleName(), e.getMessage());
                if (parser.error == null) { fail(); return; }
            }

            super.success();
        }
    }

    public static class GssPurgeTask extends GssTask {
        /**
         * Set in success(). If debugSaveFile throws first, it is never created, which is why the
         * catch checks it for null.
         */
        public PurgeParser parser;

        public GssPurgeTask (String url, Handler ui_handler, Object sender) {
            super(url, ui_handler, sender, null);
        }

        @Override
        public void success(){
            try {
                MapApplication.debugSaveFile("purge.xml", getBuffer());

                parser = new PurgeParser();
                parser.parse(getBuffer());
            } catch (Exception e) {
                LOG.e(GssPurgeTask.class.getSimpleName(), e.getMessage());
                if (parser == null || parser.error == null) { fail(); return; }
            }

            super.success();
        }
    }

	/**
	 * No success() override, so the base behaviour runs with the response left in the buffer.
	 */
	public static class GssOptionsTask extends GssTask{

        public GssOptionsTask(String url, Handler ui_handler, Object sender) {
            super(url, ui_handler, sender, null);
        }
    }

	/**
	 * Extends HttpTask directly, so unlike GssOptionsTask it doesn't get GssTask's report mask.
	 */
	public static class GssMapTask extends HttpTask {

		public GssMapTask(String url, Handler ui_handler, Object sender) {
			super(url, ui_handler, sender, null);
		}
	}
}
