/*
 * Drives the farmer registration form in new and edit modes from the farmer list, checking what
 * the form shows, the Toasts it raises, and the parameters and rows the server receives. Each test
 * starts with openForm, which logs in, punches in, opens the list and waits for the state,
 * category and crop lookups to arrive. fill then enters every field and the three multi-select
 * dialogs in a fixed order, because the district and taluka spinners fill only after their parent
 * is picked. The dialog helpers act on the most recent dialog, so each one must be opened by a
 * click just before it is used. submit clicks, supplies a location fix and waits for the named
 * Toast.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_Edit_Farmer;
import com.torridor.making.Fragment_Farmer_Registration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FarmerRegistrationTest extends ScreenTestBase {

    /** New: the form's lookups, multi-select dialogs and fields reach add_farmer_details and the list. */
    @Test
    public void newFarmerIsStored() {
        openForm(false);
        fill("Sunita Jadhav", "9890000099");
        // Each chosen crop row appears as "name (acres)" in row order; fill gave rows 0 and 1 the
        // values "2" and "1.5".
        assertEquals("Sugarcane (2), Grapes (1.5)", text(R.id.tvCrop));
        assertEquals("Cow (3)", text(R.id.tvCattle));
        // fill tapped product rows 1 and 3, so the stored ids below are "2,4".
        assertEquals("Torri Root, Torri Zinc", text(R.id.tvProduct));
        submit("Record Submitted Successfully.!");

        // The request parameter is joined by a bare comma, while the stored fld_crop_id below uses
        // ", ".
        assertEquals("1,2", server.lastParams("add_farmer_details").get("selectedCropId"));
        // Index 1 is the new row, because the list already held one farmer before the form was
        // opened.
        Map<String, String> farmer = server.stored("farmers").get(1);
        assertEquals("Sunita Jadhav", farmer.get("fld_farmer_name"));
        assertEquals("2", farmer.get("fld_category_id"));
        // The picks at positions 1, 1 and 2 in the state, district and taluka spinners arrive as
        // ids 1/1/2.
        assertEquals("1/1/2", farmer.get("fld_state_id") + "/" + farmer.get("fld_dist_id") + "/" + farmer.get("fld_taluka_id"));
        assertEquals("1, 2", farmer.get("fld_crop_id"));
        assertEquals("2, 1.5", farmer.get("fld_acre"));
        // The irrigation picks 1 and 2 from fill follow the crop order, as the acres do.
        assertEquals("1, 2", farmer.get("fld_irrigation_id"));
        assertEquals("1", farmer.get("fld_cattle_id"));
        assertEquals("3", farmer.get("fld_cattle_count"));
        assertEquals("2,4", farmer.get("fld_product_id"));
        // A successful submit returns to the farmer list.
        waitFor(() -> shown() instanceof Fragment_Edit_Farmer);
    }

    /** Edit: the form is pre-filled from the list (multi-value lists split on ", ") and the update is stored. */
    @Test
    public void editedFarmerIsUpdated() {
        openForm(true);
        // The taluka selection is the last to settle, after the state and district replies chain
        // through. The loop advances the looper by frames until position 1 is selected.
        waitFor(() -> { frame(); return spinner(R.id.spinner_taluka_name).getSelectedItemPosition() == 1; });
        waitForReplies();
        // In edit mode the submit button reads UPDATE.
        assertEquals("UPDATE", text(R.id.btn_submit));
        assertEquals("Ramesh Pawar", text(R.id.et_farmer_name));
        assertEquals("9890000001", text(R.id.et_mobile_no));
        assertEquals(2, spinner(R.id.spinner_spicial_person_cate).getSelectedItemPosition());
        assertEquals(1, spinner(R.id.spinner_state_name).getSelectedItemPosition());
        assertEquals(1, spinner(R.id.spinner_dist_name).getSelectedItemPosition());
        assertEquals("Sugarcane (2), Onion (1.5)", text(R.id.tvCrop));
        assertEquals("Cow (2), Buffalo (1)", text(R.id.tvCattle));
        assertEquals("Torri Grow, Torri Bloom", text(R.id.tvProduct));
        // Opening the cattle dialog and pressing OK without any change must keep both pre-filled
        // cattle rows.
        click(R.id.trCattleDetails);
        dialogList();
        ok();
        assertEquals("Cow (2), Buffalo (1)", text(R.id.tvCattle));
        type(R.id.et_farmer_name, "Ramesh K. Pawar");
        type(R.id.et_remark, "Updated");
        submit("Record Updated Successfully.!");

        // farmerID is the id of the list row that was edited.
        assertEquals("1", server.lastParams("update_farmer_details").get("farmerID"));
        // The update changes row 0 in place. The size check at the end shows that no second row
        // was added.
        Map<String, String> farmer = server.stored("farmers").get(0);
        assertEquals("Ramesh K. Pawar", farmer.get("fld_farmer_name"));
        // Sugarcane and Onion arrive as crop ids "1, 3", and the pre-filled acres are kept.
        assertEquals("1, 3", farmer.get("fld_crop_id"));
        assertEquals("2, 1.5", farmer.get("fld_acre"));
        assertEquals("1, 3", farmer.get("fld_irrigation_id"));
        assertEquals("1, 2", farmer.get("fld_cattle_id"));
        assertEquals("2, 1", farmer.get("fld_cattle_count"));
        assertEquals("1,3", farmer.get("fld_product_id"));
        assertEquals(1, server.stored("farmers").size());
    }

    /** Each missing or invalid field gives its Toast in turn and nothing is sent. */
    @Test
    public void validationToasts() {
        openForm(false);
        // toasts and fixes pair by index. Each submit must show toasts[i], and fixes[i] then
        // clears only that error so the next submit reaches the next check. Reordering either
        // array breaks the test.
        String[] toasts = {"Please Enter Farmer Name", "Please Enter Address", "Please Enter Valid Mobile No.",
                "Please Enter Valid Alternate Mobile No.", "Please Enter Valid Email Id.!", "Please Enter Village Name",
                "Please Select State", "Please Select District", "Please Select Taluka", "Please Select Person Category",
                "Please Select Crop", "Please Select Products(उत्पादने)", "Please Enter Remark"};
        // The third fix sets a valid mobile number and a five-digit alternate number so that the
        // alternate check fails next. The fourth fix clears the alternate and sets an incomplete
        // email. Each spinner pick waits for its child spinner to fill.
        Runnable[] fixes = {() -> type(R.id.et_farmer_name, "Sunita Jadhav"), () -> type(R.id.et_address, "Paud"),
                () -> { type(R.id.et_mobile_no, "9890000099"); type(R.id.et_mobile_no2, "98900"); },
                () -> { type(R.id.et_mobile_no2, ""); type(R.id.et_email, "sunita@"); },
                () -> type(R.id.et_email, "sunita@example.com"), () -> type(R.id.et_village, "Paud"),
                () -> { pick(R.id.spinner_state_name, 1); waitCount(R.id.spinner_dist_name, 3); },
                () -> { pick(R.id.spinner_dist_name, 1); waitCount(R.id.spinner_taluka_name, 3); },
                () -> pick(R.id.spinner_taluka_name, 1),
                () -> pick(R.id.spinner_spicial_person_cate, 1),
                () -> { click(R.id.trLandDetails); crop(dialogList(), 0, "2", 1); ok(); },
                () -> { click(R.id.tvProduct); row(dialogList(), 0).findViewById(R.id.rl_select_row).performClick(); ok(); },
                () -> { }};
        for (int i = 0; i < toasts.length; i++) {
            click(R.id.btn_submit);
            assertEquals(toasts[i], latestToast());
            fixes[i].run();
        }
        // Checking crop row 1 without acres and pressing OK gives the acre Toast. The second ok()
        // acts on the same dialog, so after the acres are set it reaches the irrigation check.
        click(R.id.trLandDetails);
        View row = row(dialogList(), 1);
        row.findViewById(R.id.alertCheckbox).performClick();
        ok();
        assertEquals("Please Enter Valid Acer Count ..!", latestToast());
        ((EditText) row.findViewById(R.id.etAcer)).setText("1");
        ok();
        assertEquals("Please Enter Irrigation Type ..!", latestToast());
        // No submit in this test reached add_farmer_details.
        assertEquals(0, server.calls("add_farmer_details"));
    }

    /** A farmer name or mobile number already registered is refused with its Toast. */
    @Test
    public void alreadyRegisteredFarmerOrMobileIsRefused() {
        // "Ramesh Pawar" is the existing farmer's name. After that, a new name with the existing
        // mobile "9890000001" hits the mobile check.
        openForm(false);
        fill("Ramesh Pawar", "9890000099");
        submit("Farmer already exits.....!");
        type(R.id.et_farmer_name, "Ramesh More");
        type(R.id.et_mobile_no, "9890000001");
        submit("Mobile No already exits.....!");
        // Both refusals leave the single stored farmer alone and keep the form on screen.
        assertEquals(1, server.stored("farmers").size());
        assertTrue(shown() instanceof Fragment_Farmer_Registration);
    }

    /**
     * Fills every required field for a new farmer. Each waitCount comes before the dependent
     * spinner's pick because its entries load only after the parent is chosen.
     */
    private void fill(String name, String mobile) {
        type(R.id.et_farmer_name, name);
        type(R.id.et_address, "At post Paud");
        type(R.id.et_mobile_no, mobile);
        type(R.id.et_village, "Paud");
        type(R.id.et_remark, "Interested in Torri Root");
        pick(R.id.spinner_spicial_person_cate, 2);
        pick(R.id.spinner_state_name, 1);
        waitCount(R.id.spinner_dist_name, 3);
        pick(R.id.spinner_dist_name, 1);
        waitCount(R.id.spinner_taluka_name, 3);
        pick(R.id.spinner_taluka_name, 2);
        click(R.id.trLandDetails);
        RecyclerView crops = dialogList();
        crop(crops, 0, "2", 1);
        crop(crops, 1, "1.5", 2);
        ok();
        click(R.id.trCattleDetails);
        // The cattle row reuses the etAcer field for the head count, so "3" shows as "Cow (3)".
        View cow = row(dialogList(), 0);
        ((EditText) cow.findViewById(R.id.etAcer)).setText("3");
        cow.findViewById(R.id.alertCheckbox).performClick();
        ok();
        click(R.id.tvProduct);
        RecyclerView products = dialogList();
        // Product rows toggle through rl_select_row rather than a checkbox.
        row(products, 1).findViewById(R.id.rl_select_row).performClick();
        row(products, 3).findViewById(R.id.rl_select_row).performClick();
        ok();
    }

    /**
     * Opens the registration form, with edit choosing the list row's edit action over the add
     * button. idle() lets the fragment transaction run before the type check. The wait for three
     * states, four categories and one crop lookup ensures later picks and dialogs have data.
     */
    private void openForm(boolean edit) {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_farmer);
        RecyclerView list = view(R.id.recycleFarmer);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        if (edit) {
            row(list, 0).findViewById(R.id.ll_edit).performClick();
        } else {
            click(R.id.btnAddFarmer);
        }
        idle();
        assertTrue(shown() instanceof Fragment_Farmer_Registration);
        waitFor(() -> spinner(R.id.spinner_state_name).getCount() == 3
                && spinner(R.id.spinner_spicial_person_cate).getCount() == 4
                && server.calls("getCropAndIrigationDetails") == 1);
    }

    /**
     * Advances the main looper by 20 ms so that posted work, such as spinner adapter updates, runs
     * inside waitFor loops.
     */
    private void frame() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private void waitCount(int id, int count) {
        waitFor(() -> { frame(); return spinner(id).getCount() == count; });
    }

    private Spinner spinner(int id) {
        return view(id);
    }

    private void pick(int id, int position) {
        select(spinner(id), position);
    }

    /**
     * The crop, cattle and product dialogs all use rv_crop. This reads the newest dialog's list
     * and waits until its adapter has rows.
     */
    private RecyclerView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_crop);
        waitFor(() -> { frame(); return list.getAdapter() != null && list.getAdapter().getItemCount() > 0; });
        return list;
    }

    /**
     * Fills one crop row's acres and irrigation pick, then ticks the row.
     */
    private void crop(RecyclerView crops, int position, String acres, int irrigation) {
        View row = row(crops, position);
        ((EditText) row.findViewById(R.id.etAcer)).setText(acres);
        select(row.findViewById(R.id.spinnerIrrigationType), irrigation);
        row.findViewById(R.id.alertCheckbox).performClick();
    }

    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        idle();
    }

    /**
     * The form waits for a location after the click, so the fix is given before waiting for the
     * Toast.
     */
    private void submit(String toast) {
        click(R.id.btn_submit);
        giveFix(18.5204, 73.8567);
        waitForToast(toast);
    }
}
