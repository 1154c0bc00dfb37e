/*
 * Tests the vehicle screens under the profile: adding, editing and deleting a vehicle, uploading
 * its four documents with expiry dates, and how expired or rejected documents appear. setUp keeps
 * the demo driver and its first taxi from the test server's state. Each test can then change them
 * before opening the screens, or check them after submitting. openVehicles reaches the vehicle
 * list from the home screen, and expiry picks the 10th of a given month next year.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles;


import com.driver.AppHost;
import com.driver.R;
import com.driver.ui.main.sidemenu.SideMenu;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.UploadDocumentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyVehiclesTest {

    private AppHost host;
    private State state;
    private State.Driver d;
    private State.Taxi taxi;
    /**
     * Fixed when the test object is built; the offered vehicle year and every expiry date are
     * derived from it.
     */
    private final int year = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() {
        host = new AppHost();
        state = host.server.state();
        d = state.demoDriver();
        taxi = state.taxisOf(d.driver_id).get(0);
    }

    @After
    public void tearDown() {
        host.close();
    }

    private void openVehicles() {
        SideMenu.home(host);
        SideMenu.open(host, R.id.ll_profile);
        host.click(R.id.ll_vehicle);
    }

    private void expiry(int month) {
        host.click(R.id.tv_expiry_date);
        // Next year keeps every expiry in the future. The month is zero-based, as the later
        // comparison with Calendar.MONTH shows, so 0 picks January.
        host.pickDate(year + 1, month, 10);
    }

    @Test
    public void addEditAndDeleteAVehicle() {
        openVehicles();
        assertTrue(host.text(), host.text().contains("\nMH12AB1234\n"));
        host.click(R.id.iv_right_menu);
        host.click(R.id.tv_submit);
        // Submitting the empty form first reports the missing photo.
        SideMenu.showsError(host, "Please add a photo of the vehicle");
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_vehicle_brand);
        host.clickText("Mahindra");
        host.click(R.id.tv_vehicle_model);
        host.clickText("Supro");
        host.click(R.id.tv_vehicle_year);
        // Last year must be offered in the year list.
        host.clickText(String.valueOf(year - 1));
        host.click(R.id.tv_vehicle_color);
        host.clickText("Red");
        host.type(R.id.et_plate_number, "MH14CD9876");
        host.click(R.id.tv_submit);
        // Saving a new vehicle moves on to its document upload screen.
        SideMenu.back(host, UploadDocumentFragment.class);
        assertEquals(2, state.taxisOf(d.driver_id).size());
        State.Taxi added = state.taxisOf(d.driver_id).get(1);
        // The new taxi follows the demo taxi, so it is at index 1, and its model id is the one
        // recorded for the model picked.
        assertEquals(23, added.model_id);
        assertTrue(SideMenu.stored(host, added.taxi_image.image));

        // Two backs and the back helper return to the vehicle list, where tapping the new plate
        // opens the edit form.
        host.back();
        host.back();
        SideMenu.back(host, MyVehiclesFragment.class);
        host.clickText("MH14CD9876");
        host.click(R.id.tv_vehicle_model);
        host.clickText("Jeeto");
        host.type(R.id.et_plate_number, "MH14CD9870");
        host.click(R.id.tv_submit);
        SideMenu.back(host, MyVehiclesFragment.class);
        assertEquals("MH14CD9870", added.license_plate_no);
        // Picking the other model changes the id to 21, and the edited plate replaces the old one
        // on the list.
        assertEquals(21, added.model_id);
        assertTrue(host.text(), host.text().contains("\nMH14CD9870\n") && !host.text().contains("MH14CD9876"));

        host.click(R.id.iv_delete);
        assertTrue(host.text(), host.text().contains("Are you sure you want to delete this vehicle?"));
        // The delete dialog's confirm button has the id tv_call_now.
        host.click(R.id.tv_call_now);
        assertFalse(host.text(), host.text().contains("MH14CD9870"));
        assertEquals(1, state.taxisOf(d.driver_id).size());
        // The signed-in user's vehicle count drops back to 1 as well.
        assertEquals(1, host.app.getUserModel().getTotal_vehicle_count());
    }

    @Test
    public void uploadTheFourVehicleDocumentsWithExpiryDates() {
        // Clearing all four documents makes every upload screen start empty, so the registration
        // checks fire in order: number, image, expiry.
        taxi.registration_image = null;
        taxi.insurance_image = null;
        taxi.permit_image = null;
        taxi.polution_image = null;
        openVehicles();
        host.clickText("MH12AB1234");
        host.click(R.id.cv_doc_layout);

        host.click(R.id.ll_vehicle_registration);
        host.type(R.id.et_register_number, "");
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Enter registeration number.");
        host.type(R.id.et_register_number, "MH 12 AB 1234");
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Select registration image.");
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_submit);
        SideMenu.showsError(host, "Select expiry date.");
        // Registration gets month 0; the loop below gives insurance, permit and pollution months
        // 1, 2 and 3.
        expiry(0);
        host.click(R.id.tv_submit);
        SideMenu.back(host, UploadDocumentFragment.class);

        int month = 1;
        for (int row : new int[]{R.id.ll_vehicle_insurance, R.id.ll_vehicle_permit, R.id.ll_vehicle_pollution}) {
            host.click(row);
            host.click(R.id.ic_camera);
            host.choosePhoto();
            expiry(month++);
            host.click(R.id.tv_submit);
            SideMenu.back(host, UploadDocumentFragment.class);
        }
        month = 0;
        // The same order as the uploads, so the expected month counts up from 0 again; each
        // document must be pending and stored.
        for (State.Doc doc : new State.Doc[]{taxi.registration_image, taxi.insurance_image, taxi.permit_image, taxi.polution_image}) {
            assertEquals("P", doc.status);
            assertTrue(SideMenu.stored(host, doc.image));
            Calendar expiry = Calendar.getInstance();
            expiry.setTimeInMillis(doc.expiry * 1000);
            assertEquals(month++, expiry.get(Calendar.MONTH));
        }
        // The number was typed with spaces but must be stored without them.
        assertEquals("MH12AB1234", taxi.registration_image.number);
    }

    @Test
    public void expiredAndRejectedVehicleDocumentsShowOnTheirScreens() {
        openVehicles();
        // With every document valid, the vehicle shows a green dot and the documents screen shows
        // the home button.
        assertEquals(R.mipmap.green_dot, SideMenu.dot(host, R.id.iv_status));
        host.clickText("MH12AB1234");
        host.click(R.id.cv_doc_layout);
        assertTrue(host.view(R.id.tv_homeBtn).isShown());
        // Three backs lead to the profile, whose vehicle row is then opened again.
        host.back();
        host.back();
        host.back();
        // Insurance is made to have expired an hour ago and the permit is marked rejected;
        // together they turn the vehicle's dot red and hide the home button.
        taxi.insurance_image.expiry = System.currentTimeMillis() / 1000 - 3600;
        taxi.permit_image.status = "R";
        host.click(R.id.ll_vehicle);
        assertEquals(R.mipmap.red_dot, SideMenu.dot(host, R.id.iv_status));
        host.clickText("MH12AB1234");
        host.click(R.id.cv_doc_layout);
        assertEquals(R.mipmap.green_dot, SideMenu.dot(host, R.id.iv_verified_registeration));
        assertEquals(R.mipmap.red_dot, SideMenu.dot(host, R.id.iv_verified_insurance));
        assertEquals(R.mipmap.red_dot, SideMenu.dot(host, R.id.iv_verified_permit));
        assertFalse(host.view(R.id.tv_homeBtn).isShown());
        host.click(R.id.ll_vehicle_insurance);
        assertTrue(host.text(), host.text().contains("\nExpired\n"));
        host.back();
        host.click(R.id.ll_vehicle_permit);
        assertTrue(host.text(), host.text().contains("\nRejected\n"));
        host.click(R.id.tv_submit);
        // Submitting the rejected permit without a new photo fails with the image message.
        SideMenu.showsError(host, "Select permit image.");
        host.click(R.id.ic_camera);
        host.choosePhoto();
        host.click(R.id.tv_submit);
        SideMenu.back(host, UploadDocumentFragment.class);
        assertEquals("P", taxi.permit_image.status);
        // After the upload the permit is pending, and a pending document still shows a red dot.
        assertEquals(R.mipmap.red_dot, SideMenu.dot(host, R.id.iv_verified_permit));
    }
}
