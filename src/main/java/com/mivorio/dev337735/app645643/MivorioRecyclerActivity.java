package com.mivorio.dev337735.app645643;

import android.os.Bundle;

/**
 * Base of the screens that show their entries in a recycler view.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * The simple class names of the app's screens, in their order.
     */
    public String[] getScreenNames() {
        return getActivityClasses();
    }
}
