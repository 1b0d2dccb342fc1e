/*
 * Tests the connection screen, opened the way the splash screen opens it: the connection text
 * comes in as the serverConnectionString extra, and URL.txt points at a closed port. Set-up stores
 * admin123 as the admin password. The tests check how the passed state is drawn, that tapping the
 * status icon checks the server again in the background and repaints it, and that the change-ID
 * dialog compares the typed text with Password.txt before it opens ChangeIDActivity.
 */
package com.example.yashdeep_singh.sorit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityActivityTest extends AppTest {

    private ConnectivityActivity screen;

    @Before
    public void setUp() throws Exception {
        serverDown();
        write("Password.txt", "admin123");
        // The extra says connected while no server listens, so the first test sees only the passed
        // state and the recheck test must see it turn red.
        screen = Robolectric.buildActivity(ConnectivityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConnectivityActivity.class)
                        .putExtra("serverConnectionString", "Server is Connected")).setup().get();
    }

    /**
     * Returns the class name of the activity the screen started next, or null if it started none.
     * Each call takes that intent off the queue, so a second call sees only later starts.
     */
    private String nextStarted() {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void connectedStateLetsTheOperatorLogIn() {
        assertEquals(Color.GREEN, screen.textViewServerStatus.getCurrentTextColor());
        assertEquals(R.drawable.tick, shadowOf(screen.imageViewServerConnection.getDrawable()).getCreatedFromResId());
        assertTrue(screen.buttonOperatorLogin.isEnabled());
        screen.buttonOperatorLogin.performClick();
        assertEquals(ScanActivity.class.getName(), nextStarted());
    }

    @Test
    public void tappingTheStateChecksTheServerAgain() throws Exception {
        screen.imageViewServerConnection.performClick();
        // The recheck finishes off the main thread, so waitFor keeps running the looper until the
        // text colour turns red.
        waitFor(() -> screen.textViewServerStatus.getCurrentTextColor() == Color.RED);
        assertEquals("Server not Connected", screen.textViewServerStatus.getText().toString());
        assertEquals(R.drawable.cross, shadowOf(screen.imageViewServerConnection.getDrawable()).getCreatedFromResId());
        assertFalse(screen.buttonOperatorLogin.isEnabled());
    }

    @Test
    public void onlyTheAdminPasswordOpensChangeId() {
        screen.buttonChangeID.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        screen.password.setText("wrong");
        screen.submit.performClick();
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Cancel must close the dialog and also clear the wrong entry before the next try.
        screen.cancel.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("", screen.password.getText().toString());

        screen.buttonChangeID.performClick();
        screen.password.setText("admin123");
        screen.submit.performClick();
        assertEquals(ChangeIDActivity.class.getName(), nextStarted());
        assertEquals("", screen.password.getText().toString());
        // This still checks the first dialog object after the button is pressed again, so the
        // screen is expected to reuse one dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anEmptyPasswordFileLetsNoOneIn() throws Exception {
        // The password field is left empty as well, and an empty file must still not match that
        // empty entry.
        write("Password.txt", "");
        screen.buttonChangeID.performClick();
        screen.submit.performClick();
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
