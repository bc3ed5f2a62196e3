/*
 * Drives the dealer form through its ways in: the list's button, a row's edit link, and, for a
 * user without a type, straight from the dealer row or the home tile. Each submit that passes
 * validation waits for a fix given by giveFix, and the test then reads back what the server stored
 * through server.stored and server.lastParams. fillForm picks state, district and taluka in that
 * order and waits for each next spinner to fill, because each list loads only after the one above
 * it is chosen. The two wait-out tests advance the main looper past the 30-second location wait
 * without giving any fix.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_Dealer_Registration;
import com.torridor.making.Fragment_Pin_Location;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DealerRegistrationTest extends ScreenTestBase {

    /** A new dealer from the list's button: state, district and taluka ids and the fix are stored; back on the list. */
    @Test
    public void newDealerStoredWithPlaceIdsAndFix() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_dealer_enquiry);
        waitFor(() -> ((RecyclerView) view(R.id.rv_pin_location)).getAdapter() != null);
        click(R.id.btnPinLocation);
        assertEquals(Fragment_Dealer_Registration.class, shown().getClass());
        fillForm("Jai Kisan Traders", "9822000099");
        click(R.id.btn_submit);
        // The fix is given after Submit, because the form asks for a location only once its fields
        // pass validation.
        giveFix(18.5210, 73.8570);
        waitForToast("Record Inserted Successfully.!");

        List<Map<String, String>> dealers = server.stored("dealers");
        // Three dealers exist before the test, so the new one is the fourth and sits at index 3.
        assertEquals(4, dealers.size());
        Map<String, String> dealer = dealers.get(3);
        assertEquals("Jai Kisan Traders", dealer.get("fld_outlet_name"));
        assertEquals("9822000099", dealer.get("fld_outletper_mobile"));
        // Stored ids come from the server's place data, not from spinner positions: state position
        // 1 gives id 1 and district position 2 gives id 2, but taluka position 1 gives id 3.
        assertEquals("1", dealer.get("fld_outlet_state"));
        assertEquals("2", dealer.get("fld_outlet_district"));
        assertEquals("3", dealer.get("fld_outlet_taluka"));
        // The fix 18.5210 is stored as 18.521, the double's shortest text, and it is the fix given
        // at submit, not the punch-in one.
        assertEquals("18.521", dealer.get("fld_latitude"));
        assertEquals("1", dealer.get("fld_added_by"));
        waitFor(() -> shown() instanceof Fragment_Pin_Location);
    }

    /** Edit from a row: the form is pre-filled (places chosen from the dealer's ids) and the change is stored. */
    @Test
    public void editedDealerUpdatedOnServer() {
        editFirstDealer();
        assertEquals(Fragment_Dealer_Registration.class, shown().getClass());
        assertEquals("Shree Krishi Seva Kendra", text(R.id.et_outlet_name));
        assertEquals("9822000001", text(R.id.et_mobile_no));
        Spinner taluka = view(R.id.spinner_taluka_name);
        // String.valueOf keeps the check from failing on a null selection while the taluka list is
        // still loading; the taluka is set last, after state and district have been chosen from
        // the dealer's ids.
        waitFor(() -> "Haveli".equals(String.valueOf(taluka.getSelectedItem())));
        waitForReplies();
        assertEquals("Maharashtra", ((Spinner) view(R.id.spinner_state_name)).getSelectedItem().toString());
        assertEquals("Pune", ((Spinner) view(R.id.spinner_dist_name)).getSelectedItem().toString());

        type(R.id.et_contact_person, "Mahesh J. Jadhav");
        // Taluka position 2 stores id 2, while the unchanged district stores id 1.
        select(R.id.spinner_taluka_name, 2);
        type(R.id.et_remark, "Owner name corrected");
        click(R.id.btn_submit);
        giveFix(18.5205, 73.8568);
        waitForToast("Record Updated Successfully.!");

        Map<String, String> dealer = server.stored("dealers").get(0);
        assertEquals(3, server.stored("dealers").size());
        assertEquals("Mahesh J. Jadhav", dealer.get("fld_outlet_person"));
        assertEquals("9822000001", dealer.get("fld_outletper_mobile"));
        assertEquals("1", dealer.get("fld_outlet_district"));
        assertEquals("2", dealer.get("fld_outlet_taluka"));
        // The established year was never touched on the form, so it must come through unchanged
        // from the pre-filled dealer.
        assertEquals("01-06-2005", dealer.get("fld_established_year"));
        // The update request carries the fix given after Submit.
        assertEquals("18.5205", server.lastParams("update_pin_location").get("latitude"));
    }

    /** A user without a type opens the form straight from the dealer row; each empty or invalid field gives its Toast and no location wait starts. */
    @Test
    public void formValidationToasts() {
        grantLocation();
        logIn("sunil", "sunil123");
        click(R.id.tr_dealer_enquiry);
        assertEquals(Fragment_Dealer_Registration.class, shown().getClass());
        // No nearby-outlets request is made on this path, because the form opens without the list.
        assertEquals(0, server.calls("getNearByOutlets"));
        // Three entries in the state spinner mean the state list has loaded, which the state check
        // below needs.
        waitFor(() -> ((Spinner) view(R.id.spinner_state_name)).getCount() == 3);

        // The toasts come in the order the form checks its fields, so each field is filled only
        // after its own toast is seen; a different check order would break this sequence.
        submitExpecting("Please Enter Dealer Name");
        type(R.id.et_outlet_name, "Jai Kisan Traders");
        submitExpecting("Please Enter Proprietor Name");
        type(R.id.et_contact_person, "Suresh Patil");
        // Five digits are refused; the ten digits typed below pass.
        type(R.id.et_mobile_no, "98220");
        submitExpecting("Please Enter Valid Mobile No.");
        type(R.id.et_mobile_no, "9822000099");
        type(R.id.et_mobile_no2, "98221");
        submitExpecting("Please Enter Valid Alternate Mobile No.");
        // An empty alternate number is accepted, unlike a short one.
        type(R.id.et_mobile_no2, "");
        type(R.id.et_email, "suresh@");
        submitExpecting("Please Enter Valid Email Id.!");
        type(R.id.et_email, "suresh@example.com");
        submitExpecting("Please Enter Address");
        type(R.id.et_address, "Main road, Karad");
        submitExpecting("Please Select State");
        select(R.id.spinner_state_name, 1);
        // Choosing a state loads its districts, and the district check is reached only after that
        // list arrives.
        waitFor(() -> ((Spinner) view(R.id.spinner_dist_name)).getCount() == 3);
        submitExpecting("Please Select District");
        select(R.id.spinner_dist_name, 2);
        submitExpecting("Please Select Taluka");
        select(R.id.spinner_taluka_name, 1);
        submitExpecting("Please Enter Remark");
    }

    /** A user without a type opens the form from the home tile; a dealer already registered is refused. */
    @Test
    public void duplicateDealerRefused() {
        grantLocation();
        logIn("sunil", "sunil123");
        click(R.id.frDealerVisits);
        assertEquals(Fragment_Dealer_Registration.class, shown().getClass());
        fillForm("Kisan Agro Agencies", "9822000098");
        click(R.id.btn_submit);
        giveFix(18.5250, 73.8600);
        // This name already belongs to one of the three stored dealers, so the count stays at
        // three and the form stays open.
        waitForToast("Dealer already exits.....!");
        assertEquals(3, server.stored("dealers").size());
        assertEquals(0, server.calls("getNearByOutlets"));
        assertEquals(Fragment_Dealer_Registration.class, shown().getClass());
    }

    /** No fix comes and none is known when the 30-second location wait runs out: the user is told so, nothing is sent. */
    @Test
    public void noLocationWhenWaitRunsOut() {
        grantLocation();
        logIn("sunil", "sunil123");
        click(R.id.frDealerVisits);
        fillForm("Jai Kisan Traders", "9822000099");
        click(R.id.btn_submit);
        // Idling 31 seconds moves the main looper one second past the 30-second location wait.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("Unable to get Current Location.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, server.calls("pin_location"));
    }

    /** The same for an edit: no update goes out without a location. */
    @Test
    public void noLocationForEditWhenWaitRunsOut() {
        editFirstDealer();
        waitForReplies();
        // Clears the last known GPS location, so when the wait runs out there is no known fix left
        // to use.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        type(R.id.et_remark, "Owner name corrected");
        click(R.id.btn_submit);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("Unable to get Current Location.!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, server.calls("update_pin_location"));
    }

    /** Logs in, punches in and opens the first dealer of the list for editing. */
    private void editFirstDealer() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_dealer_enquiry);
        RecyclerView list = view(R.id.rv_pin_location);
        waitFor(() -> list.getAdapter() != null);
        // The edit link of the first row opens the form for the nearest dealer.
        row(list, 0).findViewById(R.id.ll_edit).performClick();
        idle();
    }

    private void submitExpecting(String toast) {
        click(R.id.btn_submit);
        assertEquals(toast, latestToast());
        // A failed check must leave no dialog showing, such as a wait for location.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void fillForm(String name, String mobile) {
        Spinner state = view(R.id.spinner_state_name);
        waitFor(() -> state.getCount() == 3);
        select(R.id.spinner_state_name, 1);
        Spinner district = view(R.id.spinner_dist_name);
        waitFor(() -> district.getCount() == 3);
        select(R.id.spinner_dist_name, 2);
        Spinner taluka = view(R.id.spinner_taluka_name);
        // The tests rely on this list order: position 1 of the taluka list for the chosen district
        // is expected to be Karad.
        assertEquals("Karad", taluka.getItemAtPosition(1).toString());
        select(R.id.spinner_taluka_name, 1);
        type(R.id.et_outlet_name, name);
        type(R.id.et_contact_person, "Suresh Patil");
        type(R.id.et_mobile_no, mobile);
        type(R.id.et_address, "Main road, Karad");
        type(R.id.et_remark, "New shop");
    }

    private void select(int spinnerId, int position) {
        // Looks the spinner up by id and hands it to the base class's select.
        select((Spinner) view(spinnerId), position);
    }
}
