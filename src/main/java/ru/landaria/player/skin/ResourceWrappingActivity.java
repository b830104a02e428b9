package ru.landaria.player.skin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public abstract class ResourceWrappingActivity extends Activity {

    /**
     * Opens the player's store page, for installing or updating it.
     */
    protected void openPlayStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + InfoActivity.PACKAGE_LANDARIA_PLAYER)));
    }
}
