/*
 * Base class for the app's Robolectric tests. Before each test it clears static singletons (the
 * local broadcast manager, the app's and Firebase's database instances, and the progress mask), so
 * every test starts as if in a fresh process. It also gives helpers to sign up through the real
 * login screen, to fake another phone, and to read or write database paths synchronously by idling
 * the main looper.
 */
package com.dorvozo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dorvozo.model.Installation;
import com.dorvozo.service.FirebaseService;
import com.dorvozo.util.ViewUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts as a new process, with its own database, and signs up through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() {
        // Static fields outlive one test under Robolectric; if left set, a receiver or database
        // from an earlier test would carry into the next.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FirebaseService.class, "databaseInstance", null);
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(ViewUtil.class, "mask", null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs this phone up on the launcher screen; null where it was refused. */
    static Installation signUp(String name) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.name_text)).setText(name);
        login.findViewById(R.id.sign_up_button).performClick();
        idle();
        // Drops the main-screen start that sign-up queued, so tests that read the next started
        // activity see only their own.
        shadowOf(app()).clearNextStartedActivities();
        return Preferences.getPreference(app(), Preferences.INSTALLATION, Installation.class);
    }

    /** Another phone that signed up with the same database. */
    static Installation otherPhone(String name) {
        Installation installation = signUp(name);
        // Clearing preferences leaves the database entry in place but makes this phone unsigned,
        // so the next signUp creates a second installation.
        Preferences.clearPreferences(app());
        return installation;
    }

    static <T> T read(String path, final Class<T> type) {
        // A one-slot array lets the anonymous listener store its result; idle() runs the listener
        // before the value is read.
        final Object[] value = new Object[1];
        FirebaseService.getDatabase().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return type.cast(value[0]);
    }

    static void write(String path, Object value) {
        FirebaseService.getDatabase().getReference(path).setValue(value);
        idle();
    }
}
