/*
 * Tests the profile screens reached from the side menu: the driver's details and document dots,
 * editing with a new photo, and updating the licence, Aadhaar, PAN, an extra document and bank
 * details. Each test signs in through openProfile and drives the forms through the host. It then
 * checks both the screen text and the demo driver object held in the test server's state, which
 * the submitted forms change. Validation messages are triggered and checked before each form is
 * completed.
 */
package com.driver.ui.main.sidemenu.profile;

import android.widget.TextView;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.SideMenu;
import com.driver.ui.main.sidemenu.profile.additionaldocs.AdditionalDocumentListFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private AppHost host;
    /**
     * The test server's state and its demo driver, read directly after each submit to confirm what
     * was saved.
     */
    private State state;
    private State.Driver d;

    @Before
    public void setUp() {
        host = new AppHost();
        state = host.server.state();
        d = state.demoDriver();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Signs in to the home screen and opens the profile entry; every test starts here.
     */
    private void openProfile() {
        SideMenu.home(host);
        SideMenu.open(host, R.id.ll_profile);
    }

    @Test
    public void profileShowsTheDriverAndTheirDocuments() {
        openProfile();
        String text = host.text();
        // Each value is wrapped in newlines so that it must fill a whole line of the screen text
        // rather than sit inside a longer one.
        for (String shown : new String[]{"Ravi Kumar", "demo.driver@example.com", "+91", "9876543210", "demo@123",
                "MH129876543210", "123476543210", "ABCDE3210F", "123456789012"}) {
            assertTrue(shown + " in " + text, text.contains("\n" + shown + "\n"));
        }
        // Both documents show the green dot before any edit.
        assertEquals(R.mipmap.green_dot, SideMenu.dot(host, R.id.iv_verified_license));
        assertEquals(R.mipmap.green_dot, SideMenu.dot(host, R.id.iv_verified_pancard));
        // Tapping the photo must bring up the enlarged image view.
        host.click(R.id.iv_rider_image);
        assertTrue(host.view(R.id.tiv_profile).isShown());
    }

    @Test
    public void editProfileWithANewPhoto() {
        openProfile();
        host.click(R.id.iv_right_menu);
        // Choosing Nepal must change the shown code to +977; India is then picked again.
        host.click(R.id.tv_country_code);
        host.clickText("Nepal");
        assertEquals("+977", host.<TextView>view(R.id.tv_country_code).getText().toString());
        host.click(R.id.tv_country_code);
        host.clickText("India");
        host.type(R.id.et_first_name, "Ravindra");
        // A three-character password breaks the 6 to 30 character rule and blocks the save.
        host.type(R.id.et_password, "abc");
        host.click(R.id.iv_right_menu);
        SideMenu.showsError(host, "You must be provide at least 6 to 30 characters for password.");
        // With the password field cleared, the save leaves the stored password as it was, as the
        // check below confirms.
        host.type(R.id.et_password, "");
        host.click(R.id.iv_camera);
        host.choosePhoto();
        host.click(R.id.iv_right_menu);
        SideMenu.back(host, ProfileFragment.class);
        assertTrue(host.text(), host.text().contains("\nRavindra Kumar\n"));
        assertEquals("Ravindra", d.firstname);
        assertEquals("demo@123", d.password);
        // The new photo is saved with status P, and its path must exist in storage under a folder
        // named for the driver's id.
        assertEquals("P", d.driver_image.status);
        assertTrue(d.driver_image.image, SideMenu.stored(host, d.driver_image.image) && d.driver_image.image.contains("/driver_" + d.driver_id + "/drivers/large/"));
    }

    @Test
    public void updateTheLicenceFromItsProfileRow() {
        openProfile();
        host.click(R.id.ll_license);
        // Clearing the number first makes submit fail with the empty-number message.
        host.type(R.id.et_license_number, "");
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Please enter license plate number.");
        host.type(R.id.et_license_number, "MH1420200098765");
        host.click(R.id.tv_expiry_date);
        // Three years ahead keeps the expiry in the future whatever year the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
        host.pickDate(year, 2, 1);
        host.click(R.id.tv_submit);
        SideMenu.back(host, ProfileFragment.class);
        assertTrue(host.text(), host.text().contains("\nMH1420200098765\n"));
        // Once resubmitted the licence is pending (status P) and its dot turns from green to red.
        assertEquals(R.mipmap.red_dot, SideMenu.dot(host, R.id.iv_verified_license));
        assertEquals("MH1420200098765", d.driving_license.number);
        assertEquals("P", d.driving_license.status);
        Calendar expiry = Calendar.getInstance();
        // The expiry is held in seconds, so it is scaled to milliseconds for Calendar.
        expiry.setTimeInMillis(d.driving_license.expiry * 1000);
        assertEquals(year, expiry.get(Calendar.YEAR));
    }

    @Test
    public void updateAadhaarAndPanFromTheirProfileRows() {
        openProfile();
        host.click(R.id.ll_aadhar);
        host.type(R.id.et_aadhar_number, "998877665544");
        host.click(R.id.tv_submit);
        SideMenu.back(host, ProfileFragment.class);
        host.click(R.id.ll_pan);
        host.type(R.id.et_pan_number, "PQRSX6789Z");
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_submit);
        // After the PAN submit, the test waits until the profile is again the main activity's
        // latest fragment before reading its text.
        host.waitFor(() -> host.current(MainActivity.class).getLatestFragment() instanceof ProfileFragment);
        assertTrue(host.text(), host.text().contains("\n998877665544\n") && host.text().contains("\nPQRSX6789Z\n"));
        assertEquals("998877665544", d.driver_aadhar_image.number);
        assertEquals("PQRSX6789Z", d.driver_pancard_image.number);
        assertTrue(SideMenu.stored(host, d.driver_pancard_image.image));
    }

    @Test
    public void uploadAnAdditionalDocument() {
        openProfile();
        host.click(R.id.ll_addtional_docs);
        host.click(R.id.tv_uploadnew);
        // Submitting with no name shows the name error; the name is typed into a field whose id is
        // et_pan_number.
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Please enter document name");
        host.type(R.id.et_pan_number, "Police Verification");
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_submit);
        SideMenu.back(host, AdditionalDocumentListFragment.class);
        assertEquals(1, d.additional_documents.size());
        assertEquals("Police Verification", d.additional_documents.get(0).name);
        assertTrue(SideMenu.stored(host, d.additional_documents.get(0).image));
        // Going back and reopening the list must show the new document by name.
        host.back();
        host.click(R.id.ll_addtional_docs);
        assertTrue(host.text(), host.text().contains("\nPolice Verification\n"));
    }

    @Test
    public void bankDetailsWithTheirChecks() {
        openProfile();
        host.click(R.id.ll_bank_details);
        // The checks are met one at a time: an empty holder name, a nine-digit account number and
        // a two-letter IFSC code each stop the save with their own message.
        host.type(R.id.et_account_names, "");
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Please enter account holder name");
        host.type(R.id.et_account_names, "Ravi S Kumar");
        host.type(R.id.et_account_number, "123456789");
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Please enter valid account number");
        host.type(R.id.et_account_number, "50100200300400");
        host.type(R.id.et_bank_ifsc, "HD");
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Please enter valid bank ifsc code");
        // The bank name and a full IFSC code complete the form, and all four values land on the
        // driver's bank detail.
        host.type(R.id.et_bank_name, "HDFC Bank");
        host.type(R.id.et_bank_ifsc, "HDFC0001234");
        host.click(R.id.tv_submit);
        SideMenu.back(host, ProfileFragment.class);
        assertTrue(host.text(), host.text().contains("\n50100200300400\n"));
        assertEquals("Ravi S Kumar", d.bank_detail.account_holder_name);
        assertEquals("50100200300400", d.bank_detail.account_number);
        assertEquals("HDFC Bank", d.bank_detail.bank_name);
        assertEquals("HDFC0001234", d.bank_detail.ifsc_code);
    }
}
