// Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR: the
// framework Activity does the work.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
