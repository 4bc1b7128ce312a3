/*
 * Shared base for dashboard screens. onCreate hides the Up arrow on the root screen; otherwise it
 * finds the screen's index by matching its class name against the app's screen list. It then
 * attaches and refreshes banner ads. The options menu adds a share action, and other selections go
 * to the ad placement handler before the default handling.
 */
package com.mivorio.dev337735.app645643;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    private ImageView backgroundImage;
    /**
     * Position in getScreenNames(); it stays -1 on the root screen or when no name matches.
     */
    int activityIndex = -1;

    /**
     * Returns true if this is the root screen.
     *
     * @return true if this is the root screen, false otherwise.
     */
    protected abstract boolean isRootScreen();

    protected abstract boolean showContentAd();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isRootScreen()) {
            ActionBar ab = getSupportActionBar();
            if(ab != null)
                ab.setDisplayHomeAsUpEnabled(false);
        } else if(activityIndex == -1) {
            // Find the position of this activity among the app's screens
            String[] screens = getScreenNames();
            String className = getClass().getName();
            String basePackage = getPackageName() + ".";
            activityIndex = -1;
            for(int i = 0, size = screens.length; i < size; ++i) {
                String screenName = basePackage + screens[i];
                if(className.equals(screenName)) {
                    activityIndex = i;
                    break;
                }
            }
        }

        // The ad banner is attached only when the subclass asks for it, but refresh runs on every
        // create.
        if(showContentAd()) {
            LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
            AdBanner.attach(this, contentAdLayout);
        }

        AdBanner.refresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.share:
                startActivity(FeatureFlags.createShareIntent(this));
                result = true;
                break;
            default:
                // Items that the ad placement handler does not consume fall through to the
                // superclass.
                result = AdPlacement.handleOptionsItem(this, item);
                if(!result)
                    result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the background image's drawables and the reference on destroy, so they are not
        // held after the activity ends.
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate from XML
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        MenuItem item;
        // The share item is added in code after the XML menu and is pinned to the action bar with
        // its icon; onOptionsItemSelected handles its selection.
        item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if(item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if(item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
