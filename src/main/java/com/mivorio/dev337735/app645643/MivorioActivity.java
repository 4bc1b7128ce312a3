package com.mivorio.dev337735.app645643;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. Subclasses answer the hooks; this class applies them: the style override
 * before the content view, then the layout, title, subtitle, Up button and ads.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Whether an ad placement shows ads. The placement "none" shows none.
     */
    public static class AdSettings {
        public boolean isEnabled(Context context, String placement) {
            return !new ActivityMatcher().matches(context, placement);
        }
    }

    /**
     * Whether an ad placement is the one that shows no ad.
     */
    public static class ActivityMatcher {
        public boolean matches(Context context, String placement) {
            return "none".equals(placement);
        }
    }

    public abstract String[] getActivityClasses();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(getStyleOverride(), true);
        super.onCreate(savedInstanceState);
    }

    protected int getStyleOverride() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setupViews() {
        initActivity();
    }

    protected void initActivity() {
        setupContentView();
        setTitle(getActivityTitle());

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle(isDetailActivity() ? getContentType() : getIndexTitle());
            ab.setDisplayHomeAsUpEnabled(isNavigationEnabled());
        }

        if (!matchesNone()) {
            refreshAds();
        }
    }

    protected void setupLayout() {
    }

    protected void setupContentView() {
        setupLayout();
    }

    protected String getActivityTitle() {
        return String.valueOf(getTitle());
    }

    protected String getIndexTitle() {
        return null;
    }

    protected String getContentType() {
        return null;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isNavigationEnabled() {
        return true;
    }

    protected boolean isAdVisible() {
        return true;
    }

    protected boolean matchesNone() {
        return !isAdVisible();
    }

    public void loadAds() {
    }

    public void refreshAds() {
        loadAds();
    }
}
