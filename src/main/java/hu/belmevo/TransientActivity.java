package hu.belmevo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the guide's notification: it only brings the app's task to the front.
 */
public class TransientActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
