/*
 * Checks the two screens that show organisation text. Once startup has cached the contact and
 * about text, the Contact us tile and the About us row each show their text in the screen's
 * WebView. With that cache wiped, both screens still open, with nothing loaded. Each test opens
 * the home screen and waits for the contact text to be cached before it acts, so startup has
 * finished writing before the test reads or clears it.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebView;

import com.torridor.making.Fragment_About_US;
import com.torridor.making.Fragment_Contact_Us;
import com.torridor.utils.SharedPreferencesGlobal;

import org.junit.Before;
import org.junit.Test;

public class AboutContactTest extends ScreenTestBase {

    @Before
    public void unbindCache() throws Exception {
        StartupSyncTest.forgetOrganisationCache();
    }

    /** The Contact us tile and the About us row show the text cached at start in their WebView. */
    @Test
    public void screensShowCachedText() throws Exception {
        openHome();
        // Clicking before this point could open the screen before startup has cached anything to
        // show.
        waitFor(() -> SharedPreferencesGlobal.getInstance(app()).getContactUsData() != null);
        click(R.id.frContactUs);
        assertEquals("CONTACT US", text(R.id.tv_logo));
        assertEquals(StartupSyncTest.org("organizationContactUs"), webText());
        click(R.id.tr_about_us);
        assertEquals("About Us", text(R.id.tv_logo));
        assertEquals(StartupSyncTest.org("organizationAboutUs"), webText());
    }

    /** With no organisation text cached both screens open, empty, instead of crashing. */
    @Test
    public void screensOpenWithNothingCached() {
        openHome();
        waitFor(() -> SharedPreferencesGlobal.getInstance(app()).getContactUsData() != null);
        // The package-named preferences are cleared only after startup has filled them; clearing
        // them earlier would let startup write the text back before the screens open.
        app().getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        click(R.id.tr_about_us);
        assertTrue(shown() instanceof Fragment_About_US);
        // A null last-load value means the WebView was never given any data, not that it was given
        // an empty string.
        assertNull(shadowOf((WebView) view(R.id.webView)).getLastLoadData());
        click(R.id.tr_contactus);
        assertTrue(shown() instanceof Fragment_Contact_Us);
        assertNull(shadowOf((WebView) view(R.id.webView)).getLastLoadData());
    }

    private String webText() {
        // The screen hands the WebView its text Base64-encoded, so the last loaded data is decoded
        // with default flags before it is compared with the raw organisation text.
        return new String(Base64.decode(shadowOf((WebView) view(R.id.webView)).getLastLoadData().data, Base64.DEFAULT));
    }
}
