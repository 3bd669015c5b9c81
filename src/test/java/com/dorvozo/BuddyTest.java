/*
 * Tests adding buddies in three ways: through the add dialog on the main screen, from a shared
 * link that opens the main screen, and through the messages BuddyAdder gives for ids it refuses.
 * Each case first signs up Bob as another phone so that a real installation id exists, then signs
 * up Ann as this phone.
 */
package com.dorvozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.dorvozo.model.Buddy;
import com.dorvozo.model.Installation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class BuddyTest extends AppTest {

    /**
     * The buddy list is stored as a generic ArrayList, so a TypeToken carries the element type
     * needed to read it back.
     */
    static List<Buddy> savedBuddies() {
        return Preferences.getPreference(app(), Preferences.BUDDY_LIST, new TypeToken<ArrayList<Buddy>>() {
        }.getType());
    }

    @Test
    public void aBuddyAddedByIdIsSavedAndListed() {
        Installation bob = otherPhone("Bob");
        signUp("Ann");
        MainActivity activity = MainScreenTest.openMain();

        MainScreenTest.press(activity, R.id.action_add_new);
        // The dialog fragment is shown through a transaction; running the pending transactions
        // makes it findable by its tag right away.
        activity.getFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("addBuddyDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.buddy_id_text)).setText(bob.getId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Bob added successfully", ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.buddy_list);
        assertEquals(1, list.getChildCount());
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.buddy_name_text)).getText().toString());
    }

    @Test
    public void aBuddyIsAddedFromTheSharedLink() {
        Installation bob = otherPhone("Bob");
        signUp("Ann");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-share.example/app/" + bob.getId()));

        // Checks that the manifest routes such a link to the main screen before the screen is
        // started with that intent.
        assertEquals(MainActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, link).setup();
        idle();

        assertEquals(bob.getId(), savedBuddies().get(0).getId());
    }

    @Test
    public void badIdsAreRefused() {
        Installation bob = otherPhone("Bob");
        Installation me = signUp("Ann");
        MainActivity activity = MainScreenTest.openMain();
        new BuddyAdder(activity).add(bob.getId());
        idle();

        // Each row pairs an id with its expected toast; Bob's id is refused because he was added
        // just above.
        String[][] cases = {
                {"", "Invalid id. Please try with correct id"},
                {"   ", "Invalid id. Please try with correct id"},
                {me.getId(), "You are trying to add yourself"},
                {bob.getId(), "Buddy already exists"},
                {"nobody", "Invalid id. Please try with correct id"},
        };
        for (String[] refused : cases) {
            // The reset makes a row whose add shows no toast fail, instead of passing on the
            // previous row's message.
            ShadowToast.reset();
            new BuddyAdder(activity).add(refused[0]);
            idle();
            assertEquals(refused[0], refused[1], ShadowToast.getTextOfLatestToast());
        }
        // Only the first add of Bob was saved; none of the refused ids changed the list.
        assertEquals(1, savedBuddies().size());
    }
}
