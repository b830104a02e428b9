/*
 * Acts as a trampoline that opens the player's main activity and closes itself. The flags bring an
 * existing player instance forward instead of stacking a new one. If the launch throws,
 * openPlayStore runs and a toast asks the user to install the player.
 */
package ru.landaria.player.skin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class RedirActivity extends ResourceWrappingActivity {

    private static final String TAG = "RedirActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish runs whether or not the launch succeeded, so this activity never stays open.
        startLandaria();
        finish();
    }

    private void startLandaria() {
        Intent i = new Intent(Intent.ACTION_MAIN).setClassName(InfoActivity.PACKAGE_LANDARIA_PLAYER, InfoActivity.PACKAGE_LANDARIA_PLAYER + ".MainActivity");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        try {
            startActivity(i);
            finish();
        } catch (Exception e) {
            openPlayStore();
            Toast.makeText(this, R.string.install_landaria_subtitle, Toast.LENGTH_LONG).show();
            Log.e(TAG, "", e);
        }
    }
}
