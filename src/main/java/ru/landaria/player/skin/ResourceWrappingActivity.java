package ru.landaria.player.skin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Base for activities that may need to send the user to the player's store page instead of the
 * player.
 */
public abstract class ResourceWrappingActivity extends Activity {

    /**
     * Opens the player's store page, for installing or updating it; does nothing where no app
     * opens that page, so the callers' notices and finish still run.
     */
    protected void openPlayStore() {
        try {
            // Needs an app that handles market links; with none installed, startActivity throws
            // ActivityNotFoundException, caught below.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + InfoActivity.PACKAGE_LANDARIA_PLAYER)));
        } catch (ActivityNotFoundException e) {
            // No store app on this device.
        }
    }
}
