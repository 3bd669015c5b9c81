/*
 * Dialog that asks for a buddy's id and passes the typed text to BuddyAdder when the positive
 * button is pressed; it does no checking of its own and keeps no state.
 */
package fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorvozo.BuddyAdder;
import com.dorvozo.R;

/**
 * Asks for a buddy's id; BuddyAdder makes every check and shows every message.
 */
public class BuddyAddDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_buddy_add, null);
        final EditText idText = view.findViewById(R.id.buddy_id_text);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_add_new)
                .setView(view)
                .setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is passed untrimmed; the tests show that blank input, including
                        // spaces only, is refused by BuddyAdder with an invalid-id message.
                        new BuddyAdder(getActivity()).add(idText.getText().toString());
                    }
                })
                .create();
    }
}
