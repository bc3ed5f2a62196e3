package com.torridor;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

public class PunchTest extends ScreenTestBase {

    @Test
    public void punchInSendsFixAndShowsOutPunch() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        assertEquals("You are punched in successfully...!", latestToast());
        assertEquals("OUT PUNCH", ((TextView) view(R.id.tv_in_out)).getText().toString());
        assertEquals("18.5204", server.stored("punches").get(0).get("latitude"));
    }
}
