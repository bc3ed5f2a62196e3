/*
 * Checks the enquiry form on the home screen without logging in. A filled form is stored and then
 * cleared. An invalid field, or a missing network, stops the send with its own Toast. fill always
 * types all three fields, so each validation step differs from the one before by one value.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class EnquiryTest extends ScreenTestBase {

    /** A visitor's enquiry is stored with an empty user_id, a success Toast shows and the form clears. */
    @Test
    public void visitorSendsEnquiry() {
        openHome();
        // The enquiry row is shown to a user who has not logged in.
        assertEquals(View.VISIBLE, view(R.id.trEnquiry).getVisibility());
        click(R.id.trEnquiry);
        fill("Sachin Jadhav", "9876543210", "Need Torri Grow for 5 acres");
        click(R.id.btnSubmit);
        waitForToast("Enquiry Submitted Successfully.!");

        Map<String, String> row = server.stored("enquiries").get(0);
        assertEquals("Sachin Jadhav", row.get("name"));
        assertEquals("9876543210", row.get("mobile_no"));
        assertEquals("Need Torri Grow for 5 acres", row.get("enquiry"));
        // With no one logged in, the user id is sent empty.
        assertEquals("", row.get("user_id"));
        assertEquals("", text(R.id.etName));
        assertEquals("", text(R.id.etMobileNo));
        assertEquals("", text(R.id.etEnquiry));
    }

    /** Validation: empty name, short mobile number, empty enquiry, no network each toast and send nothing. */
    @Test
    public void validationMessages() {
        openHome();
        click(R.id.trEnquiry);
        // A lone space counts as an empty name, so the text is trimmed before it is checked.
        fill(" ", "9876543210", "Price list");
        assertToast("Please Enter Name");
        // Nine digits are refused; ten digits pass.
        fill("Sachin", "987654321", "Price list");
        assertToast("Please Enter Valid Mobile No.");
        fill("Sachin", "9876543210", " ");
        assertToast("Please Enter Enquiry");
        fill("Sachin", "9876543210", "Price list");
        // Removing the active network makes the connection check fail after every field has
        // passed.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertToast("No Internet Connection");
        // No dialog was ever shown, so none of the refused sends started a progress wait.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.calls("add_enquiry"));
    }

    private void fill(String name, String mobile, String enquiry) {
        type(R.id.etName, name);
        type(R.id.etMobileNo, mobile);
        type(R.id.etEnquiry, enquiry);
    }

    private void assertToast(String text) {
        click(R.id.btnSubmit);
        assertEquals(text, latestToast());
    }
}
