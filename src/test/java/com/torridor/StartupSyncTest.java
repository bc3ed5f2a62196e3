/*
 * Checks the sync that App.onCreate starts: the organisation's About and Contact text goes into
 * SharedPreferencesGlobal, and the four update dates with their isGet* flags go into the
 * "Torridor" prefs. Before each test the static SharedPreferencesGlobal instance is cleared
 * through reflection. Expected text is read straight from the seed data file.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;
import com.torridor.stubserver.StubServer;
import com.torridor.utils.SharedPreferencesGlobal;

import org.junit.Before;
import org.junit.Test;

import java.io.FileReader;
import java.lang.reflect.Field;

public class StartupSyncTest extends ScreenTestBase {

    /** SharedPreferencesGlobal keeps the first test's prefs in a static: bind it to this test's application. */
    static void forgetOrganisationCache() throws Exception {
        Field prefs = SharedPreferencesGlobal.class.getDeclaredField("mMyPreferences");
        prefs.setAccessible(true);
        // The field is static, hence the null target; if it is renamed, getDeclaredField throws
        // NoSuchFieldException and every test here fails before it starts.
        prefs.set(null, null);
    }

    /** A value of the stand-in's organisation record. */
    static String org(String key) throws Exception {
        // Read relative to the working directory, like StubServer's default seed; a missing key
        // makes get(key) null and getAsString throw.
        try (FileReader data = new FileReader(StubServer.DEFAULT_DATA_FILE)) {
            return new JsonParser().parse(data).getAsJsonObject().getAsJsonObject("organization").get(key).getAsString();
        }
    }

    @Before
    public void unbindCache() throws Exception {
        forgetOrganisationCache();
    }

    /** App.onCreate caches the server's About/Contact text and its update dates, raising the isGet* flags. */
    @Test
    public void startCachesOrganisationTextAndUpdateFlags() throws Exception {
        SharedPreferencesGlobal cache = SharedPreferencesGlobal.getInstance(app());
        SharedPreferences prefs = app().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        // The contact text and the video date come from two separate requests, so the wait holds
        // until both have arrived.
        waitFor(() -> cache.getContactUsData() != null && prefs.contains("videoUpdatedDate"));
        assertEquals(org("organizationAboutUs"), cache.getAboutUsData());
        assertEquals(org("organizationContactUs"), cache.getContactUsData());
        // Each date is the latest fld_updated_date of its kind in the seed data, as StubServer's
        // getUpdatedDate reply reports it.
        assertEquals("2024-02-01 09:30:00", prefs.getString("productUpdatedDate", ""));
        assertEquals("2024-02-05 16:20:00", prefs.getString("galleryUpdatedDate", ""));
        assertEquals("2023-12-01 09:00:00", prefs.getString("certificatesUpdatedDate", ""));
        assertEquals("2024-02-10 10:00:00", prefs.getString("videoUpdatedDate", ""));
        for (String flag : new String[]{"isGetProduct", "isGetGallery", "isGetCertificates", "isGetVideo"}) {
            assertTrue(flag, prefs.getBoolean(flag, false));
        }
    }
}
