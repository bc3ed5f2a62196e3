/*
 * Checks the update prompt Act_Home shows at start after the version check. StubServer answers
 * MobileAppCheckVersion.php with "versionName#flag", and setAppVersion changes that between
 * openings. The time of the last check is kept as lastUpdateTime in the "checkUpdate" prefs, which
 * decides whether an opening checks at all.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.torridor.making.Act_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdatePromptTest extends ScreenTestBase {

    private SharedPreferences checkUpdatePrefs() {
        return app().getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
    }

    /** A newer version brings the update prompt at start: forced with flag "1", "NOT NOW" puts it off with "0". */
    @Test
    public void newerVersionPrompts() {
        server.setAppVersion("2.0", "1");
        AlertDialog forced = promptOnStart();
        assertEquals("App Update Available", shadowOf(forced).getTitle().toString());
        assertTrue(shadowOf(forced).getMessage().toString().contains("1.0 version\n2.0 version is available"));
        // With flag "1" the negative button is hidden, so the prompt cannot be put off.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        server.setAppVersion("2.0", "0");
        Button notNow = promptOnStart().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("NOT NOW", notNow.getText().toString());
        notNow.performClick();
        idle();
        // Only a positive lastUpdateTime is checked, not its exact value.
        assertTrue(checkUpdatePrefs().getLong("lastUpdateTime", 0) > 0);
    }

    /** The same version brings no prompt and no check for an hour; after the hour a newer version is offered. */
    @Test
    public void sameVersionNoPromptForAnHour() {
        openHome();
        waitFor(() -> checkUpdatePrefs().contains("lastUpdateTime"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.setAppVersion("2.0", "0");
        openHome();
        // Backdating the last check by two hours (7,200,000 ms) makes the third opening check
        // again.
        checkUpdatePrefs().edit().putLong("lastUpdateTime", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();
        promptOnStart();
        // Two checks for three openings: the first and the third; the second came within the hour
        // and sent no request.
        assertEquals(2, server.calls("MobileAppCheckVersion.php"));
    }

    /** Opens the home and waits for its update prompt. */
    private AlertDialog promptOnStart() {
        Act_Home started = openHome();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext() == started);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
