/*
 * Drives the SessionCookie plugin through Page. set answers OK with no message, and get returns
 * strings, JSON arrays and JSON objects as their own types but errors on any other type. A removed
 * or cleared key reads back as an empty array. The values are held statically, so they are cleared
 * after the test.
 */
package com.dornetix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionCookiePluginTest {

	@After
	public void restore() {
		SessionCookiePlugin.removeAll();
	}

	/** The page keeps session values: set, get (String, JSONArray, JSONObject; other types answer an error), remove, removeAll. */
	@Test
	public void pageSetsGetsAndRemovesSessionValues() throws Exception {
		Page page = new Page();
		assertNull(page.ok("SessionCookie", "set", "[\"I_USERNM\",\"kim\"]"));
		page.ok("SessionCookie", "set", "[\"menu\",{\"id\":3,\"name\":\"점검\"}]");
		page.ok("SessionCookie", "set", "[\"ids\",[7,8]]");
		// A number is stored without complaint, and the error only appears when it is read back
		// with get.
		page.ok("SessionCookie", "set", "[\"count\",5]");
		assertEquals("kim", page.ok("SessionCookie", "get", "[\"I_USERNM\"]"));
		assertEquals("점검", ((JSONObject) page.ok("SessionCookie", "get", "[\"menu\"]")).getString("name"));
		assertEquals(8, ((JSONArray) page.ok("SessionCookie", "get", "[\"ids\"]")).getInt(1));
		assertEquals("알수없는 타입입니다", page.error("SessionCookie", "get", "[\"count\"]"));

		page.ok("SessionCookie", "remove", "[\"I_USERNM\"]");
		// A missing key answers an empty JSONArray, not null.
		assertEquals(0, ((JSONArray) page.ok("SessionCookie", "get", "[\"I_USERNM\"]")).length());
		page.ok("SessionCookie", "removeAll", "[]");
		assertEquals(0, ((JSONArray) page.ok("SessionCookie", "get", "[\"menu\"]")).length());
	}
}
