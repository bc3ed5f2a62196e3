package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torridor.making.Act_Home;
import com.torridor.making.Act_Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends ScreenTestBase {

    @Test
    public void splashOpensVisitorHome() {
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_Home.class.getName(), next.getComponent().getClassName());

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
        assertEquals("LOGOUT", ((android.widget.TextView) view(R.id.tv_login)).getText().toString());
    }
}
