/*
 * Shows a swipeable gallery of photos that are asset files listed in a string-array resource, with
 * one page fragment per entry. From the options or context menu the current photo can be shared,
 * have its caption toggled, or be set as wallpaper. Setting the wallpaper first checks for
 * external-storage write permission. It then copies the asset into the public Pictures folder,
 * finds or inserts its MediaStore row, and offers it to a "set as" chooser, streaming the asset to
 * WallpaperManager when no chooser exists. A single caption flag is saved across recreation and
 * pushed to page fragments as pages scroll, change or the flag flips.
 */
package com.mivorio.dev337735.app645643;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so scrolling and page selection feed straight into
 * the caption updates at the bottom.
 */
public class Gallery206448_Content extends MivorioActivity
    implements
        ViewPager.OnPageChangeListener
{
    /**
     * Intent extra holding the page to open at; onCreate treats a missing key the same as -1 and
     * leaves the pager on its first page.
     */
    private static final String EXTRA_INDEX_POSITION = "index_position";
    
    private Uri exportToPictures(int index, boolean isWallpaper) {
        String photoFullPath = getPhotoPath(index);
        File destination = null;
        Uri path = null;

        if (photoFullPath != "")
        {
            Uri sourcePath = Uri.parse(photoFullPath);
            
            if (sourcePath != null)
            {
                String fileName = sourcePath.getLastPathSegment();
                // The extension keeps its dot: for "gear.png" lastIndexOf finds the '.' at index
                // 4, so extension becomes ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                
                // In wallpaper mode the base name is replaced while the asset's extension is kept,
                // so "gear.png" is exported as "wallpaper.png", or "wallpaper1.png" when that name
                // is taken.
                if (isWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));                    
                        fileName = "wallpaper";
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        extension = ".jpg"; 
                    }
                }

                File directory;
                // getExternalStoragePublicDirectory exists from API 8 (Froyo); older releases
                // build the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Steampunk Wallpapers");
                }
                else
                {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Steampunk Wallpapers");                    
                }

                // mkdirs also creates missing parents. Its result is not checked, so a directory
                // that could not be made shows up as an IOException in the copy below.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String destinationPath = directory.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFileName(destinationPath, fileName, extension);
                }

                if (destinationPath != null) {
                    path = Uri.parse(destinationPath);
                    if (path != null) {
                        destination = new File(path.getPath());
                    }
                }
                                
                if (destination != null) {
                    try {
                        // openFd takes a path relative to the assets root. It throws an
                        // IOException for assets stored compressed in the package, and the catch
                        // below handles that.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(photoFullPath);
                        
                        copyAssetToFile(afd, destination);
                        
                        // The scan broadcast lets the system index the new file. It runs
                        // asynchronously, so findMediaUri may not see the row yet; that is why it
                        // can insert one itself.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path);
                        sendBroadcast(scanFileIntent);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // No partial copy is left to be offered as the wallpaper.
                        destination.delete();
                    }
                }
            }
        }

        return path;
    }

    private static Uri findMediaUri(Context context, File file) {
        String path = file.getAbsolutePath();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] {path }, null);
        // moveToFirst is false for an empty result. The cursor is closed on both the hit path and
        // the miss path before anything is returned.
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            c.close();
            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        if (c != null) {
            c.close();
        }
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return null;
    }
    
    private static String uniqueFileName(String directory, String fileName, String extension)
    {
        String fullName = fileName + extension; 
        File destinationFile = new File(directory, fullName);

        int copy = 0;
        while (destinationFile.exists())
        {
            copy++;
            fullName = fileName + copy + extension;
            destinationFile = new File(directory, fullName);            
        }
        
        return "file://" + directory + File.separator + fullName;        
    }

    /**
     * Applies the caption state to the page fragment at position. Positions outside the adapter's
     * range, such as position + 1 on the last page, are ignored. instantiateItem returns the
     * fragment the adapter already holds for that position, or builds one through getItem.
     */
    private void updateFragmentCaptions(int position, boolean isVisible, boolean autoShow)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
        
            if (fragment != null)
            {
                fragment.setCaptionVisible(isVisible, autoShow);
            }
        }        
    }

    /**
     * Streams the asset's bytes to destination in 8 KB chunks, replacing any earlier contents of
     * that file. IOExceptions are logged and rethrown so exportToPictures can delete the partial
     * file. Both streams are closed in the finally block.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destination) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;

		try
		{
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));

            int amountRead;
            // read returns -1 only at end of stream, so every byte up to then is written,
            // including a short final chunk.
            while ((amountRead = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, amountRead);
            }
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				
				if (outputStream != null)
				{
					// Closing the buffered output flushes its last partial buffer, so a write
					// error can still surface here and be rethrown.
					outputStream.close();
				}
			}
			catch (IOException e)
            {
				e.printStackTrace();
				throw e;
            }
		}
	}		

	int pendingIndex = -1;
    
    // read the start position from the launching intent
    private boolean restoreIndexFromIntent = true;    
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    
    /**
     * Raised just before a stream-based WallpaperManager set and cleared on failure or by the
     * receiver. Only that path produces the success toast; the chooser path never raises it.
     */
    private boolean wallpaperPending = false;
    
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; any other code goes
     * to the superclass.
     */
    private static final int WALLPAPER_PERMISSION_REQUEST_CODE = 2;
    
    /**
     * Copied from WALLPAPER_PERMISSION_REQUEST_CODE in checkStoragePermission before the rationale
     * dialog's listener reads it.
     */
    private int permissionRequestCode;
    
    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showPermissionDialog(final String message, final DialogInterface.OnClickListener onClickListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .create()
                .show();
    }
    
    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final boolean isDetailActivity() {
        return true;
    }

    @Override
    protected final String getContentType() {
        return "Photo";
    }
    
    /**
     * Detail screens swap each unpinned style for its pinned counterpart and keep the choice
     * between a background image and none; any other style id passes through unchanged.
     */
    @Override
    protected final int getStyleOverride() {
        int overrideId = super.getStyleOverride();

        if (overrideId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overrideId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overrideId == R.style.DetailOverrides_UnpinnedNoImage) {
            overrideId = R.style.DetailOverrides_PinnedNoImage;
        }
        
        return overrideId;
    }

    /**
     * Runs for every wallpaper change, including ones made by other apps. It only shows a toast
     * while this activity has a stream set pending, and clears the flag so later changes stay
     * silent.
     */
    private class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    /**
     * The photo is streamed straight to WallpaperManager only below Gingerbread and when no
     * chooser is available. Every other case goes through setAsWallpaper's export-and-chooser
     * path.
     */
    private void setWallpaperFromAssets (int index)
    {        
        if (wallpaperEnabled)
        {
            // this is the fallback if the wallpaper chooser is not available
            // - note that it does not crop to the correct aspect or allow skewing of the image
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserAvailable())
            {
    
                String assetPath = getPhotoPath(index);
                InputStream stream = null;
    
                if (assetPath != "")
                {
                    try
                    {
                        // The flag goes up before setStream so the wallpaper-changed broadcast
                        // from a successful set finds it raised.
                        wallpaperPending = true;
                        stream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(stream);    
                    }
                    catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    finally
                    {
                        if (stream != null)
                        {
                            try
                            {
                                // Close failures are ignored; by this point the wallpaper has
                                // either been applied or its failure already reported.
                                stream.close();
                            }
                            catch (IOException e)
                            {
                            }
                        }
                    }
                }
            }
            else
            {
                setAsWallpaper(index);
            }
        }
    }
    
    /**
     * Read once per instance. When it is false the wallpaper menu items are removed, and both
     * wallpaper methods do nothing.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    
    /**
     * Static, so every instance shares one matcher; matchesNone is its only user here.
     */
    private static MivorioActivity.ActivityMatcher activityMatcher = new MivorioActivity.ActivityMatcher();
    
    /**
     * Exports the photo, resolves its MediaStore Uri and offers an ACTION_ATTACH_DATA chooser so
     * the user can pick an app to apply it. When no activity can handle the chooser, it uses
     * WallpaperSupport's alternative if there is one, otherwise it streams the asset to
     * WallpaperManager.
     */
    private void setAsWallpaper(int index)
    {
        if (wallpaperEnabled)
        {
            String assetPath = getPhotoPath(index);
    
            if (assetPath != "")
            {
                Uri photoPath = exportToPictures(index, wallpaperEnabled);                    
                File f = new File(photoPath.getPath());
                Uri contentUri = Gallery206448_Content.findMediaUri(this, f);

                if (contentUri != null)
                {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try
                    {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // Reached only when startActivity finds no activity for the chooser.
                        if (WallpaperSupport.hasAlternative())
                        {
                            WallpaperSupport.openAlternative(this);                            
                        }
                        else
                        {
                        
                            try
                            {
                                if (assetPath != "")
                                {
                                    InputStream stream = null;
                                    try
                                    {
                                        // Same pending-flag pattern as the fallback in
                                        // setWallpaperFromAssets: raised before the set and
                                        // cleared if opening or applying the asset fails.
                                        wallpaperPending = true;
                                        stream = getResources().getAssets().open(assetPath);
                                        WallpaperManager.getInstance(Gallery206448_Content.this).setStream(stream);    
                                    }
                                    catch (IOException e3)
                                    {
                                        wallpaperPending = false;
                                        Toast.makeText(Gallery206448_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                    finally
                                    {
                                        if (stream != null)
                                        {
                                            try
                                            {
                                                stream.close();
                                            }
                                            catch (IOException e5)
                                            {
                                            }
                                        }
                                    }
                                }
                            }
                            catch (NullPointerException e4)
                            {
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Entry point for both wallpaper menu items. When WRITE_EXTERNAL_STORAGE is already granted it
     * sets the current page's photo at once. Otherwise it requests the permission, showing a
     * rationale dialog first when the system reports one is due, and the answer arrives in
     * onRequestPermissionsResult. Choosing Cancel in the dialog does nothing.
     */
    private void checkStoragePermission()
    {
        permissionRequestCode = WALLPAPER_PERMISSION_REQUEST_CODE;
        
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                
                showPermissionDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                            {
                                ActivityCompat.requestPermissions(Gallery206448_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        }
                    });
            }
            else
            {
                // No explanation needed, we can request the permission.
                
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WALLPAPER_PERMISSION_REQUEST_CODE);
            }
        }
        else
        {
            // The index comes from the pager rather than from the menu, so it is always the page
            // on screen.
            setWallpaperFromAssets(pager.getCurrentItem());
        }
    }

    @Override
    protected final boolean matchesNone()
    {
        return activityMatcher.matches(this, "none");
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery206448_activity_title);
    }

    @Override
    protected final void setupContentView()
    {
        setContentView(R.layout.photo_main);
    }
    
    /**
     * Only the wallpaper code is handled here. A denial, or a cancelled request with empty arrays,
     * ends without any message; every other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case WALLPAPER_PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    
                    // The page is read again here because the request completes asynchronously and
                    // no index is stored with it.
                    setWallpaperFromAssets(pager.getCurrentItem());
                    
                }
    
                break;
            
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    /**
     * Both are assigned in onCreate and left package-visible; the captions menu handler reads the
     * adapter's fragment map directly.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    
    /**
     * The shared caption flag. It starts from captionsEnabled, is overwritten from saved state in
     * onCreate and onRestoreInstanceState, is flipped by the captions menu item, and is handed to
     * every new page fragment.
     */
    private boolean captionsVisible = captionsEnabled;
    
    /**
     * Fetched in onCreate before the adapter is attached, then passed to each fragment that
     * getItem creates.
     */
    private ThumbnailCache thumbnailCache = null;

    /**
     * Builds one PhotoViewerFragment per entry in the photo-files array. The titles and captions
     * arrays are read at the same index, so each must be at least as long as the files array. It
     * also keeps a weak reference to the live fragment at each position, so the caption toggle can
     * reach pages held offscreen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by position. destroyItem clears a referent but leaves its key in place, so readers
         * must handle both a missing key and a null get().
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
        
        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            // The count is re-read from resources on each call and always equals the number of
            // photo files.
            return getResources().getStringArray(R.array.Gallery206448_photo_files).length;
        }

        @Override
        public Fragment getItem(int position)
        {
            Resources res = getResources();
            PhotoViewerFragment f = null;
            
            if (res != null)
            {
                String[] files = res.getStringArray(R.array.Gallery206448_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery206448_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery206448_photo_captions);
                
                if (files != null && titles != null && captions != null)
                {
                    // The asset path carries the same gallery prefix that getPhotoPath adds, so
                    // the two must change together.
                    f = PhotoViewerFragment.newInstance("Gallery206448/gallery_0/" + files[position], titles[position], captions[position], captionsVisible, thumbnailCache);                    
                }
            }
            
            return f;
        }
        
        @Override
        public Object instantiateItem (ViewGroup container, int position)
        {
            // The superclass returns either the retained fragment or a new one from getItem. Any
            // earlier reference for that position is cleared and replaced, so the map points at
            // the fragment now attached.
            Object obj = super.instantiateItem(container, position);
            
            if (obj != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;

                WeakReference<Fragment> current = fragments.get(position);
                
                if (current != null)
                {
                    current.clear();
                }
                
                fragments.put(position, new WeakReference<Fragment>(fragment));                
            }
            
            return obj;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            
            // Only the weak reference is cleared; its key stays in the map until instantiateItem
            // replaces it.
            WeakReference<Fragment> fragment = fragments.get(position);
            
            if (fragment != null)
            {
                fragment.clear();
            }           
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Reloads the content ad banner after the base refresh, the same load that ends onCreate.
     */
    @Override
    public final void refreshAds() {
        super.refreshAds();
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
    }

    /**
     * Caption state and thumbnailCache are set before the adapter is attached, so the first pages
     * are built with the right values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initActivity();
 
        if (savedInstanceState != null)
        {
            // The saved value wins over captionsEnabled; if the key is absent, captions default to
            // visible.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionsVisible = captionsEnabled;
        }
        
        thumbnailCache = ThumbnailCache.getInstance(this);
        
        // Pairs with unregisterReceiver in onDestroy, so the receiver covers the whole
        // create-to-destroy span.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        
        // 16 dp converted for the screen's density; at density 2.0 this is 32 px between pages.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        
        pager.setPageMargin(margin);        
        pager.setAdapter(pagerAdapter);
        
        pager.setOnPageChangeListener(this);
        
        if (restoreIndexFromIntent)
        {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int index = -1;
    
            if (extras != null) {
                index = extras.getInt(EXTRA_INDEX_POSITION, -1);            
            }
    
            if (index != -1)
            {
                // Jumps without animation. ViewPager clamps an index beyond the last page to the
                // last page.
                pager.setCurrentItem(index, false);
            }
        }
        
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.Position.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Skipping this would leak the receiver that was registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Drops the captions and wallpaper items when those features are off, then adds the share item
     * as an always-visible action with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if (shareEnabled)
        {
            MenuItem shareMenuItem = menu.add(Menu.NONE,
                    R.id.share,
                    Menu.NONE, R.string.options_menu_share);
        
            if (shareMenuItem != null)
            {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null)
                {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }    

    /**
     * Copies the asset into a timestamp-named file in the app's internal files directory. It
     * returns an ACTION_SEND intent carrying a FileProvider content Uri with a read grant. It
     * returns null when sharing is off, when the path is empty, or when any step throws.
     */
    private Intent buildShareIntent(int index)
    {
        Intent intent = null;
        
        if (shareEnabled)
        {
        
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
             
            String assetPath = getPhotoPath(index);
            if (assetPath != "")
            {
                String filename = "";
                InputStream stream = null;
                FileOutputStream output = null;
                // filename starts as the extension, dot included; the timestamp is put in front of
                // it next, so with a clock value of 12345 it becomes "12345.jpg".
                filename = assetPath.substring(assetPath.lastIndexOf("."));
                filename = System.currentTimeMillis() + filename;
                try {
                    File outfile = new File(getFilesDir(), filename);
                    int size = 1024;
                    byte[] buffer = new byte[size];
        
                    stream = this.getAssets().open(assetPath);
        
                    int count = 0;
                    output = new FileOutputStream(outfile);
                    // This loop stops on any read that returns 0 or less, not only on -1, and
                    // copies 1 KB at a time.
                    while ((count = stream.read(buffer, 0, size)) > 0) {
                        output.write(buffer, 0, count);
                    }
                    output.close();
                    stream.close();
        
                    // The authority is the package name plus ".provider". Because the catch below
                    // takes any Exception, a file the provider cannot map also ends with a null
                    // intent.
                    Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(), this.getPackageName() + ".provider", outfile);
        
                    // The read grant lets whichever app the user picks open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, photoUri);
        
                } catch (Exception e) {
                    intent = null;
                    // The streams are closed here too when a step fails before the closes above.
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e2) {
                    }
                }
            }        
            else
            {
                intent = null;
            }
        }
        
        return intent;
    }

    /**
     * Wraps the share intent in a chooser with a title from resources. It returns null whenever
     * buildShareIntent does, and callers then skip startActivity.
     */
    private Intent createShareChooser(int index)
    {
        Intent intent = null;
        
        if (shareEnabled)
        {
            Intent shareIntent = buildShareIntent(index);
            
            if (shareIntent != null) {
                String title = getString(R.string.share_using);
                intent = Intent.createChooser(shareIntent, title);
            }
        }
        
        return intent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
            case R.id.share:
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                // The page on screen is updated with autoShow true; the loop below updates the
                // other retained pages without it.
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();
                updateFragmentCaptions(currentIndex, captionsVisible, true);
                
                // Walks every position, not only loaded ones. Positions that were never
                // instantiated, or whose fragments were collected, give null and are skipped.
                // Pages built later pick up captionsVisible in getItem.
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment current = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    
                    if (reference != null)
                    {
                        current = reference.get();
                    }
                    
                    PhotoViewerFragment fragment = (PhotoViewerFragment)current;
                    
                    if (i != currentIndex && fragment != null)
                    {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                
                return true;
                
            case R.id.set_as_wallpaper:
                // Wallpaper setting always starts with the permission check, which then sets the
                // current page's photo directly or after the grant.
                checkStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Maps a pager index to its asset path under the gallery prefix. It returns "" for an
     * out-of-range index or an empty array entry, and callers test for that.
     */
    private String getPhotoPath(int index)
    {
        String[] files = getResources().getStringArray(R.array.Gallery206448_photo_files);
        
        if (index >= 0 && index < files.length && !"".equals(files[index]))
        {
            return "Gallery206448/gallery_0/" + files[index];
        }
        
        return "";
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null)
        {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * Reads the caption state before the superclass restores view state; the default of true
     * matches onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Items are added with no item id, so the group id marks the action: 1 is wallpaper and 3 is
     * share, and onContextItemSelected switches on the group.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
    	menu.setHeaderTitle(R.string.photo_context_menu_title);
    	if (wallpaperEnabled)
    	{
    	    menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
    	}
    	
    	if (shareEnabled)
    	{
    	    menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
    	}
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	boolean result = false;
    	int currentItemIndex = pager.getCurrentItem();
    	
		if (currentItemIndex != -1)
		{
        	// Group 2 is never added by onCreateContextMenu but is consumed without any action;
        	// unknown groups return the superclass result directly.
        	switch(item.getGroupId())
        	{
            	case 1:
            	    if (wallpaperEnabled)
                	{
            	        checkStoragePermission();
                	}
            		result = true;
            		break;
            	case 2:
            	    // no data
            	    result = true;
            	    break;
            	case 3:
            	    if (shareEnabled)
                	{
                        Intent intent = createShareChooser(currentItemIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                	}
            		result = true;
            		break;
            	default:
            		return super.onContextItemSelected(item);
        	}
		}
		
		// Reached when the current index is -1, so the item is passed to the superclass.
		if (!result)
		{
			result = super.onContextItemSelected(item);
		}
    	
		return result;
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    /**
     * During a swipe, the page leaving (position) and the page entering (position + 1) both get
     * the current caption state without auto-show. position + 1 past the last page is dropped by
     * the range check.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels)
    {
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);

    }

    @Override
    public final void onPageSelected(int position)
    {
        // Clears the pager's currentView field on each selection, then applies the caption state
        // to the newly selected page.
        pager.currentView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }
    
}
