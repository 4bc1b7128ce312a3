/*
 * Builds the app's screens under Robolectric and checks what the base activities set up from their
 * hooks. The tests cover title, subtitle, the up arrow, the theme's window background and the
 * parent for up navigation. They also cover starting screens through Navigator, a
 * DashboardActivity's position and share menu, and the column count ColumnGridLayoutManager picks.
 * Small helpers read the action bar's display flags and resolve a theme attribute, so each test
 * compares plain values.
 */
package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base screens' hooks, navigation, DashboardActivity and ColumnGridLayoutManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenHooksTest {

    /** A dashboard screen that only answers the abstract hooks. */
    public static class Dashboard extends DashboardActivity {
        /**
         * Returned by isRootScreen, so each test sets it before building the activity; being
         * static, it carries over from one test to the next.
         */
        static boolean root;

        @Override
        protected boolean isRootScreen() {
            return root;
        }

        @Override
        protected boolean showContentAd() {
            return true;
        }

        @Override
        public String[] getActivityClasses() {
            // The dashboard's own entry sits at index 1, which the non-root test expects as
            // activityIndex.
            return new String[]{"Gallery206448", "ScreenHooksTest$Dashboard"};
        }
    }

    private static boolean upShown(Activity activity) {
        ActionBar ab = ((MivorioActivity) activity).getSupportActionBar();
        // True only when the DISPLAY_HOME_AS_UP bit is set in the action bar's display options.
        return (ab.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static int windowBackground(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        // Gives the resource id the theme points at, not the colour itself, so tests can compare
        // it with R.color constants.
        return value.resourceId;
    }

    @Test
    public void indexScreenHasItsTitleAndNoUp() {
        Gallery206448 index = Robolectric.buildActivity(Gallery206448.class).setup().get();

        assertEquals("Steampunk Wallpapers", index.getTitle().toString());
        assertEquals("Photo Index", index.getSupportActionBar().getSubtitle());
        assertFalse(upShown(index));
        assertEquals(R.color.index_background, windowBackground(index));
    }

    @Test
    public void detailScreenIsPinnedAndGoesUpToTheIndex() {
        Gallery206448_Content detail = Robolectric.buildActivity(Gallery206448_Content.class).setup().get();

        assertEquals("Steampunk Wallpapers", detail.getTitle().toString());
        assertEquals("Photo", detail.getSupportActionBar().getSubtitle());
        assertTrue(upShown(detail));
        assertEquals(R.color.detail_background, windowBackground(detail));

        Intent up = detail.getSupportParentActivityIntent();
        // Up from the detail screen must resolve to the index activity's class.
        assertEquals(Gallery206448.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void navigatorStartsTheScreenOnceWhenNoAdShows() {
        Gallery206448 index = Robolectric.buildActivity(Gallery206448.class).setup().get();
        Intent intent = new Intent(index, Gallery206448_Content.class);

        // With InterstitialHelper reporting AdState.DISABLED and showing no ad, Navigator is
        // expected to start the intent at once.
        Navigator.start(index, intent);

        ShadowActivity shadow = shadowOf(index);
        assertEquals(intent, shadow.getNextStartedActivity());
        // A second read returning null shows the screen was started exactly once.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void rootDashboardTurnsUpOff() {
        Dashboard.root = true;
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

        assertFalse(upShown(dashboard));
        assertEquals(-1, dashboard.activityIndex);
    }

    @Test
    public void otherDashboardFindsItsPositionAndSharesTheApp() {
        Dashboard.root = false;
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertTrue(upShown(dashboard));
        assertEquals(1, dashboard.activityIndex);

        Menu menu = new RoboMenu(dashboard);
        // RoboMenu is a standalone menu, so onCreateOptionsMenu is called by hand to fill it
        // before the share item is looked up.
        dashboard.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.share);
        assertEquals("Share", share.getTitle().toString());

        assertTrue(dashboard.onOptionsItemSelected(share));
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must end with ?id= followed by the application id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.mivorio.dev337735.app645643"));

        // Neither the ad placement nor the superclass takes an unknown item.
        assertFalse(dashboard.onOptionsItemSelected(new RoboMenuItem(12345)));
        // The chooser was already read above, so null here means the unknown item started no
        // activity.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    private static int spanCountFor(int viewWidth) {
        // A bare Activity hosts the view, so the span logic is tested apart from the app's own
        // screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Attached before layout: the count is kept until the view has a width.
        activity.setContentView(recyclerView, new ViewGroup.LayoutParams(viewWidth, 100));
        assertEquals(3, layoutManager.getSpanCount());
        // Idling runs the pending layout pass; once the view has its width, the manager sets the
        // count that is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return layoutManager.getSpanCount();
    }

    /**
     * mdpi makes one dp one pixel, so the 900 dp screen is 900 px wide.
     */
    @Test
    @Config(qualifiers = "w900dp-h1600dp-mdpi")
    public void wideScreenPicksTheColumnsNearestTheBaseWidth() {
        // Screen 900 / base 3 = 300 px columns; a 1500 px view gets 5 of them.
        assertEquals(5, spanCountFor(1500));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void narrowScreenKeepsTheBaseCount() {
        // On a 320 dp screen the same 1500 px view keeps the base count of 3.
        assertEquals(3, spanCountFor(1500));
    }
}
