package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Random;

public abstract class InterstitialHelperBase
{
    private Runnable pendingAction;

    /**
     * Stores the action and runs it at once if ads are disabled, if no ad was shown, or if the
     * state is NO_CALLBACK. Otherwise it waits for onShowFinished or onDismissFinished. Returns
     * whether an ad was shown.
     */
    public final boolean runWhenReady(Runnable pendingAction)
    {
        // Replaces any earlier action that has not run yet.
        this.pendingAction = pendingAction;

        if (getState() == AdState.DISABLED)
        {
            runPendingAction();
            AdBanner.refresh();
        }

        boolean showing = tryShowAd();

        if (!showing || getState() == AdState.NO_CALLBACK)
        {
            // run the pending action now if the ad was not shown or will not report back
            runPendingAction();
            AdBanner.refresh();
        }

        return showing;
    }

    protected abstract int getState();

    protected abstract boolean showAd(Activity activity);

    protected abstract void loadAd();

    protected abstract boolean isLoaded();

    protected abstract boolean isAdAvailable();

    protected abstract boolean tryShowAd();

    /**
     * The action is cleared after it runs, so it runs at most once even when both branches in
     * runWhenReady reach it.
     */
    private void runPendingAction()
    {
        if (pendingAction != null)
        {
            pendingAction.run();
            pendingAction = null;
        }
    }

    boolean active = true;

    protected void onAdLoaded() {
    }

    /**
     * Runs the pending action only when the state is FAILED or CLOSED; any other state keeps it
     * waiting.
     */
    protected final void onShowFinished()
    {
        if (getState() == AdState.FAILED || getState() == AdState.CLOSED)
        {
            // if the ad failed to show or is closed, run any pending actions, however if callbacks are disabled it will be skipped
            runPendingAction();
        }

        // trigger a refresh of ad banners to accommodate any new state
        AdBanner.refresh();
    }

    protected final void onDismissFinished()
    {
        if (getState() == AdState.CLOSED)
        {
            // if the ad was closed, run any pending actions, however if callbacks are disabled it will be skipped
            runPendingAction();
        }

        // trigger a refresh of ad banners to accommodate any new state
        AdBanner.refresh();
    }

    static boolean audioPending;
    static AudioItem audioItem;

    static Context appContext;

    static LocalBroadcastManager localBroadcastManager;
    static AudioServiceReceiver audioReceiver;

    /**
     * r.nextInt(3) gives 0–2, so the count is 2, 3 or 4. The value is persisted before it is
     * returned.
     */
    static int randomizeEventCount(Context context)
    {
        Random r = new Random();

        int count = r.nextInt(3) + 2;

        saveEventCount(context, count);

        return count;
    }

    static void saveEventCount(Context context, int value)
    {
        String prefsFileName = "com.mivorio.dev337735.app645643.interstitial";

        SharedPreferences settings = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putInt("interstitialAdEventCount", value);
        // apply writes asynchronously, so a read right after this call in another process may
        // still see the old count.
        prefsEditor.apply();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && "".equals(intent.getAction()) )
            {
                String action = intent.getStringExtra("");

                // Only Paused is handled: while audioPending is set the item is captured and the
                // flag cleared, so only the first pause is recorded.
                switch (AudioService.State.valueOf(action))
                {
                    case Paused:
                        if (audioPending)
                        {
                            audioItem = intent.getParcelableExtra("");
                            audioPending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
