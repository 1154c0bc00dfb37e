/*
 * Checks the document gate that sends a driver to required screens before the home map. start()
 * signs in, grants location, launches the app, accepts the disclaimer and gives a Pune fix, in
 * that order. screen() waits until MainActivity's latest fragment has the given type. One test
 * leads a new driver through the license, Aadhaar, PAN, profile photo and vehicle screens and then
 * checks what the server stored. The other tests cover back on an unmet gate, and documents that
 * expire or are rejected later.
 */
package com.driver.ui.main;

import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.UploadDocumentFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DocumentGateTest {

    private AppHost host;
    private State state;

    @Before
    public void setUp() {
        host = new AppHost();
        state = host.server.state();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void start(String email, String password) {
        host.signIn(email, password);
        host.grantLocation();
        host.launch();
        // The disclaimer is dismissed before the fix is given, so the first fix reaches the app
        // behind it.
        host.click(R.id.tv_ok);
        host.moveTo(18.5204, 73.8567);
    }

    private void screen(Class<?> fragment) {
        // Each gate screen is opened asynchronously, so the test polls for its fragment instead of
        // checking at once.
        host.waitFor(() -> fragment.isInstance(host.current(MainActivity.class).getLatestFragment()));
    }

    @Test
    public void newDriverIsLedThroughEveryRequiredItemInTurn() {
        State.Driver d = state.newDriver("Amit", "Patil", "amit.patil@example.com", "9123456780", "amit@123");
        start("amit.patil@example.com", "amit@123");
        // If the current year is Y, the license expires in Y+2, safely in the future, and the
        // vehicle year picked below is Y-3.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;

        screen(UploadLicenseFragment.class);
        host.type(R.id.et_license_number, "MH1220190012345");
        host.click(R.id.tv_expiry_date);
        // Calendar months are zero-based, so 5 is June; the same three values are rebuilt below to
        // check the stored expiry.
        host.pickDate(year, 5, 30);
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_submit);

        screen(AadharCardFragment.class);
        // Eleven digits are refused with a dialog; after tv_ok closes it, twelve digits pass, and
        // the photo already chosen is kept.
        host.type(R.id.et_aadhar_number, "12345678901");
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_submit);
        assertTrue(host.text(), host.text().contains("Aadhaar card number should contain 12 digits."));
        host.click(R.id.tv_ok);
        host.type(R.id.et_aadhar_number, "123456789012");
        host.click(R.id.tv_submit);

        screen(PanCardFragment.class);
        // Nine characters are refused; the ten-character number then passes.
        host.type(R.id.et_pan_number, "ABCDE1234");
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_submit);
        assertTrue(host.text(), host.text().contains("PAN card number should contain 10 digits."));
        host.click(R.id.tv_ok);
        host.type(R.id.et_pan_number, "ABCDE1234F");
        host.click(R.id.tv_submit);

        screen(EditProfileFragment.class);
        // Submitting the profile without a photo is refused before the camera step.
        host.click(R.id.iv_right_menu);
        assertTrue(host.text(), host.text().contains("Please select a photo of your Profile photo."));
        host.click(R.id.tv_ok);
        host.click(R.id.iv_camera);
        host.choosePhoto();
        host.click(R.id.iv_right_menu);

        screen(AddVehicleFragment.class);
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_vehicle_brand);
        host.clickText("Tata");
        host.click(R.id.tv_vehicle_model);
        host.clickText("Ace");
        host.click(R.id.tv_vehicle_year);
        host.clickText(String.valueOf(year - 5));
        host.click(R.id.tv_vehicle_color);
        host.clickText("White");
        // The plate is typed with spaces; the server stores it without them.
        host.type(R.id.et_plate_number, "MH 12 XY 4321");
        host.click(R.id.tv_submit);

        screen(UploadDocumentFragment.class);
        assertEquals("P", d.driving_license.status);
        Calendar expiry = Calendar.getInstance();
        expiry.set(year, 5, 30, 0, 0, 0);
        // The expiry is kept in seconds. Dividing by 1000 drops the milliseconds that Calendar.set
        // leaves from getInstance, so midnight of the picked date matches exactly.
        assertEquals(expiry.getTimeInMillis() / 1000, d.driving_license.expiry);
        assertEquals("123456789012", d.driver_aadhar_image.number);
        assertEquals("ABCDE1234F", d.driver_pancard_image.number);
        for (State.Doc doc : new State.Doc[]{d.driving_license, d.driver_aadhar_image, d.driver_pancard_image, d.driver_image}) {
            // Each image URL begins with the server's base URL; stripping it gives the key in the
            // server's object store, and a non-null object there shows the upload arrived.
            assertTrue(doc.image, state.object(doc.image.substring(host.server.baseUrl().length())) != null);
        }
        State.Taxi taxi = state.taxisOf(d.driver_id).get(0);
        assertEquals("MH12XY4321", taxi.license_plate_no);
        // The Tata Ace chosen above must map to model id 11 in the server's data.
        assertEquals(11, taxi.model_id);
        assertEquals(String.valueOf(year - 5), taxi.year);
        assertEquals("White", taxi.color);
        assertTrue(state.object(taxi.taxi_image.image.substring(host.server.baseUrl().length())) != null);
    }

    @Test
    public void backOnAnUnmetGateOffersExitOrLogout() {
        State.Driver d = state.newDriver("Amit", "Patil", "amit.patil@example.com", "9123456780", "amit@123");
        start("amit.patil@example.com", "amit@123");
        screen(UploadLicenseFragment.class);
        host.back();
        // The dialog's message and its two buttons come out of host.text() joined by newlines.
        assertTrue(host.text(), host.text().contains("Do you want to exit the app or log out?\nExit\nLogout"));
        host.clickText("Logout");
        host.current(LoginActivity.class);
        // Logging out clears the driver's device token on the server.
        assertNull(d.device_token);
    }

    @Test
    public void anExpiredOrRejectedDocumentReopensItsScreen() {
        State.Driver d = state.demoDriver();
        // Sets the license expiry one day in the past, in seconds, before the app starts.
        d.driving_license.expiry = System.currentTimeMillis() / 1000 - 24 * 3600;
        start("demo.driver@example.com", "demo@123");
        screen(UploadLicenseFragment.class);
        assertTrue(host.text(), host.text().contains("Expired"));
        host.click(R.id.tv_expiry_date);
        host.pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 15);
        host.click(R.id.tv_submit);
        // A null latest fragment means no gate screen is left open.
        host.waitFor(() -> host.current(MainActivity.class).getLatestFragment() == null);
        assertEquals("P", d.driving_license.status);
        assertTrue(d.driving_license.expiry > System.currentTimeMillis() / 1000);

        state.rejectDriverDocument(d.driver_id, "AA");
        // Rejecting the document queues a push for the driver; the first queued push is handed to
        // the app, which then reopens that screen.
        host.push(state.takePushes(d.driver_id).get(0));
        screen(AadharCardFragment.class);
        assertTrue(host.text(), host.text().contains("Rejected"));
    }
}
