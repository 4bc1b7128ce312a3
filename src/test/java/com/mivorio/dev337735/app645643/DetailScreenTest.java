/*
 * Robolectric tests of the detail screen, run with native graphics so decoded bitmaps are real.
 * Each test opens the screen at an index position through start. It then drives the screen with
 * options-menu items, long presses and dialog buttons. It checks the pager position, caption
 * visibility, the intents started, the bytes of exported copies against the bundled assets, and
 * the wallpaper manager. The last two tests measure AspectRatioImageView directly, inside a view
 * tree built by hand.
 */
package com.mivorio.dev337735.app645643;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailScreenTest {
    /**
     * The storage permission that the wallpaper export asks for, and that tests grant, deny or
     * leave to a rationale dialog.
     */
    private static final String WRITE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Gallery206448_Content> controller;
    private Gallery206448_Content a;

    /**
     * LegacyMediaStore is installed before the activity exists. setup takes the activity to
     * resumed and visible with the index_position extra, and settling lets posted work finish
     * before controller.get is read.
     */
    private void start(int index) throws Exception {
        LegacyMediaStore.install();
        Intent intent = new Intent(app, Gallery206448_Content.class).putExtra("index_position", index);
        controller = Robolectric.buildActivity(Gallery206448_Content.class, intent).setup();
        settle();
        a = controller.get();
    }

    /**
     * Four rounds of idling the main looper with a short sleep between them, so results that
     * background threads post back after an idle still get run.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private View page(int i) {
        // Reaches the fragment for page i through the pager adapter's references and returns its
        // view; only pages the pager currently holds have one.
        return a.pagerAdapter.fragments.get(i).get().getView();
    }

    private int captions(int i) {
        return page(i).findViewById(R.id.caption_panel).getVisibility();
    }

    private void select(int id) {
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu so findItem finds
        // the real item; the assertion requires the activity to report the item as handled.
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertTrue(a.onOptionsItemSelected(menu.findItem(id)));
    }

    private void longPressPhoto() throws Exception {
        // The long press must open the context menu dialog; item position 0 is the wallpaper
        // entry, as the following tests show by exporting.
        assertTrue(page(a.pager.getCurrentItem()).findViewById(R.id.photo).performLongClick());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
    }

    /**
     * Clicks a button of the latest support-library AlertDialog, such as the rationale dialog,
     * then lets the result run.
     */
    private static void click(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies 4096-byte chunks until read reports 0 or -1, then closes the stream.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    private String[] strings(int id) {
        return app.getResources().getStringArray(id);
    }

    private byte[] photo(int i) throws Exception {
        // Expected bytes of photo i: its file name is taken from the same string array the screen
        // uses, inside the gallery's asset folder.
        return read(app.getAssets().open("Gallery206448/gallery_0/" + strings(R.array.Gallery206448_photo_files)[i]));
    }

    private static File exported(String name) {
        // Where exports are expected: a folder under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory("Pictures"), "Steampunk Wallpapers/" + name);
    }

    private Intent chosen(String action) {
        // Consumes the next started intent, which must be a chooser. The wrapped intent must carry
        // the given action and a read-URI grant; the wrapped intent is returned.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return target;
    }

    private void assertSetAs(String name, int index) throws Exception {
        // The exported file must match the asset byte for byte, and the set-as intent must point
        // at a media-authority image URI whose query finds a row.
        assertArrayEquals(photo(index), read(new FileInputStream(exported(name))));
        Intent attach = chosen(Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", attach.getType());
        assertEquals("media", attach.getData().getAuthority());
        assertTrue(app.getContentResolver().query(attach.getData(), null, null, null, null).moveToFirst());
    }

    @Test
    public void pagesThroughEveryPhotoFromTheIndexPosition() throws Exception {
        // Opening at position 2 must land the pager on page 2; every page is then visited in turn.
        start(2);
        assertEquals(2, a.pager.getCurrentItem());
        String[] titles = strings(R.array.Gallery206448_photo_titles);
        String[] texts = strings(R.array.Gallery206448_photo_captions);
        for (int i = 0; i < titles.length; i++) {
            a.pager.setCurrentItem(i, false);
            View page = page(i);
            ImageView photo = (ImageView) page.findViewById(R.id.photo);
            // Waits up to 50 settles for the decoded photo to replace the cached thumbnail
            // placeholder.
            for (int r = 0; r < 50 && !(photo.getDrawable() instanceof GlideBitmapDrawable); r++) settle();
            assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
            // Fitted inside the page: at least one side of the photo must fill the page.
            assertTrue(photo.getWidth() == page.getWidth() || photo.getHeight() == page.getHeight());
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.photo_title)).getText());
            assertEquals(texts[i], ((TextView) page.findViewById(R.id.photo_caption)).getText());
        }
    }

    @Test
    public void captionsToggleOnLivePagesAndSurviveRecreation() throws Exception {
        start(1);
        select(R.id.captions);
        // Around item 1 the pager holds pages 0 to 2, and all of them must hide their captions.
        for (int i = 0; i < 3; i++) assertEquals(View.GONE, captions(i));
        controller.recreate();
        settle();
        a = controller.get();
        // After recreation the page and the hidden captions come back from saved state.
        assertEquals(1, a.pager.getCurrentItem());
        for (int i = 0; i < 3; i++) assertEquals(View.GONE, captions(i));
        a.pager.setCurrentItem(3, false);
        settle();
        // Page 3 is created only now, and still starts hidden.
        assertEquals(View.GONE, captions(3));
        select(R.id.captions);
        // Toggling again must reach every live page, including page 2, the neighbour of page 3.
        assertEquals(View.VISIBLE, captions(2));
        assertEquals(View.VISIBLE, captions(3));
    }

    @Test
    public void shareSendsACopyThroughFileProvider() throws Exception {
        start(3);
        select(R.id.share);
        Uri uri = chosen(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared photo comes from the app's FileProvider, whose authority is the package name
        // plus ".provider".
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertArrayEquals(photo(3), read(app.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void shareThatCannotCopyStartsNothing() throws Exception {
        start(3);
        File files = a.getFilesDir();
        // A plain file takes the place of the files directory, so the copy for sharing cannot be
        // written.
        assertTrue(files.delete() && files.createNewFile());
        select(R.id.share);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wallpaperFromTheMenuAsksForPermission() throws Exception {
        start(2);
        select(R.id.set_as_wallpaper);
        // Without the permission the menu item only asks for it, and nothing is exported yet.
        assertEquals(WRITE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the intent of the system's permission dialog, so chosen reads the set-as
        // chooser next.
        shadowOf(a).getNextStartedActivity();
        assertFalse(exported("wallpaper.jpg").exists());
        shadowOf(app).grantPermissions(WRITE);
        // A result of 0 (granted) with the same request code lets the export go on.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[] {WRITE}, new int[] {0});
        assertSetAs("wallpaper.jpg", 2);
    }

    @Test
    public void wallpaperFromContextMenuUsesPageOnScreen() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        start(1);
        a.pager.setCurrentItem(3, false);
        settle();
        exported("").mkdirs();
        // With wallpaper.jpg already taken, the export must pick wallpaper1.jpg. The photo must be
        // that of page 3, the page on screen, not of the start position.
        assertTrue(exported("wallpaper.jpg").createNewFile());
        longPressPhoto();
        assertSetAs("wallpaper1.jpg", 3);
    }

    @Test
    public void rationaleDenialOrCancelExportNothing() throws Exception {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        start(0);
        select(R.id.set_as_wallpaper);
        // The negative button of the rationale dialog must end the flow without asking for the
        // permission.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(a).getLastRequestedPermission());
        select(R.id.set_as_wallpaper);
        click(AlertDialog.BUTTON_POSITIVE);
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        shadowOf(a).getNextStartedActivity();
        // A denial (-1) and an empty result, as when the request is cancelled, must both start
        // nothing and write no file.
        a.onRequestPermissionsResult(code, new String[] {WRITE}, new int[] {-1});
        a.onRequestPermissionsResult(code, new String[0], new int[0]);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(exported("wallpaper.jpg").exists());
    }

    @Test
    public void withoutAChooserSetsDirectlyOrByAlternative() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // set-as chooser has no taker.
        shadowOf(app).checkActivities(true);
        start(2);
        longPressPhoto();
        // The app then sets the photo itself through WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        settle();
        // Two change broadcasts must give only one success toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        ResolveInfo picker = new ResolveInfo();
        // Once a picker answers ACTION_SET_WALLPAPER, the menu item must start it.
        picker.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("wp", "wp.Picker"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        select(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(a).getNextStartedActivity().getAction());
    }

    // 200x100 drawable; ancestor R.id.pager (ancestorWidth x 1000) caps at half.
    private View measure(String mode, int ancestorWidth, int pad, int w, int h) {
        // With ancestorWidth 0 no cap attributes are added at all, even though the ancestor is
        // still built.
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectMode, mode);
        if (ancestorWidth != 0) {
            attrs.addAttribute(R.attr.parentId, "@id/pager").addAttribute(R.attr.widthRatio, "0.5").addAttribute(R.attr.heightRatio, "0.5");
        }
        AspectRatioImageView view = new AspectRatioImageView(app, attrs.build());
        ShapeDrawable d = new ShapeDrawable();
        d.setIntrinsicWidth(200);
        d.setIntrinsicHeight(100);
        view.setImageDrawable(d);
        view.setPadding(pad, pad, pad, pad);
        // The view sits in a frame inside the id pager ancestor, so the cap lookup must search
        // past the direct parent. The ancestor is ancestorWidth by 1000.
        FrameLayout ancestor = new FrameLayout(app), frame = new FrameLayout(app);
        ancestor.setId(R.id.pager);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(ancestorWidth, 1000));
        frame.addView(view);
        ancestor.addView(frame);
        view.measure(exactly(w), exactly(h));
        return view;
    }

    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    private static void assertSize(int w, int h, View v) {
        // Comparing "WxH" strings makes a failure show both sides at once.
        assertEquals(w + "x" + h, v.getMeasuredWidth() + "x" + v.getMeasuredHeight());
    }

    @Test
    public void aspectRatioViewSizesFromItsDrawable() {
        // Width 300 gives 300·100/200 = 150 tall, and height 50 gives 100 wide.
        assertSize(300, 150, measure("width", 0, 0, 300, 500));
        assertSize(100, 50, measure("height", 0, 0, 500, 50));
        // Both limits: 500x80 is bound by the height, so 160x80. With padding 10, 320x320 leaves
        // 300x300 of content; that gives 300x150, plus 20 of padding each way, so 320x170.
        assertSize(160, 80, measure("width|height", 0, 0, 500, 80));
        assertSize(320, 170, measure("width|height", 0, 10, 320, 320));
    }

    @Test
    public void ancestorCapOnlyTightensTheLimits() {
        // Half of a 200-wide ancestor is 100, which tightens 300 to 100 and gives 100x50. Half of
        // 2000 is 1000, above the 300 limit, so it changes nothing.
        assertSize(100, 50, measure("width|height", 200, 0, 300, 300));
        assertSize(300, 150, measure("width|height", 2000, 0, 300, 300));
        // A MATCH_PARENT width gives no cap either.
        assertSize(300, 150, measure("width|height", ViewGroup.LayoutParams.MATCH_PARENT, 0, 300, 300));
        // No such ancestor in the window: no cap.
        View orphan = measure("width|height", 200, 0, 300, 300);
        ((ViewGroup) orphan.getParent()).removeView(orphan);
        // The view is moved into an activity window that has no pager view, so measuring again
        // must ignore the ratio attributes.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(orphan);
        orphan.measure(exactly(300), exactly(300));
        assertSize(300, 150, orphan);
    }
}
