/*
 * Robolectric tests that start InfoActivity under different player states and check its warning
 * text, its buttons and the intents those buttons start. Each test gets a fresh application, so
 * without installPlayer no player is installed. installPlayer and worksFromBuild put the player's
 * versionCode below or at the build threshold. onlyStoreResolves must run before start(), because
 * it changes whether later starts can fail. The other helpers find views by tag, and
 * RedirActivityTest and StartApp reuse them.
 */
package ru.landaria.player.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    /**
     * The exact component the skin buttons and RedirActivity are expected to target: the player
     * package's MainActivity.
     */
    static final ComponentName PLAYER_MAIN = new ComponentName(InfoActivity.PACKAGE_LANDARIA_PLAYER, InfoActivity.PACKAGE_LANDARIA_PLAYER + ".MainActivity");
    /**
     * Must match the URI that ResourceWrappingActivity.openPlayStore builds, or every store
     * assertion fails.
     */
    static final Uri STORE_PAGE = Uri.parse("market://details?id=" + InfoActivity.PACKAGE_LANDARIA_PLAYER);

    /**
     * Registers only a package record with the given versionCode, declaring no activities.
     * Starting the player still succeeds as long as checkActivities stays off.
     */
    static void installPlayer(int build) {
        PackageInfo player = new PackageInfo();
        player.packageName = InfoActivity.PACKAGE_LANDARIA_PLAYER;
        player.versionCode = build;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
    }

    /** Lets only the store page resolve, so starting the player's activity throws. */
    static void onlyStoreResolves() {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, STORE_PAGE), store);
        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException for any intent that has no matching resolve entry. Here only
        // the store page has one.
        shadowOf(app).checkActivities(true);
    }

    static void assertOpensStore(Activity activity) {
        // Takes the next queued started intent, consuming it. If nothing was started, this returns
        // null and the next line fails with a NullPointerException.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(STORE_PAGE, started.getData());
    }

    private static int worksFromBuild() {
        // The lowest player build the tests treat as supported. For example, if it is 120,
        // installing 119 gives the update path and installing 120 gives the skin buttons.
        return RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.works_from_build);
    }

    static InfoActivity start() {
        // setup() drives the activity through create, start and resume to visible, so its views
        // exist before the tests query them.
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    static View root(Activity activity) {
        // Searching from the decor view covers the whole window, whatever layout the activity
        // inflated.
        return activity.getWindow().getDecorView();
    }

    static ViewGroup buttons(Activity activity) {
        return (ViewGroup) root(activity).findViewWithTag("button_layout");
    }

    static CharSequence warning(Activity activity) {
        return ((TextView) root(activity).findViewWithTag("textWarning")).getText();
    }

    /**
     * Asserts the whole store path: the warning equals the subtitle, there is exactly one button,
     * that button carries the title, and clicking it starts the store page.
     */
    private static void assertOneStoreButton(InfoActivity activity, int subtitle, int title) {
        assertEquals(activity.getText(subtitle), warning(activity));
        assertEquals(1, buttons(activity).getChildCount());
        Button button = (Button) buttons(activity).getChildAt(0);
        assertEquals(activity.getString(title), button.getText().toString());

        button.performClick();
        assertOpensStore(activity);
    }

    @Test
    public void playerMissingOffersInstallFromStore() {
        assertOneStoreButton(start(), R.string.install_landaria_subtitle, R.string.install_landaria_title);
    }

    @Test
    public void playerTooOldOffersUpdateFromStore() {
        // One build below the threshold must count as too old.
        installPlayer(worksFromBuild() - 1);

        assertOneStoreButton(start(), R.string.update_landaria_subtitle, R.string.update_landaria_title);
    }

    @Test
    public void playerAtLowestBuildSetsEachSkin() {
        // Installing exactly the threshold build proves the check is inclusive.
        installPlayer(worksFromBuild());
        InfoActivity activity = start();
        Resources res = activity.getResources();
        TypedArray skins = res.obtainTypedArray(R.array.landaria_skins);
        String[] names = res.getStringArray(R.array.landaria_skin_names);

        // An empty warning means no install or update notice is shown.
        assertEquals("", warning(activity).toString());
        assertEquals(skins.length(), buttons(activity).getChildCount());
        // Buttons must follow the order of the skins array. Each click queues one intent, which
        // getNextStartedActivity consumes before the next iteration.
        for (int i = 0; i < skins.length(); i++) {
            Button button = (Button) buttons(activity).getChildAt(i);
            assertEquals(activity.getString(R.string.set_skin_s, names[i]), button.getText().toString());

            button.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(InfoActivity.ACTION_SET_THEME, started.getAction());
            assertEquals(PLAYER_MAIN, started.getComponent());
            assertEquals(skins.getResourceId(i, 0), started.getIntExtra(InfoActivity.EXTRA_THEME_ID, 0));
            assertEquals(activity.getApplicationInfo().publicSourceDir, started.getStringExtra(InfoActivity.EXTRA_THEME_PATH));
            assertEquals("ru.landaria.player.skin", started.getStringExtra(InfoActivity.EXTRA_THEME_PACKAGE));
            assertEquals(names[i], started.getStringExtra(InfoActivity.EXTRA_THEME_NAME));
            // Compares the flags exactly, so any extra flag also fails the test.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        }
        assertEquals(R.style.Skin1, skins.getResourceId(0, 0));
        // The activity is expected to finish once a skin has been sent.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skinThatThePlayerCannotTakeOpensStoreWithNotice() {
        installPlayer(worksFromBuild());
        // The player counts as new enough, but its activity cannot be started, so the skin click
        // throws inside the activity.
        onlyStoreResolves();
        InfoActivity activity = start();

        buttons(activity).getChildAt(0).performClick();

        assertOpensStore(activity);
        assertEquals(activity.getString(R.string.install_landaria_subtitle), ShadowToast.getTextOfLatestToast());
        // On this fallback the activity stays open instead of finishing.
        assertFalse(activity.isFinishing());
    }

    /** Clicks the checkbox twice; each click flips the preference and the component's state. */
    private static void assertCheckboxSwitches(String tag, String pref, Class<?> component, int ticked, int unticked) {
        InfoActivity activity = start();
        CheckBox box = (CheckBox) root(activity).findViewWithTag(tag);
        // The activity is expected to store both flags in the private preferences file named
        // "prefs".
        SharedPreferences prefs = activity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        PackageManager pm = activity.getPackageManager();
        ComponentName name = new ComponentName(activity, component);

        box.performClick();
        assertTrue(prefs.getBoolean(pref, false));
        // The expected states are passed in because the two checkboxes act in opposite directions:
        // ticking themed icon enables RedirActivity, while ticking hide icon disables
        // InfoActivity.
        assertEquals(ticked, pm.getComponentEnabledSetting(name));
        // A second, freshly started activity must show the box ticked, proving the state is
        // restored from preferences and not only held in the view.
        assertTrue(((CheckBox) root(start()).findViewWithTag(tag)).isChecked());

        box.performClick();
        // The default is true, so this passes only if false was actually stored.
        assertFalse(prefs.getBoolean(pref, true));
        assertEquals(unticked, pm.getComponentEnabledSetting(name));
        assertFalse(((CheckBox) root(start()).findViewWithTag(tag)).isChecked());
    }

    @Test
    public void themedIconCheckboxSwitchesRedirEntry() {
        assertCheckboxSwitches("toggle_themed_icon", "themed_icon", RedirActivity.class,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Test
    public void hideSkinIconCheckboxSwitchesOwnEntry() {
        assertCheckboxSwitches("hide_skin_icon", "hide_skin_icon", InfoActivity.class,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }
}
