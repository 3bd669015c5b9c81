/*
 * Stand-in for the support library's AppCompatActivity, which no registry serves here: a
 * platform Activity whose support action bar is the platform one.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /**
     * The platform action bar is used here; the library installs its own instead.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
