/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open one, share it, or
 * make it the wallpaper. onCreate sizes square cells from the display and builds a RecyclerView
 * with ThumbnailAdapter. It also registers a wallpaper-change receiver, which onDestroy
 * unregisters. A tap goes from IndexViewHolder through onItemClick to a content activity. A long
 * press builds a context menu whose group id names the action and whose item id carries the
 * adapter position, which onContextItemSelected decodes. Wallpaper requests check the storage
 * write permission and park the position in pendingPosition, then either open a Set-as chooser on
 * a copy saved under public Pictures or stream the asset to WallpaperManager.
 */
package com.mivorio.dev337735.app645643;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery206448 extends MivorioActivity implements ItemClickListener {

	/**
	 * Static so the nested IndexViewHolder, which holds no activity reference, can read it when
	 * building the context menu; it is read from FeatureFlags once, when the class loads.
	 */
	static private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	static private boolean shareEnabled = true;
	
	/**
	 * One AdSettings object is shared by every instance of this activity; isAdVisible asks it
	 * about the "none" key.
	 */
	static private MivorioActivity.AdSettings adSettings = new MivorioActivity.AdSettings();

	/**
	 * -1 means not yet resolved; onCreate fills it from AdPlacement only in that case.
	 */
	int adPlacement = -1;

    private int selectedIndex = -1;
    /**
     * Set just before a direct WallpaperManager call and cleared on failure or when the receiver
     * sees the change, so only wallpaper changes started here produce the success toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Request code used by the rationale dialog's permission request; it is set to 2 before the
	 * dialog shows, so case 2 of onRequestPermissionsResult handles the answer.
	 */
	int permissionRequestCode;
	/**
	 * Adapter position saved when the wallpaper item is chosen, so it survives the asynchronous
	 * permission round trip.
	 */
	private int pendingPosition;
	ThumbnailAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate and handed to the
     * adapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1; // 0 is list, 1 is grid
	
	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate; clearing the flag after the toast means
	 * a second change event shows nothing.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

    private Uri copyAssetToPictures(int position, boolean wallpaper) {
        String asset = getAssetPath(position);
        if (asset == "") {
            return null;
        }
         Uri assetUri = Uri.parse(asset);
        if (null == assetUri) {
            return null;
        }
        String lastSegment = assetUri.getLastPathSegment();
        // The extension keeps its leading dot, so "pic.png" gives ".png".
        String ext = lastSegment.substring(lastSegment.lastIndexOf("."));
        String prefix;

        // In wallpaper mode every copy is named wallpaper plus a counter, so repeated picks pile
        // up as wallpaper.jpg, wallpaper1.jpg and so on rather than overwriting each other.
        if (wallpaper) {
            if ((lastSegment == null) || ("".equals(lastSegment))) {
                lastSegment = "image";
                ext = ".jpg";
            } else {
                ext = lastSegment.substring(lastSegment.lastIndexOf("."));
            }
            prefix = "wallpaper";
        } else {
            if ((lastSegment == null) || ("".equals(lastSegment))) {
                lastSegment = "image";
                ext = ".jpg";
            }
            prefix = lastSegment;
        }
        File file;
        // FROYO added getExternalStoragePublicDirectory; older releases build the same Pictures
        // subfolder by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Steampunk Wallpapers");
        } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Steampunk Wallpapers");

        }
        // mkdirs also creates missing parent folders; if creation fails, the copy below reports it
        // through its IOException.
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = file.getAbsolutePath();
        if (path != null) {
            path = uniqueFilePath(path, prefix, ext);
        }
        Uri imageUri = null;
        if (path != null) {
            imageUri = Uri.parse(path);
        }
        File target = null;
        if (imageUri != null) {
            target = new File(imageUri.getPath());
        }
        if( target != null) {
            try {
                copyAsset(getResources().getAssets().openFd(asset), target);
                // The scan broadcast asks the media scanner to add the new file, so the media
                // store and gallery apps can see it.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                sendBroadcast(scanIntent);
            } catch(IOException e) {
                e.printStackTrace();
                // No partial copy is left to be offered as the wallpaper.
                target.delete();
            }
        }
        return imageUri;
    }
    /**
     * Returns a content Uri for an image file. It looks up the media store row whose DATA column
     * equals the file's absolute path and builds EXTERNAL_CONTENT_URI/id from it. With no row, it
     * inserts one if the file exists on disk. A missing file with no row yields null, which makes
     * openSetAsChooser offer nothing.
     */
    private static Uri insertImageIntoMediaStore(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, // Which columns to return
                MediaStore.Images.Media.DATA + "=? ", // Which rows to return (matching path)
                new String[] { path }, // Selection arguments
                null); // Ordering
        if ((c != null) && (c.moveToFirst())) {
            // file exists in media store, return its URI
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            // The cursor is closed on the found branch as well as in the else branch, so it is
            // released on every path.
            c.close();
            return  Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (c != null) {
                c.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        return null;
    }
    private static String uniqueFilePath(String path, String prefix, String ext) {
        String fileName = prefix + ext;
        File file = new File(path, fileName);
        int index = 0;
        while (file.exists()) {
            index++;
            fileName = prefix + index + ext;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }
    /**
     * Streams an asset into a file in 8192-byte chunks. read returns the count it actually filled
     * and -1 at the end, so only filled bytes are written. Failures are printed and rethrown so
     * the caller can delete the target.
     */
    private static void copyAsset(AssetFileDescriptor source, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));
            int count = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }
    
    /**
     * Maps an adapter position to an asset path under Gallery206448/gallery_0 using the
     * photo_files array, and returns an empty string for an empty entry. The position must lie
     * inside that array, or the lookup throws.
     */
    private String getAssetPath(int position) {
        String[] files = getResources().getStringArray(R.array.Gallery206448_photo_files);

        String asset = files[position];
        if ("".equals(asset)) {
            return "";
        }
        return "Gallery206448/gallery_0/" + asset;
    }
    /**
     * Entry point for the wallpaper action once the storage permission is held. On GINGERBREAD or
     * later, or when WallpaperSupport reports Set-as support, it goes through openSetAsChooser;
     * otherwise it streams the asset straight to WallpaperManager.
     */
    private void setWallpaper(int position) {
        String wallpaperAsset;
        if (!wallpaperEnabled) {
            return;
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperSupport.supportsSetAs())) {
            openSetAsChooser(position);
        } else {
            wallpaperAsset = getAssetPath(position);
            if (wallpaperAsset != "") {
                InputStream in = null;
                try {
                    // Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast caused by
                    // this call finds it set; it is lowered again if opening or streaming fails.
                    wallpaperPending = true;
                    in = getResources().getAssets().open(wallpaperAsset);
                    WallpaperManager.getInstance(Gallery206448.this).setStream(in);
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery206448.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                } finally {
                    // The asset stream is released after success or failure; a close error is
                    // ignored because the wallpaper call has already finished.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }
    /**
     * Copies the asset to public storage, turns it into a media store content Uri and offers it
     * through a chooser for ACTION_ATTACH_DATA, the Set as action. If no activity handles the
     * chooser, it falls back to WallpaperSupport's alternative handler or to streaming the asset
     * into WallpaperManager. When the media store Uri is null, nothing happens.
     */
    private void openSetAsChooser(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        String wallpaperAsset = getAssetPath(position);
        if (wallpaperAsset != "") {

            // wallpaperEnabled is true here because of the check above, so the copy is named in
            // wallpaper mode.
            Uri imageUri = copyAssetToPictures(position, wallpaperEnabled);
            File imageFile = new File(imageUri.getPath());
            Uri uriForFile = insertImageIntoMediaStore(this, imageFile);

            if(uriForFile != null) {
                Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
                setAs.setDataAndType(uriForFile, "image/*");
                setAs.putExtra("mimeType", "image/*");
                // The type is set on the Intent and also in a mimeType extra; the grant flags let
                // the chosen app open the content Uri.
                setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperSupport.hasAlternativeHandler()) {
                        WallpaperSupport.openAlternativeHandler(Gallery206448.this);
                    } else {
                        // Fall back to setting the wallpaper directly
                        try {
                            if (wallpaperAsset != "") {
                                InputStream in = null;
                                try {
                                    wallpaperPending = true;
                                    in = getResources().getAssets().open(wallpaperAsset);
                                    WallpaperManager.getInstance(Gallery206448.this).setStream(in);
                                } catch (IOException ee) {
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery206448.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                } finally {
                                    if (in != null) {
                                        try {
                                            in.close();
                                        } catch (IOException ee) {
                                        }
                                    }
                                }
                            }

                        } catch (NullPointerException ee) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity for the tapped position, loading its class by name through
     * reflection and passing the position in the index_position extra. CLEAR_TOP closes activities
     * above an existing instance of that activity in the task. If the class cannot be loaded, the
     * tap does nothing.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            String contentPath = "com.mivorio.dev337735.app645643.Gallery206448_Content";
            // Launch the individual gallery's content for this particular photo.
            Class c = Class.forName(contentPath);
            Intent intent = new Intent(this, c);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException e) { }
    }

    // Adapter supplying the thumbnails of the index.
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private ImageLoader imageLoader = null;
        /**
         * Thumbnails come from photo_index_files while the menu actions use photo_files through
         * getAssetPath, so the two arrays must list the same photos in the same order.
         */
        int arrayResId = R.array.Gallery206448_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoNames;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        /**
         * The size is the cell edge computed in onCreate and is handed on to every view holder;
         * the listener, here the activity, receives taps.
         */
        public ThumbnailAdapter(Context context, int size, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            // Setup the ImageLoader
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoNames = resources.getStringArray(arrayResId);
            thumbnailSize = size;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        /**
         * Builds the asset path from the index array for this position. When the loader returns a
         * drawable at once, it is shown and the tag is cleared. Otherwise the tag stays set to the
         * path this view now expects, and the request keeps the view and path.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IndexViewHolder holderThumbnail = (IndexViewHolder) holder;
            if ((holderThumbnail != null) && (holderThumbnail.thumbnail != null)) {
                String assetPath = "Gallery206448/gallery_0/" + photoNames[position];
                ImageLoadRequest request = new ImageLoadRequest(holderThumbnail.thumbnail, assetPath);
                // Tag the image so we don't load things in and out -- thumbnails might be recycled.
                holderThumbnail.thumbnail.setTag(assetPath);

                BitmapDrawable bitmap = imageLoader.load(assetPath, request);
                if (bitmap != null) {
                    holderThumbnail.thumbnail.setImageDrawable(bitmap);
                    holderThumbnail.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the entry the parent's
            // layout params without adding it to the parent here.
            View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.index_grid_entry, parent, false);
            return new IndexViewHolder(layout, thumbnailSize, clickListener);
        }

        // Holds the thumbnail view of one index entry.
        public static final class IndexViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            /**
             * Taps always go to the listener, but the long-press menu listener is added only when
             * at least one menu action is enabled. The thumbnail is forced to a square of
             * thumbnailSize.
             */
            public IndexViewHolder(View layout, int thumbnailSize, ItemClickListener listener) {
                super(layout);

                this.listener = listener;
                layout.setOnClickListener(this);
                if (Gallery206448.wallpaperEnabled || Gallery206448.shareEnabled) {
                    layout.setOnCreateContextMenuListener(this);
                }

                thumbnail = layout.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            // Handle user interaction with the list.
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            /**
             * The group id names the action, 1 for wallpaper and 3 for share, and the item id
             * carries the adapter position; onContextItemSelected reads both back.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view,
                                                  ContextMenu.ContextMenuInfo contextMenuInfo) {
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);

                if (Gallery206448.wallpaperEnabled) {
                    contextMenu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if (Gallery206448.shareEnabled) {
                    contextMenu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery206448_activity_title);
	}
	
	@Override
	protected final String getIndexTitle() {
		return "Photo Index";
	}
	 
	@Override
	protected final boolean isNavigationEnabled() {
		return false;
	}

	/**
	 * Ads show only when the shared AdSettings enables them for this activity under the "none"
	 * key.
	 */
	@Override
	protected final boolean isAdVisible() {
		return adSettings.isEnabled(this, "none");
	}
	
	@Override
	protected final void setupLayout() {
		setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Lets the base class load ads, then attaches the banner to the contentAdLayout container;
	 * onCreate also attaches it there.
	 */
	@Override
	public final void loadAds() {
		super.loadAds();
		
		AdBanner.attach(this, findViewById(R.id.contentAdLayout));
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	/**
	 * Decodes the menu item built by IndexViewHolder. Group 1 asks for the wallpaper, group 3
	 * shares the photo, group 2 is accepted without any action, and other groups go to the base
	 * class. Groups 1 to 3 return true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item ids carry the adapter position from onCreateContextMenu. NO_POSITION is passed to
		// super.
		final int position = item.getItemId();
		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1: { // Wallpaper feature
				if (wallpaperEnabled) {
                        // The position is saved first because the permission request and the
                        // rationale dialog finish later, in onRequestPermissionsResult.
                        permissionRequestCode = 2;
						pendingPosition = position;
                        // Permissions check
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel dismisses without requesting, so the wallpaper is
                                        // not set and pendingPosition stays until the next choice
                                        // overwrites it.
                                        if(which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery206448.this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();

                            } else {
                                // Uses the same code 2 as the rationale path, so both requests
                                // reach case 2 of onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                break;
                            }
                        }
                        else {
                            // The permission is already held, so the wallpaper is set at once.
                            setWallpaper(pendingPosition);
                            break;
                        }

					} 
				}
				break;
			case 2: {
				break;
			}
			case 3: { // Share photo feature
				if (shareEnabled) {
					Intent sharePhotoIntent = null;

					if (shareEnabled) {
						String imageUri = null;
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
						
						String imagePath = getAssetPath(position);
						if (imagePath != "") {
                            // The content Uri joins the app's provider authority with the asset
                            // path, so the photo is shared straight from the assets without being
                            // copied to storage.
                            imageUri = "content://com.mivorio.dev337735.app645643.provider.FileAssetProvider/" + imagePath;
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
							// The chooser is built only when the entry has an asset, so an empty
							// entry shares nothing.
							sharePhotoIntent = Intent.createChooser(intent, getString(R.string.share_using));
						}
					}

					if (sharePhotoIntent != null) {
						startActivity(sharePhotoIntent);
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}
	
	/**
	 * Registers the wallpaper receiver, resolves the ad placement once, then builds the thumbnail
	 * grid and attaches the banner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final IntentFilter intentFilter = 
			new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);
		
		if (adPlacement == -1) {
			adPlacement = AdPlacement.resolve(this);
		}
		
		setupViews();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// Determine how many columns to show in the index
			thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			// thumbnailSize starts as a third of the shorter side. Counting how many fit across,
			// rounding up and then dividing the width by that count makes the columns fill the
			// width exactly. For 1080x1920 this gives 360 and 3 columns of 360; for 1920x1080 it
			// gives 360, then 5.33, so 6 columns of 320.
			columnCount = display.getWidth()/thumbnailSize;
            // Rounds up when the width is not an exact multiple: 1000 wide with 333 gives 3.003,
            // so 4 columns and then 250-pixel cells.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount++;
			}

            // Adjust the thumbnail size (larger thumbnails if needed image won't show full)
			thumbnailSize = display.getWidth()/columnCount;

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // choose the layout manager for the index style
            switch(layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    // The grid uses the column count computed above, and the thumbnails were sized
                    // to match it.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new ThumbnailAdapter(this, thumbnailSize, this);
            // Add the Space Decoration so the grid has pretty spacing
            if (layoutType == 1) {
                // The spacing decoration is added only for the grid layout.
                recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

		AdBanner.attach(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver in onCreate so the receiver does not outlive the
		// activity.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // Case 2 answers the storage request from onContextItemSelected. Only a first result of
        // PERMISSION_GRANTED sets the wallpaper for pendingPosition; a denial does nothing. Other
        // codes go to the base class.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, set the pending wallpaper.
                    setWallpaper(pendingPosition);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

	/**
	 * This and the remaining lifecycle overrides only delegate to the base class.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
