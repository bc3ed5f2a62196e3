/*
 * Checks Act_Home's first screens. The splash hands over to Act_Home, a visitor sees the customer
 * home without the in/out row, a logged-in user sees the staff home, and the back key closes an
 * open drawer first. Time moves only as the tests idle the main looper, and the drawer moves only
 * when frames are drawn.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.torridor.making.Act_Home;
import com.torridor.making.Act_Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends ScreenTestBase {

    @Test
    public void splashOpensVisitorHome() {
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // Seven seconds of looper time let the splash's timed step run and start Act_Home.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_Home.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the started intent, so Act_Home is built separately with
        // openHome.
        openHome();
        assertEquals(View.VISIBLE, view(R.id.llCustomerHome).getVisibility());
        assertEquals(View.GONE, view(R.id.llEmployeeHome).getVisibility());
        assertEquals(View.GONE, view(R.id.tr_in_out).getVisibility());
    }

    @Test
    public void loggedInHomeShowsStaffMenu() {
        logIn("ravi", "ravi123");
        assertEquals(View.VISIBLE, view(R.id.llEmployeeHome).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tr_in_out).getVisibility());
        // After a login, the drawer's login row reads LOGOUT.
        assertEquals("LOGOUT", text(R.id.tv_login));
    }

    /** Back with the drawer open closes the drawer, and only that. */
    @Test
    public void backClosesOpenDrawer() {
        openHome();
        DrawerLayout drawer = view(R.id.drawer_layout);
        click(R.id.ll_menu);
        slideDrawer();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.onBackPressed();
        slideDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(home.isFinishing());
    }

    /** Draws a second of frames: the drawer slides only as the screen is drawn. */
    private void slideDrawer() {
        // Sixty frames of 16 ms each, about 0.96 s in all, drawn into a 320 × 480 bitmap that
        // serves only as a drawing target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            home.getWindow().getDecorView().draw(canvas);
        }
    }
}
