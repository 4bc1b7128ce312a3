/*
 * Robolectric tests of the index grid screen at a fixed display size. Before each test, the static
 * singletons of ImageLoader and ThumbnailCache are reset, so no thumbnail carries over. Tests
 * launch the index activity, let posted work settle, and drive taps and context-menu long presses.
 * They check the grid's columns and thumbnails, the loader's tag and cache handling, the asset
 * provider's rows and bytes, the storage permission flow, media store lookups for exported copies,
 * and the wallpaper fallbacks.
 */
package com.mivorio.dev337735.app645643;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A 1920x1080 display: min(640, 360) = 360 gives 5.33 columns, so 6 columns of 320. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xxhdpi")
public class IndexScreenTest {
    /**
     * Asset folder of the photos; every expected byte array is read from here.
     */
    private static final String DIR = "Gallery206448/gallery_0/";
    /**
     * Share URIs are this base, then "/", then the asset path.
     */
    private static final String PROVIDER = "content://com.mivorio.dev337735.app645643.provider.FileAssetProvider";
    /**
     * An array, because requestedPermissions and grantPermissions take the list form.
     */
    private static final String[] STORAGE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private Gallery206448 activity;
    private RecyclerView grid;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installed anew for each test, before any activity is built.
        LegacyMediaStore.install();
        // Each test is a new process: no thumbnail loader or cache yet.
        for (Class<?> c : new Class<?>[] {ImageLoader.class, ThumbnailCache.class}) {
            // Clears each class's static field named "instance" by reflection, so the next
            // getInstance builds a new one; renaming either field breaks this.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(Gallery206448.class).setup().get();
        grid = (RecyclerView) activity.findViewById(R.id.recycler);
        settle();
    }

    private static void settle() throws Exception {
        // Ten rounds, more than the detail test uses, so thumbnails decoded on the loader thread
        // are posted and set before assertions.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private View item(int position) {
        // Only laid-out positions have a holder; any other position makes this throw.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a thumbnail, then clicks context menu entry 0 (wallpaper) or 1 (share). */
    private void choose(int position, int entry) throws Exception {
        // Checks the menu's title and both entries before clicking, so a reordered menu fails here
        // and not later.
        assertTrue(item(position).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        assertEquals("Photo", "" + shadowOf(menu).getTitle());
        assertEquals("Set as wallpaper", "" + ((MenuItem) items.getItem(0)).getTitle());
        assertEquals("Share", "" + ((MenuItem) items.getItem(1)).getTitle());
        shadowOf(menu).clickOnItem(entry);
        settle();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until -1, then closes the stream.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String name) throws Exception {
        return read(app.getAssets().open(DIR + name));
    }

    private static File saved(String name) {
        // The public Pictures folder where wallpaper exports are expected.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Steampunk Wallpapers/" + name);
    }

    /** Returns the image of the "set as" chooser the app started. */
    private Uri setAsTarget() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        return setAs.getData();
    }

    @Test
    public void gridShowsEachPhotoInColumnsFromTheDisplay() throws Exception {
        launch();
        // Expected heights of the decoded thumbnails, in adapter order; they depend on the assets
        // and on the loader's power-of-two sampling.
        int[] heights = {320, 240, 300, 200}; // copper, brass, iron, verdigris
        assertEquals(heights.length, grid.getAdapter().getItemCount());
        // The existing class comment traces why the span count is 6.
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        for (int i = 0; i < heights.length; i++) {
            ImageView thumbnail = (ImageView) item(i).findViewById(R.id.thumbnail);
            // Each thumbnail is one column wide: 1920 / 6 = 320.
            assertEquals(320, thumbnail.getLayoutParams().width);
            // A cleared tag shows the loader delivered the drawable to this view.
            assertNull(thumbnail.getTag());
            assertEquals(heights[i], ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
        }
    }

    @Test
    public void loaderSetsOnlyStillTaggedViewsThenAnswersFromCache() throws Exception {
        ImageLoader loader = ImageLoader.getInstance(app);
        String iron = DIR + "iron.jpg", brass = DIR + "brass.jpg";
        ImageView kept = new ImageView(app), recycled = new ImageView(app);
        kept.setTag(iron);
        recycled.setTag(brass);
        // Nothing is cached yet, so both calls return null and queue decodes.
        assertNull(loader.load(iron, new ImageLoadRequest(kept, iron)));
        assertNull(loader.load(brass, new ImageLoadRequest(recycled, brass)));
        // Retagging before the decode finishes plays the part of a recycled view: its result must
        // not be set.
        recycled.setTag("other");
        assertNull(kept.getDrawable());
        settle();
        // The kept view gets its drawable, and its tag is cleared.
        assertNull(kept.getTag());
        assertNull(recycled.getDrawable());
        assertEquals("other", recycled.getTag());
        // The same drawable object comes back at once from the cache, for any view.
        assertSame(kept.getDrawable(), loader.load(iron, new ImageLoadRequest(new ImageView(app), iron)));
    }

    @Test
    public void tapOpensTheDetailScreenAtThatPosition() throws Exception {
        launch();
        item(2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery206448_Content.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of reading 0.
        assertEquals(2, next.getIntExtra("index_position", -1));
    }

    @Test
    public void shareSendsTheProviderUriThatServesThePhoto() throws Exception {
        launch();
        // Entry 1 is Share; position 2 holds the iron photo.
        choose(2, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + "/" + DIR + "iron.jpg", uri.toString());

        byte[] photo = asset("iron.jpg");
        ContentResolver resolver = app.getContentResolver();
        Cursor c = resolver.query(uri, null, null, null, null);
        assertTrue(c.moveToFirst());
        // The provider's row must give the file name, the exact asset length and the JPEG type.
        assertEquals("iron.jpg", c.getString(c.getColumnIndexOrThrow("_display_name")));
        assertEquals(photo.length, c.getLong(c.getColumnIndexOrThrow("_size")));
        assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
        assertArrayEquals(photo, read(resolver.openInputStream(uri)));
    }

    @Test
    public void providerAnswersAPathWithNoAssetWithFileNotFound() throws Exception {
        // gold.jpg is not among the assets.
        String missing = PROVIDER + "/" + DIR + "gold.jpg";
        try {
            app.getContentResolver().openInputStream(Uri.parse(missing));
            fail(missing);
        } catch (FileNotFoundException e) {
            // The provider must answer with this exact FileNotFoundException message.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    @Test
    public void wallpaperAsksForStorageAndGoesOnWhenGranted() throws Exception {
        launch();
        choose(1, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // The wallpaper flow uses request code 2, and the grant below must reuse it.
        assertEquals(2, request.requestCode);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(setAsTarget());
        assertArrayEquals(asset("brass.jpg"), read(new FileInputStream(saved("wallpaper.jpg"))));
    }

    @Test
    public void wallpaperExplainsWhenToldAndDoesNothingWhenDenied() throws Exception {
        launch();
        // The rationale flag is set after launch but before the wallpaper entry is chosen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        choose(1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        // The rationale dialog must show the permission request text before any request is made.
        assertEquals(app.getString(R.string.file_save_permission_request), message.getText().toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // button1 is the dialog's positive button; only then is the permission requested.
        dialog.findViewById(android.R.id.button1).performClick();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity();
        // A denial must start nothing and export no file.
        activity.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(saved("wallpaper.jpg").exists());
    }

    @Test
    public void wallpaperCopiesThePhotoAndFindsOrAddsItInMediaStore() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        launch();
        // The media scanner has already indexed a file at the path of the first copy.
        ContentResolver resolver = app.getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, saved("wallpaper.jpg").getAbsolutePath());
        // The row inserted here must be the one the first export finds for its path, instead of
        // adding a second row.
        Uri known = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        choose(1, 0);
        assertEquals(known, setAsTarget());
        // wallpaper.jpg now exists, so the second export goes to wallpaper1.jpg and gets a newly
        // added media row.
        choose(3, 0);
        Uri added = setAsTarget();
        assertArrayEquals(asset("verdigris.jpg"), read(new FileInputStream(saved("wallpaper1.jpg"))));
        // Both media URIs must serve the bytes of the photo exported to their files.
        assertArrayEquals(asset("brass.jpg"), read(resolver.openInputStream(known)));
        assertArrayEquals(asset("verdigris.jpg"), read(resolver.openInputStream(added)));
    }

    @Test
    public void setAsWithNoTakerFallsBackToWallpaperManagerOrAlternative() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Starting an intent that no activity resolves now fails, so the set-as chooser finds no
        // taker.
        shadowOf(app).checkActivities(true);
        launch();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        choose(0, 0);
        // With no taker, the photo goes to WallpaperManager directly.
        Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(240, set.getWidth()); // copper
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);
        app.sendBroadcast(changed);
        app.sendBroadcast(changed);
        settle();
        // Two change broadcasts must give only one success toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // CATEGORY_DEFAULT is added because implicit activity intents only match filters that
        // declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        choose(2, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // The same bitmap object shows that the picker path did not set the wallpaper again.
        assertSame(set, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void detachingTheIndexGridClearsItsAdapter() throws Exception {
        launch();
        ((ViewGroup) grid.getParent()).removeView(grid);
        // Removing the grid from its parent must clear its adapter.
        assertNull(grid.getAdapter());
    }
}
