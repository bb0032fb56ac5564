/*
 * Shows a grid of photo thumbnails from bundled assets, opens a detail screen when one is tapped,
 * and offers a long-press menu to set the photo as wallpaper or share it. onCreate sizes the
 * thumbnails from the display, builds the grid and a PhotoIndexAdapter, and each PhotoViewHolder
 * sends taps to onItemClick and builds a context menu whose item id is the adapter position.
 * onContextItemSelected sends the wallpaper choice through a storage permission check and keeps
 * the position in selectedPosition, so onRequestPermissionsResult can resume with setAsWallpaper
 * once permission is granted. setAsWallpaper either streams the asset straight to WallpaperManager
 * or copies it to public Pictures storage, registers it with MediaStore and offers an attach-data
 * chooser. The wallpaperSetInProgress flag is shared with the receiver registered in onCreate and
 * unregistered in onDestroy, and it decides whether a success toast follows a wallpaper change.
 */
package melnobex.lake.wallpapers;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery70994 extends AndromoActivity
        implements ItemClickListener {

    /**
     * Computed once when the class loads and shared by every instance; the static nested
     * PhotoViewHolder reads it to decide which context menu entries to add.
     */
    private static boolean wallpaperEnabled = ! WallpaperSupport.isUnavailable();
    /**
     * Together with wallpaperEnabled, this decides whether a long press shows a context menu at
     * all and which entries it has.
     */
    private static boolean shareEnabled = true;

    PhotoIndexAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means the mode has not been read yet; onCreate asks DisplaySettings only while the value
     * is still -1.
     */
    int displayMode = -1;
    protected RecyclerView recyclerView;
    /**
     * Static, so one helper serves all instances; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentNavigationHelper helper = new AndromoActivity.ParentNavigationHelper();
    /**
     * Request code that the rationale dialog's OK button passes to requestPermissions; it is set
     * to 2 so the result lands in case 2 of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Keeps the long-pressed position while the asynchronous permission request is pending, so
     * onRequestPermissionsResult can call setAsWallpaper with the same photo.
     */
    private int selectedPosition;
    private int previousPosition = -1;
    /**
     * One receiver instance per activity, so the object unregistered in onDestroy is the same one
     * registered in onCreate.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();

    /**
     * Only the direct WallpaperManager.setStream paths set this to true. It goes back to false on
     * an IOException or after the receiver shows its toast, so a change made through the chooser
     * path shows no toast.
     */
    private boolean wallpaperSetInProgress = false;   // set this "global" flag for use in onReceive

    private int thumbnailSize = 0;   // size in pixels
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a single-column
     * linear list.
     */
    private int layoutType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and paired with the unregister call in onDestroy, so the receiver lives
        // exactly as long as the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        if (displayMode == -1) {
            displayMode = DisplaySettings.getDisplayMode(this);
        }

        setToolbarTitle(R.string.Gallery70994_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if(recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Start with a third of the shorter screen side. On a 1000x1600 display that is
            // min(333, 533) = 333.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division truncates: 1000 / 333 = 3, but 3 is less than 3.003, so the count
            // rises to 4. On 1080x1920 the division is exact (3), so no extra column is added.
            if(columnCount < ((double) display.getWidth() / (double) thumbnailSize))  {
                columnCount++;
            }
            // Recomputed from the final column count so the columns fill the width: 1000 / 4 = 250
            // pixels each, and for 1080 wide, 1080 / 3 = 360.
            thumbnailSize = display.getWidth() / columnCount;

            // The item count comes from a fixed resource array, so adapter changes never resize
            // the RecyclerView itself.
            recyclerView.setHasFixedSize(true);
            switch(layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final square thumbnail size, and this activity as the listener
            // that receives taps.
            adapter = new PhotoIndexAdapter(this, thumbnailSize, this);

            if(layoutType == 1) {
                // Spacing only matters between grid cells, so the decoration is added only for the
                // grid layout.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Content ads are loaded here and loaded again into the same layout when onDelayedAdLoad
        // fires.
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        ContentAds.load(this, layout);
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        // Names of the activities that may act as this screen's parent, read from a string array
        // resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery70994_activity_title);
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        ContentAds.load(this, layout);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay paired with registerReceiver in onCreate; an unpaired unregister call throws
        // IllegalArgumentException.
        unregisterReceiver(wallpaperChangedReceiver);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int index){
        try {
            // The target activity is looked up by name at run time; if the class cannot be loaded,
            // the catch below leaves the tap without effect.
            final Class<?> activity = Class.forName("melnobex.lake.wallpapers.Gallery70994_Content");
            Intent intent = new Intent(this, activity);
            // If the content activity is already in the task, the activities above it are closed
            // and that instance gets the new intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position is passed under the key index_position.
            intent.putExtra("index_position", index);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
            // content activity not available, nothing to open
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the adapter position of the photo that was long-pressed, as set
        // in onCreateContextMenu. A position of RecyclerView.NO_POSITION (holder no longer bound)
        // is passed on to the superclass.
        final int index = item.getItemId();
        if (index == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

        // Group ids match the menu.add calls in onCreateContextMenu: 1 is wallpaper and 3 is
        // share. Group 2 is not added there, and it is consumed without action.
        switch(item.getGroupId()) {
            case 1:   // wallpaper
                if (wallpaperEnabled) {
                    // Both values are stored before any permission check, because the grant result
                    // comes back later in onRequestPermissionsResult, which reads
                    // selectedPosition.
                    permissionRequestCode = 2;
                    selectedPosition = index;
                    // If permission is already granted, both branches below are skipped and
                    // setAsWallpaper runs at once; otherwise a request is made and this method
                    // returns without setting anything.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission to access external storage
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // App has been denied access before, need to show a rationale and give the user an opportunity to grant it.
                            final String buttonText = getString(R.string.file_save_permission_request);
                            // One handler serves both dialog buttons; only the positive button
                            // requests permission, and cancel leaves the wallpaper unset.
                            final DialogInterface.OnClickListener permissionClickHandler = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Positive button - request permission
                                            ActivityCompat.requestPermissions(Gallery70994.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                        default:
                                            // Any other button - do nothing
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(buttonText)
                                    .setPositiveButton(android.R.string.ok, permissionClickHandler)
                                    .setNegativeButton(android.R.string.cancel, permissionClickHandler)
                                    .create()
                                    .show();
                            // Consumes the menu event while the dialog is open; the wallpaper is
                            // set later only if the user grants permission.
                            return true;
                        } else {
                            // App has not been denied access anytime, or user selected "don't ask again" after denied
                            // do actual request
                            ActivityCompat.requestPermissions(this,
                                    new String [] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            return true;
                        }
                    }
                    setAsWallpaper(selectedPosition);
                }
                return true;
            case 2:
                return true;
            case 3:   // share
                if (shareEnabled) {
                    Intent intent = null;
                    if (shareEnabled) {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // getPhotoPath returns an empty string for a blank array entry; then
                        // intent becomes null, nothing is started, and control reaches the break
                        // and returns true.
                        final String assetPath = getPhotoPath(index);
                        if (assetPath != "") {
                            // The image is shared as a content URI made of a provider authority
                            // followed by the asset-relative path, for example ending in
                            // Gallery70994/gallery_518793_182190_70994/ plus the file name.
                            String uriString = "content://melnobex.lake.wallpapers.provider.FileAssetProvider/" + assetPath;
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uriString));
                            // Wrapping the intent in a chooser lets the user pick the receiving
                            // app every time, with share_using as the title.
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Reads the photo_files array on every call, and index must be within its bounds. The adapter
     * draws thumbnails from the photo_index_files array, so a position picks the same photo only
     * if both arrays list photos in the same order.
     */
    private String getPhotoPath(final int index) {

        final String[] photoFiles = getResources().getStringArray(R.array.Gallery70994_photo_files);
        if (!"".equals(photoFiles[index])) {
            return "Gallery70994/gallery_518793_182190_70994/" + photoFiles[index];
        }
        return "";
    }

    private Uri copyWallpaperToStorage(int index, boolean replaceFlag) {
        Uri wallpaperUri = null;
        // get Uri to resource and filename from "index"
        String assetPath = getPhotoPath(index);
        if (assetPath != "") {
            // The asset path is parsed only to take its last path segment; a path ending in
            // lake.jpg yields lake.jpg.
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String assetFileName = assetUri.getLastPathSegment();
                // lastIndexOf keeps the dot, so lake.jpg gives .jpg.
                String extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                // create target directory and filename
                String baseName = assetFileName;
                String targetFilePath;
                String targetDirectoryPath;
                File targetDir = null;
                File targetFile = null;
                if (replaceFlag) {
                    baseName = "wallpaper";
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                } else if (assetFileName == null || "".equals(assetFileName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                // From API 8 the platform exposes the public Pictures directory; older releases
                // build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Lake Wallpapers");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Lake Wallpapers");
                }
                // The mkdirs result is not checked. If it fails, the copy below throws an
                // IOException, which is caught and logged, and null is returned.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                targetDirectoryPath = targetDir.getAbsolutePath();
                if (targetDirectoryPath != null) {
                    // uniqueFilePath adds a counter instead of overwriting an existing file with
                    // the same name.
                    targetFilePath = uniqueFilePath(targetDirectoryPath, baseName, extension);
                } else {
                    targetFilePath = null;
                }

                if (targetFilePath != null) {
                    wallpaperUri = Uri.parse(targetFilePath);
                    if (wallpaperUri != null) {
                        targetFile = new File(wallpaperUri.getPath());
                    }
                }

                if (targetFile != null) {
                    AssetFileDescriptor afd;
                    try {
                        // openFd works only for assets stored uncompressed in the package; a
                        // compressed asset makes it throw an IOException, which the catch below
                        // turns into a null result.
                        afd = this.getResources().getAssets().openFd(assetPath);
                        copyStream(afd, targetFile);
                        // make the wallpaper file visible in android gallery
                        Intent mediaScanningIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri);
                        this.sendBroadcast(mediaScanningIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Null tells setAsWallpaper that no copy exists, and it then shows the
                        // failure toast.
                        wallpaperUri = null;
                    }
                }
            }
        }
        return wallpaperUri;
    }

    /**
     * Copies in 8 KiB chunks until read returns -1 at end of stream, then closes both streams in
     * the finally block. IOExceptions are printed and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8 * 1024]; // 8Kbytes
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            int count;
            while((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFilePath(String directoryPath, String baseName, String extension) {
        String fileName = baseName + extension;
        File targetFile = new File(directoryPath, fileName);
        int i = 0;
        while (targetFile.exists()) {
            fileName = baseName + ++i + extension;
            targetFile = new File(directoryPath, fileName);
        }
        return "file://" + directoryPath + File.separator + fileName;
    }

    /**
     * Uses one of two routes. Below API 9, unless DeviceCompat asks for the attach-data intent,
     * the asset is streamed straight to WallpaperManager. Otherwise the asset is copied to
     * storage, registered in MediaStore, and handed to a chooser.
     */
    private void setAsWallpaper(final int index) {
        if (! wallpaperEnabled) return;

        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !DeviceCompat.useAttachDataIntent()) {
            // default operation for Android 2.x
            final String assetPath = getPhotoPath(index);
            if (assetPath != "") {
                try {
                    // Set before setStream so that the wallpaper-changed broadcast caused by this
                    // call finds the flag set and shows the success toast.
                    wallpaperSetInProgress = true;
                    InputStream inputStream = this.getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        // The finally block closes the asset stream whether setStream succeeds or
                        // throws.
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetInProgress = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (! wallpaperEnabled) return;

        final String assetPath = getPhotoPath(index);
        if (assetPath != "") {
            // wallpaperEnabled is always true at this point because of the earlier returns, so the
            // copy is always named with the wallpaper base name.
            Uri wallpaperUri = copyWallpaperToStorage(index, wallpaperEnabled);
            // wallpaperUri is null when the copy failed
            if (wallpaperUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            File targetFile = new File(wallpaperUri.getPath());
            String imageFilePath = targetFile.getAbsolutePath();
            Uri imageUri = null;

            // find existing image entry
            Cursor c = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[] { imageFilePath }, null);
            if (c != null && c.moveToFirst()) {
                // The content URI is EXTERNAL_CONTENT_URI with the row id appended, for example id
                // 42 gives a URI ending in /42.
                int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                imageUri = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
            } else if (targetFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imageFilePath);
                imageUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            }
            // The cursor is closed after both branches have used or skipped it; the query may
            // return null, hence the check.
            if (c != null) {
                c.close();
            }
            // if the image entry is found (or added) set the wallpaper
            if (imageUri != null) {
                // ATTACH_DATA with an image type lets the user choose an app to use the image,
                // such as a wallpaper setter. The grant flags let that app open the content URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK is added to the chooser intent itself, after wrapping, so the flag
                // applies to the activity actually launched.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Fallback order when no activity can handle the intent: first a
                    // device-specific wallpaper picker, then a direct setStream of the original
                    // asset.
                    if (DeviceCompat.hasCustomWallpaperPicker()) {
                        DeviceCompat.openCustomWallpaperPicker(this);
                        return;
                    }
                    // no activity handles the image, set the wallpaper directly
                    try {
                        if (assetPath != "") {
                            try {
                                wallpaperSetInProgress = true;
                                InputStream inputStream = this.getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e1) {
                                wallpaperSetInProgress = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (NullPointerException e1) {
                        // ignored
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both permission request paths use code 2. An empty grantResults array means the
            // request was interrupted, and then nothing happens.
            case 2: // permission to write to external storage
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsWallpaper(selectedPosition);
                }
                break;

            default:
                // This requestCode is for something else
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Supplies one item per entry of the photo_index_files array, read once in the constructor.
     * Each bind loads a thumbnail by asset path through the shared ThumbnailCache.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ThumbnailCache imageLoader = null;
        Resources resources;
        int photoIndexFilesResId = R.array.Gallery70994_photo_index_files;
        String[] photoFiles;
        private int thumbnailSize;
        private ItemClickListener clickListener;


        public PhotoIndexAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ThumbnailCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexFilesResId);
            // The thumbnail size in pixels becomes the square size of each thumbnail view.
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            if(viewHolder != null) {
                if(null != viewHolder.thumbnail) {
                    // Uses the same asset folder prefix as getPhotoPath, with file names from the
                    // index array.
                    String assetPath = "Gallery70994/gallery_518793_182190_70994/" + photoFiles[position];
                    ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(viewHolder.thumbnail, assetPath);
                    // The tag records which asset the view was asked to show. When the cache
                    // already holds the drawable, it is set at once and the tag is cleared; a null
                    // return leaves the image unchanged here.
                    viewHolder.thumbnail.setTag(assetPath);
                    BitmapDrawable drawable = imageLoader.getThumbnail(assetPath, thumbnailLoadTask);
                    if (drawable != null) {
                        viewHolder.thumbnail.setImageDrawable(drawable);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }
        
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);

                this.listener = listener;
                itemView.setOnClickListener(this);
                // With both actions disabled, no context menu listener is attached, and a long
                // press opens no menu.
                if (wallpaperEnabled | shareEnabled)
                    itemView.setOnCreateContextMenuListener(this);

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {
                    // Each thumbnail is a square, thumbnailSize pixels wide and high, as computed
                    // in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while the layout is
                    // changing, and this value is passed on unchanged.
                    int index  = getAdapterPosition();
                    // getAdapterPosition can be RecyclerView.NO_POSITION during layout changes;
                    // the value is passed to the listener unchanged.
                    listener.onItemClick(index);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the item id of each menu entry, and
                // onContextItemSelected reads it back with getItemId. Group ids 1 and 3 select the
                // action there.
                final int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled)
                    menu.add( 3, index, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Inner class, so it reads and clears the activity's flag. Every wallpaper change broadcast
     * reaches it while registered, but it shows a toast only after a direct set. It clears the
     * flag after the toast, so each direct set gives at most one toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetInProgress) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetInProgress = false;
            }
        }
    };
}
