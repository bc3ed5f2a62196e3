/*
 * Checks the remark screen opened from a dealer row after punch-in. It lists the dealer's remarks
 * and a bank spinner, and it stores a remark with or without cheque details. It refuses remarks
 * for dealers outside the radius and remarks with no text. The list order, and which rows show a
 * pin, depend on the punch-in fix, so remarkRules punches in at a different point from the other
 * tests. Stored remarks are read back through server.stored and compared field by field.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_Add_Remark_Dealer;
import com.torridor.making.Fragment_Pin_Location;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

public class DealerRemarkTest extends ScreenTestBase {

    /** A near dealer's remark screen lists its remarks and the banks; a remark with cheque details is stored. */
    @Test
    public void remarkWithChequeStored() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.frDealerVisits);
        row(0).findViewById(R.id.ll_add_remark).performClick();
        idle();
        assertEquals(Fragment_Add_Remark_Dealer.class, shown().getClass());
        RecyclerView remarks = view(R.id.rv_remark);
        Spinner banks = view(R.id.spinnerChequeDepositBank);
        // Remarks and banks arrive in separate replies, so the test waits for both: the adapter
        // being set and four bank entries.
        waitFor(() -> remarks.getAdapter() != null && banks.getCount() == 4);
        // The first row is the nearest dealer, whose outlet id 1 is what the remark-list request
        // carries.
        assertEquals("1", server.lastParams("remark_list").get("outlet_id"));
        View remark = row(remarks, 0);
        assertEquals("Asked for Torri Bloom 500 ml stock.", ((TextView) remark.findViewById(R.id.tv_remark)).getText().toString());
        // A remark's date and time are shown on two lines, split by a newline.
        assertEquals("01-02-2024\n11:20:00", ((TextView) remark.findViewById(R.id.tv_date)).getText().toString());

        type(R.id.et_remark, "Collected cheque for last order");
        type(R.id.etChequeAmt, "15000");
        type(R.id.etChequeNo, "456789");
        type(R.id.etBankName, "Cosmos Bank");
        // Index 2 of the four-entry bank spinner is the deposit bank that the stored remark must
        // name.
        banks.setSelection(2);
        type(R.id.etDepositedBankBranch, "Swargate");
        click(R.id.tvChequeDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 1 here appears as 02 in the stored cheque
        // date.
        picker.updateDate(2024, 1, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(R.id.btn_submit);
        giveFix(18.5205, 73.8568);
        waitForToast("Record Submitted Successfully.!");

        List<Map<String, String>> stored = server.stored("dealer_remarks");
        // One remark existed before, so the new one is at index 1.
        assertEquals(2, stored.size());
        Map<String, String> sent = stored.get(1);
        assertEquals("1", sent.get("outlet_id"));
        assertEquals("1", sent.get("user_id"));
        assertEquals("Collected cheque for last order", sent.get("fld_remark"));
        assertEquals("15000", sent.get("chequeAmt"));
        assertEquals("456789", sent.get("chequeNo"));
        assertEquals("Cosmos Bank", sent.get("bankName"));
        assertEquals("Bank of Maharashtra", sent.get("chequeDepoBankName"));
        assertEquals("Swargate", sent.get("chequeDepoBankBranchName"));
        assertEquals("15-02-2024", sent.get("chequeDate"));
        // The latitude is the fix given after Submit, not the punch-in fix.
        assertEquals("18.5205", sent.get("latitude"));
        waitFor(() -> shown() instanceof Fragment_Pin_Location);
    }

    /** The bank list fails to load: a remark without cheque details is still stored, with no deposit bank. */
    @Test
    public void remarkStoredWhenBankListFails() {
        // A 500 reply makes the bank list fail to load, so the bank spinner has no entries.
        server.answerWith("getBankDetails", 500, "");
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.frDealerVisits);
        row(0).findViewById(R.id.ll_add_remark).performClick();
        idle();
        waitForToast("Unable to get bank details");
        type(R.id.et_remark, "Visited, no payment today");
        click(R.id.btn_submit);
        giveFix(18.5205, 73.8568);
        waitForReplies();
        assertEquals("Record Submitted Successfully.!", latestToast());

        List<Map<String, String>> stored = server.stored("dealer_remarks");
        assertEquals(2, stored.size());
        assertEquals("Visited, no payment today", stored.get(1).get("fld_remark"));
        // With no bank chosen, the deposit bank is sent as an empty string rather than left out.
        assertEquals("", stored.get(1).get("chequeDepoBankName"));
    }

    /**
     * Remarks only for dealers within the defined radius: a far dealer's row hides its pin and does not open the
     * screen; a near dealer without remarks shows "no record"; an empty remark is refused.
     */
    @Test
    public void remarkRules() {
        // This punch-in point puts the second dealer of the other tests nearest and the first
        // outside the radius, so the list order flips.
        logInAndPunchIn("ravi", "ravi123", 18.5250, 73.8600);
        click(R.id.frDealerVisits);
        assertEquals("Kisan Agro Agencies", ((TextView) row(0).findViewById(R.id.tv_name)).getText().toString());
        View far = row(1);
        assertEquals("Shree Krishi Seva Kendra", ((TextView) far.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, far.findViewById(R.id.imgPinLocation).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.imgPinLocation).getVisibility());
        // Tapping the far row's remark link must not open the remark screen.
        far.findViewById(R.id.ll_add_remark).performClick();
        idle();
        assertEquals(Fragment_Pin_Location.class, shown().getClass());

        row(0).findViewById(R.id.ll_add_remark).performClick();
        idle();
        assertEquals(Fragment_Add_Remark_Dealer.class, shown().getClass());
        // This near dealer has no remarks, so the screen shows a toast instead of a list.
        waitForToast("No record found..!");
        click(R.id.btn_submit);
        assertEquals("Please Enter Remark..!", latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The empty remark is refused on the device, so no add_remark request is made.
        assertEquals(0, server.calls("add_remark"));
    }

    /**
     * Finds the dealer list by id, waits for its adapter and returns the row at the given
     * position.
     */
    private View row(int position) {
        RecyclerView list = view(R.id.rv_pin_location);
        waitFor(() -> list.getAdapter() != null);
        return row(list, position);
    }
}
