/*
 * Shows a setup screen for skins that the installed player app can apply, with one button per
 * skin, or a prompt to install or update the player when it is missing or too old. onStart
 * rebuilds the buttons through invalidateButtons each time the screen becomes visible. onClick
 * picks an action by view id first, then by tag. The two checkboxes flip stored flags and enable
 * or disable launcher components, skin buttons send an explicit intent to the player and close
 * this screen, and any other button calls openPlayStore. mPrefs is opened in onCreate, and both
 * toggles read it, so onCreate must run before any click.
 */
package ru.landaria.player.skin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class InfoActivity extends ResourceWrappingActivity {

    public static final String PACKAGE_LANDARIA_PLAYER = "ru.landaria.player";
    private static final String PREFS_NAME = "prefs";
    /**
     * Opened in onCreate and shared by the checkbox setup and both toggle methods.
     */
    protected SharedPreferences mPrefs;
    private static final String PREF_HIDE_SKIN_ICON = "hide_skin_icon";
    private static final String PREF_THEMED_ICON = "themed_icon";

    public static final String ACTION_SET_THEME = "ru.landaria.player.action.SET_THEME";
    public static final String EXTRA_THEME_PATH = "theme_path";
    public static final String EXTRA_THEME_PACKAGE = "theme_package";
    public static final String EXTRA_THEME_ID = "theme_id";
    public static final String EXTRA_THEME_NAME = "theme_name";

    private static final String TAG = "InfoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        setContentView(R.layout.activity_info);

        View root = getWindow().getDecorView();

        ((CheckBox) root.findViewWithTag("toggle_themed_icon")).setChecked(mPrefs.getBoolean(PREF_THEMED_ICON, false));
        ((CheckBox) root.findViewWithTag("hide_skin_icon")).setChecked(mPrefs.getBoolean(PREF_HIDE_SKIN_ICON, false));
    }


    protected void invalidateButtons() {
        Resources res = getResources();
        // Resolved by name at runtime; holds the lowest player versionCode these skins support.
        int works_from_build = res.getInteger(res.getIdentifier("works_from_build", "integer", getPackageName()));
        // getBuildVersion returns -1 when the package is absent, so any positive value means
        // installed.
        int landaria_build = getBuildVersion(this, PACKAGE_LANDARIA_PLAYER);
        // Check if Landaria! player is installed
        boolean isLandariaInstalled = landaria_build > 0;

        View root = getWindow().getDecorView();
        ViewGroup buttonRootView = (ViewGroup) root.findViewWithTag("button_layout");
        // The buttons are rebuilt on every onStart, so old ones are cleared first or they would
        // pile up on each return to the screen.
        buttonRootView.removeAllViews();

        TextView textWarning = (TextView) root.findViewWithTag("textWarning");
        if (isLandariaInstalled) {
            // For example, works_from_build 120 with player build 118 leads to the update prompt,
            // while build 120 or higher leads to the skin buttons.
            if (works_from_build <= landaria_build) {
                // Landaria! player is installed and correct version
                // No warning text required
                textWarning.setText(null);

                generateSkinSelectButtons(buttonRootView);
            } else {
                // Ask user to update Landaria! player
                textWarning.setText(res.getText(res.getIdentifier("update_landaria_subtitle", "string", getPackageName())));

                // This button gets no SkinId tag, so onClick sends its click to openPlayStore.
                addButtonWithText(buttonRootView, res.getString(res.getIdentifier("update_landaria_title", "string", getPackageName())));
            }
        } else {
            // Ask user to install Landaria! player
            textWarning.setText(res.getText(res.getIdentifier("install_landaria_subtitle", "string", getPackageName())));

            addButtonWithText(buttonRootView, res.getString(res.getIdentifier("install_landaria_title", "string", getPackageName())));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        invalidateButtons();
    }

    private void generateSkinSelectButtons(ViewGroup root) {
        LayoutInflater inflater = getLayoutInflater();
        Resources res = getResources();

        // The two arrays are parallel: entry i of landaria_skins pairs with skinNames[i], so the
        // names array needs at least as many entries.
        int id = res.getIdentifier("landaria_skins", "array", getPackageName());
        int idNames = res.getIdentifier("landaria_skin_names", "array", getPackageName());
        String[] skinNames = res.getStringArray(idNames);
        TypedArray ta = res.obtainTypedArray(id);
        if (ta != null && ta.length() > 0) {
            for (int i = 0; i < ta.length(); i++) {
                // Yields 0 if entry i is not a resource reference.
                int resId = ta.getResourceId(i, 0);

                Button button = (Button) inflater.inflate(R.layout.skin_button, root, false);

                button.setText(getString(R.string.set_skin_s, skinNames[i]));

                // The SkinId tag is what onClick uses to tell skin buttons apart from the install
                // or update button.
                button.setTag(new SkinId(resId, skinNames[i]));
                root.addView(button);
            }
        }

        if (ta != null) {
            // Recycled only after the loop, since every getResourceId call needs the array still
            // live.
            ta.recycle();
        }
    }

    /**
     * Holds a skin's resource id and display name on a button tag until it is clicked.
     */
    private static final class SkinId {
        int id;
        String name;

        public SkinId(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    protected void addButtonWithText(ViewGroup root, String text) {
        Button button = (Button) getLayoutInflater().inflate(R.layout.skin_button, root, false);

        button.setText(text);

        root.addView(button);
    }

    /**
     * The id checks come before the tag check, so the checkboxes never reach the skin or store
     * branches.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toggle_themed_icon) {
            toggleThemedIcon();
        } else if (viewId == R.id.hide_skin_icon) {
            toggleSkinIcon();
        } else if (v.getTag() instanceof SkinId) {
            setLandariaTheme((SkinId) v.getTag());
        } else {
            openPlayStore();
        }
    }

    /**
     * Returns the versionCode of the named package, or -1 when the package manager does not know
     * it.
     */
    public int getBuildVersion(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageinfo = manager.getPackageInfo(packageName, 0);
            return packageinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    protected void toggleSkinIcon() {
        // Flips the stored flag. It is saved with commit so the value is on disk before the
        // component state changes.
        boolean value = !mPrefs.getBoolean(PREF_HIDE_SKIN_ICON, false);

        mPrefs.edit().putBoolean(PREF_HIDE_SKIN_ICON, value).commit();

        PackageManager pm = getPackageManager();
        // Hiding disables this activity's own launcher component (the runtime class).
        // DONT_KILL_APP keeps the process alive while the setting changes.
        pm.setComponentEnabledSetting(
                new ComponentName(this, getClass()),
                value ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    protected void toggleThemedIcon() {
        boolean value = !mPrefs.getBoolean(PREF_THEMED_ICON, false);

        mPrefs.edit().putBoolean(PREF_THEMED_ICON, value).commit();

        PackageManager pm = getPackageManager();
        // Here the mapping is the other way round: a true flag enables RedirActivity, which
        // launches the player.
        pm.setComponentEnabledSetting(
                new ComponentName(this, RedirActivity.class),
                value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    protected void setLandariaTheme(SkinId id) {
        try {
            // Explicit component in the player package. NEW_TASK with CLEAR_TASK starts the player
            // in a fresh task, and finish then closes this screen.
            Intent i = new Intent(ACTION_SET_THEME).setClassName(PACKAGE_LANDARIA_PLAYER, PACKAGE_LANDARIA_PLAYER + ".MainActivity");

            i.putExtra(EXTRA_THEME_ID, id.id);
            // Passes this APK's path along with its package name, so the player can find the skin
            // resource named by EXTRA_THEME_ID.
            i.putExtra(EXTRA_THEME_PATH, getApplicationInfo().publicSourceDir);
            i.putExtra(EXTRA_THEME_PACKAGE, getPackageName());
            i.putExtra(EXTRA_THEME_NAME, id.name);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);
            finish();
        } catch (Exception ex) {
            // Landaria!Player not found
            openPlayStore();
            Toast.makeText(this, R.string.install_landaria_subtitle, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "", ex);
        }
    }
}
