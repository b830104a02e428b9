/*
 * Tests that RedirActivity forwards to the player's main activity as soon as it is set up, and
 * what it does when that start fails. The three tests cover three resolution states: Robolectric's
 * default, where any start is recorded; only the store page resolving; and nothing resolving.
 */
package ru.landaria.player.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RedirActivityTest {

    @Test
    public void forwardsToPlayerAndFinishes() {
        RedirActivity activity = Robolectric.buildActivity(RedirActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(InfoActivityTest.PLAYER_MAIN, started.getComponent());
        // The flags are compared exactly, so adding or dropping any flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerThatCannotStartOpensStoreWithNotice() {
        // This must run before the build, because the forward happens during setup.
        InfoActivityTest.onlyStoreResolves();
        RedirActivity activity = Robolectric.buildActivity(RedirActivity.class).setup().get();

        InfoActivityTest.assertOpensStore(activity);
        assertEquals(activity.getString(R.string.install_landaria_subtitle), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerAndStoreMissingStillGivesNoticeAndFinishes() {
        // No resolve entries are added, so both the player start and the store start throw.
        // openPlayStore swallows its failure, so the notice and finish must still happen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        RedirActivity activity = Robolectric.buildActivity(RedirActivity.class).setup().get();

        assertEquals(activity.getString(R.string.install_landaria_subtitle), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
