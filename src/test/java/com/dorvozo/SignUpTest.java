/*
 * Tests sign-up: the name is saved locally and in the database along with default settings, later
 * launches skip the form, a blank name is refused with a message, and a missing preference reads
 * as null.
 */
package com.dorvozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorvozo.model.Installation;
import com.dorvozo.model.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    @Test
    public void signUpSavesTheInstallationAndLaterLaunchesGoStraightToTheMainScreen() {
        Installation installation = signUp("Ann");

        assertEquals("Ann", installation.getName());
        assertEquals("Ann", read("installation/" + installation.getId(), Installation.class).getName());
        assertNotNull(Preferences.getPreference(app(), Preferences.SETTINGS, Setting.class));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second launch after sign-up finishes at once and starts the main screen instead.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyNameIsRefused() {
        // Two spaces trim to empty, so nothing is saved and signUp returns null.
        assertNull(signUp("  "));
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingPreferenceIsNull() {
        assertNull(Preferences.getPreference(app(), Preferences.INSTALLATION, Installation.class));
    }
}
