/*
 * Starts the app's own launcher activity under Robolectric's native graphics and lets its
 * main-thread work settle. It then renders the whole window to a PNG and prints the title,
 * subtitle and thumbnail counts. The activity is found through the package manager, so the test
 * follows whatever the manifest marks as launcher.
 */
package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device would: `mvn test -Dtest=LaunchApp`. Saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity answering MAIN and LAUNCHER in this package is taken; if none is
        // declared, get(0) throws and the test fails here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate and resume and makes its
        // window visible, so its views exist before the idle loop.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Twenty rounds of idling with 50 ms sleeps give about a second for work that other
        // threads post back to the main looper to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        System.out.println("Screen: " + activity.getTitle() + " - "
                + ((AppCompatActivity) activity).getSupportActionBar().getSubtitle());
        // getItemCount is every thumbnail the adapter holds; getChildCount counts only those the
        // RecyclerView has laid out as views.
        System.out.println("Thumbnails: " + grid.getAdapter().getItemCount() + " (" + grid.getChildCount() + " on screen)");
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
