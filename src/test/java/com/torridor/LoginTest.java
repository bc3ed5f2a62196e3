/*
 * Tests login, logout and refused logins, reading the "Torridor" preferences where login keeps the
 * user and the location settings the server returns. Logout finishes the activity, and
 * followRestart then checks that the visitor home is back with the login row reading LOGIN. A
 * screen turn during a login request must not let the old screen's reply complete anything.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ScreenTestBase {

    private SharedPreferences prefs() {
        return app().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
    }

    /** Login stores the server's user and settings; the drawer's logout row and "Yes" bring the visitor home back. */
    @Test
    public void logInThenLogOut() {
        logIn("ravi", "ravi123");
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("Ravi Patil", prefs().getString("user_name", ""));
        assertEquals("Employee", prefs().getString("user_type", ""));
        // The default of 0 makes these checks fail if the key is missing. 50, 3 and 30 are the
        // values from the login reply.
        assertEquals(50, prefs().getInt("minLocationRadius", 0));
        assertEquals(3, prefs().getInt("minLocationCheckCount", 0));
        assertEquals(30, prefs().getInt("locationTryTimeout", 0));
        // mobileInfo joins the device model, APK version 1.0, API level and OS version, separated
        // by '#'.
        assertTrue(server.lastParams("user_login").get("mobileInfo").matches("MODEL_.+#APK_1\\.0#API_\\d+#OS_.+"));

        click(R.id.tr_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to logout?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // "Yes" finishes the current activity. followRestart moves the test to the home screen
        // started in its place.
        assertTrue(home.isFinishing());
        followRestart();
        assertEquals(View.VISIBLE, view(R.id.llCustomerHome).getVisibility());
        assertEquals(View.GONE, view(R.id.tr_in_out).getVisibility());
        assertEquals("LOGIN", text(R.id.tv_login));
        // Logout removes the stored user id.
        assertFalse(prefs().contains("user_id"));
    }

    /** The screen turned before the reply came: the old screen's reply is dropped, nothing crashes. */
    @Test
    public void replyAfterTurningIsDropped() {
        openHome();
        click(R.id.tr_login);
        type(R.id.etUsername, "ravi");
        type(R.id.etPassword, "ravi123");
        view(R.id.btnLogin).performClick();
        // The turn comes straight after the click so the reply reaches the destroyed screen. One
        // call shows that the recreated screen sent nothing again.
        turnScreen();
        waitForReplies();
        assertEquals(1, server.calls("user_login"));
        assertFalse(home.isFinishing());
    }

    /** An empty username, then a blank password, each give their Toast and nothing is sent. */
    @Test
    public void loginFormNeedsUsernameAndPassword() {
        openHome();
        click(R.id.tr_login);
        // A lone space is refused just like an empty username, and the same holds for the blank
        // password below.
        type(R.id.etUsername, " ");
        type(R.id.etPassword, "ravi123");
        click(R.id.btnLogin);
        assertEquals("Please Enter Username", latestToast());
        type(R.id.etUsername, "ravi");
        type(R.id.etPassword, "  ");
        click(R.id.btnLogin);
        assertEquals("Please Enter Password", latestToast());
        // No dialog of any kind opened, so no loading dialog appeared either.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.calls("user_login"));
    }

    /** A wrong password and a deactivated account each get their own Toast and stay logged out. */
    @Test
    public void refusedLoginsShowWhy() {
        openHome();
        click(R.id.tr_login);
        type(R.id.etUsername, "ravi");
        type(R.id.etPassword, "wrong");
        click(R.id.btnLogin);
        waitForToast("Invalid Username or password..!!");
        // The second account gets the activation refusal rather than the password one.
        type(R.id.etUsername, "vijay");
        type(R.id.etPassword, "vijay123");
        click(R.id.btnLogin);
        waitForToast("Account Activation is required by Admin.!!");
        assertFalse(home.isFinishing());
        // Neither refusal stored the is_login flag.
        assertFalse(prefs().contains("is_login"));
    }
}
