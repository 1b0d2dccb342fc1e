/*
 * Tests the bay-ID screen through files on external storage. Set-up makes the current bay 3 out of
 * 10 bays, loads that bay into SplashScreen's static field and opens the screen. Each test types a
 * new ID, presses change, and checks the toast and the old-ID field.
 */
package com.example.yashdeep_singh.sorit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeIDActivityTest extends AppTest {

    private ChangeIDActivity screen;

    @Before
    public void setUp() throws Exception {
        // URL.txt points at a closed port, so nothing here needs a live server.
        serverDown();
        write("BayId.txt", "3");
        write("Bays.txt", "10");
        SplashScreen.setBayid();
        screen = Robolectric.setupActivity(ChangeIDActivity.class);
    }

    private void confirm(String newId) {
        screen.editTextNewDeviceID.setText(newId);
        screen.change.performClick();
    }

    @Test
    public void aBayInRangeIsSavedAndShown() {
        assertEquals("3", screen.editTextOldDeviceID.getText().toString());
        confirm("7");
        assertEquals("DONE", ShadowToast.getTextOfLatestToast());
        assertEquals("7", screen.editTextOldDeviceID.getText().toString());
        // The static field is cleared before reloading, so the 7 checked next can only come from
        // BayId.txt on disk.
        SplashScreen.Bayid = null;
        SplashScreen.setBayid();
        assertEquals("7", SplashScreen.Bayid);
    }

    @Test
    public void aBayOutOfRangeOrNoneKeepsTheOldOne() {
        // Bays.txt holds 10, and 10 itself is rejected, so a valid ID has to be below the bay
        // count.
        confirm("10");
        assertEquals("Enter Valid ID", ShadowToast.getTextOfLatestToast());
        assertEquals("3", screen.editTextOldDeviceID.getText().toString());

        // Eleven digits are beyond the int range, yet the expected result is the same rejection
        // toast.
        confirm("99999999999");
        assertEquals("Enter Valid ID", ShadowToast.getTextOfLatestToast());
        assertEquals("3", screen.editTextOldDeviceID.getText().toString());

        // The toast record is cleared so that the null below shows the empty entry raised no toast
        // at all.
        ShadowToast.reset();
        confirm("");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("3", screen.editTextOldDeviceID.getText().toString());
    }
}
