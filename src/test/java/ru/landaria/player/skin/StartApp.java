package ru.landaria.player.skin;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command: launches the app in Robolectric, its Android host here, as the launcher does,
 * and prints what the screen shows. Run it with
 * {@code mvn -q test -Dtest=StartApp [-Dplayer.build=N] [-Dactivity=RedirActivity]}.
 * The player app is not here: {@code player.build} installs a package record with that
 * versionCode in Robolectric's package manager as its stand-in; without it the player is absent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // When this is unset, the player stays absent; a non-numeric value makes parseInt throw
        // and fails the run.
        String build = System.getProperty("player.build");
        if (build != null) {
            InfoActivityTest.installPlayer(Integer.parseInt(build));
        }

        // Any other value, or none, starts InfoActivity.
        if ("RedirActivity".equals(System.getProperty("activity"))) {
            RedirActivity redir = Robolectric.buildActivity(RedirActivity.class).setup().get();
            // Prints null when RedirActivity started nothing.
            System.out.println("Started: " + shadowOf(redir).getNextStartedActivity());
            System.out.println("Finished: " + redir.isFinishing());
            return;
        }

        InfoActivity info = InfoActivityTest.start();
        View root = InfoActivityTest.root(info);
        // These tags, like the ones below, are the ones the layout and InfoActivityTest use for
        // the checkboxes.
        for (String tag : new String[] {"toggle_themed_icon", "hide_skin_icon"}) {
            CheckBox box = (CheckBox) root.findViewWithTag(tag);
            System.out.println("[" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
        }
        System.out.println("Warning: " + InfoActivityTest.warning(info));
        ViewGroup buttons = InfoActivityTest.buttons(info);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("Button: " + ((Button) buttons.getChildAt(i)).getText());
        }
    }
}
