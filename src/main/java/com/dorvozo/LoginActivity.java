/*
 * Starts the app: on launch it checks for a saved installation and, if there is one, goes straight
 * to the main screen; otherwise it shows a name form. Sign-up builds an installation with a random
 * UUID as its id and writes it to the database under that id. Only in the write's completion
 * callback does it store the installation and a new default setting in preferences and open the
 * main screen. The saved installation preference is what decides which screen later launches show.
 */
package com.dorvozo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.dorvozo.model.Configuration;
import com.dorvozo.model.Installation;
import com.dorvozo.model.Setting;
import com.dorvozo.service.FirebaseService;
import com.dorvozo.util.StringUtil;
import com.dorvozo.util.ViewUtil;

import java.util.UUID;

/**
 * Launcher: signs this device up once with a name, then always opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means a signed-up user never sees the form; openMain
        // also finishes this activity.
        if (Preferences.exists(getApplicationContext(), Preferences.INSTALLATION)) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);
        final EditText nameText = findViewById(R.id.name_text);
        findViewById(R.id.sign_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed here, so a name of only spaces reaches signUp as empty and
                // is refused.
                signUp(nameText.getText().toString().trim());
            }
        });
    }

    private void signUp(String name) {
        if (StringUtil.isNullOrEmpty(name)) {
            ViewUtil.showMessage(this, "Please enter your name");
            return;
        }

        ViewUtil.maskView(this, "Signing up..");

        final Installation installation = new Installation();
        installation.setId(UUID.randomUUID().toString());
        installation.setName(name);

        // Written under installation/<id> so that others can add this device as a buddy.
        FirebaseService.getDatabase().getReference(Configuration.TABLE_INSTALLATION)
                .child(installation.getId())
                .setValue(installation, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        ViewUtil.unmaskView();
                        // Saving the installation here is what makes later launches skip the form
                        // through the check in onCreate.
                        Preferences.savePreference(getApplicationContext(), Preferences.INSTALLATION, installation);
                        Preferences.savePreference(getApplicationContext(), Preferences.SETTINGS, new Setting());
                        openMain();
                    }
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
