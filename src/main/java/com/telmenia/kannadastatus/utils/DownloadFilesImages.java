/*
 * Downloads an image from a URL into a fixed folder on external storage, shows percent progress in
 * the given views, then hands the file to one share or save action picked by an app id string.
 * executeDownloadTask starts the inner AsyncTask. Its onPreExecute shows the progress frame,
 * doInBackground reuses an existing file or streams the download and requests a media scan, and
 * onPostExecute maps the id to an action method. Several targets get the file unchanged in a
 * package-bound send intent. The general share, the install-checked share and the save action
 * instead decode the file, draw an icon, a text label and a badge along its lower edge, and
 * overwrite local with that JPEG. The fields set at construction are read by every step, and the
 * downloading flag keeps a second task from starting while one is shown as running.
 */
package com.telmenia.kannadastatus.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telmenia.kannadastatus.MyApplication;
import com.telmenia.kannadastatus.R;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * Holds one download's settings and its progress views. The inner task reads and writes its fields
 * directly, so one instance serves one download and share at a time.
 */
public class DownloadFilesImages {

    /**
     * Used for resources, toasts, broadcasts, the content resolver and starting share activities.
     * It must be able to start activities, since startActivity is called on it directly.
     */
    Context context;
    /**
     * Absolute path of the file to share. doInBackground sets it once the file is on disk, and
     * onPostExecute uses local only while it is still null.
     */
    String path;
    int id;
    /**
     * Absolute path that stamped images are written over, and the fallback source file when path
     * is null.
     */
    String local;
    /**
     * Set true in onPreExecute and false in onPostExecute. executeDownloadTask starts nothing
     * while it is true.
     */
    private Boolean downloading = false;
    private ProgressBar progress_bar_fragement_video;
    /**
     * MIME type given to the intents that send the file unchanged.
     */
    private String type;
    /**
     * Text appended after the configured share string in every share intent.
     */
    String catshare  = "";
    private TextView text_view_progress_fragement_video;
    FrameLayout relative_layout_progress_fragement_video;


    /**
     * This id and DOWNLOAD_ID are matched only as keys in onPostExecute. They are never passed to
     * setPackage.
     */
    private static final String SHARE_ID = "com.android.all";
    /**
     * Package ids compared against the share_app argument. Several are also used with setPackage
     * or the install check.
     */
    private static final String WHATSAPP_ID = "com.whatsapp";
    private static final String DOWNLOAD_ID = "com.android.download";
    private static final String INSTAGRAM_ID = "com.instagram.android";
    private static final String FACEBOOK_ID = "com.facebook.katana";
    private static final String MESSENGER_ID = "com.facebook.orca";
    private static final String SHARECHAT_ID = "in.mohalla.sharechat";
    private static final String HIKE_ID = "com.bsb.hike";
    private static final String TWITTER_ID = "com.twitter.android";

    /**
     * Stores the target paths, MIME type, progress views and share text. No work starts until
     * executeDownloadTask is called.
     */
    public DownloadFilesImages(Context context, int id, String path, String local, String type,  FrameLayout relative_layout_progress_fragement_video, TextView text_view_progress_fragement_video,
                               ProgressBar progress_bar_fragement_video, String catshare) {
        this.context = context;
        this.id = id;
        this.path = path;
        this.local = local;
        this.type = type;

        this.relative_layout_progress_fragement_video = relative_layout_progress_fragement_video;
        this.text_view_progress_fragement_video = text_view_progress_fragement_video;


        this.progress_bar_fragement_video = progress_bar_fragement_video;
        this.catshare = catshare;

    }

    /**
     * Sets the same fields as the other constructor. The dialog and layout arguments are not kept
     * in any field.
     */
    public DownloadFilesImages(Context context, int id, String path, String local, String type,  FrameLayout relative_layout_progress_fragement_video, TextView text_view_progress_fragement_video,
                               ProgressBar progress_bar_fragement_video, String catshare,Dialog dialog,LinearLayout dialog_layout) {
        this.context = context;
        this.id = id;
        this.path = path;
        this.local = local;
        this.type = type;
        this.relative_layout_progress_fragement_video = relative_layout_progress_fragement_video;

        this.text_view_progress_fragement_video = text_view_progress_fragement_video;
        this.progress_bar_fragement_video = progress_bar_fragement_video;
        this.catshare = catshare;

    }



    /**
     * Starts one background download of link, saved under nomefile, then dispatches to the action
     * for share_app. The fourth task argument is always 0 and ends up in the task's position
     * field.
     */
    public void executeDownloadTask(String link, String nomefile, String catego, String share_app){
        // Calls made while a task is marked as running are ignored. The flag is set in
        // onPreExecute, so it is already true by the time a second call can arrive on the UI
        // thread.
        if(!downloading){
            // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
            // rather than queuing behind them on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new DownloadFileFromURL().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link,nomefile,catego,0,share_app);
            else
                new DownloadFileFromURL().execute(AsyncTask.THREAD_POOL_EXECUTOR,link,nomefile,catego,0,share_app);
        }
    }

    /**
     * Shows or hides the progress frame and records the running state. It must be called on the UI
     * thread, because it changes view visibility.
     */
    public void setDownloading(Boolean downloading) {
        if (downloading) {
            relative_layout_progress_fragement_video.setVisibility(View.VISIBLE);

        } else {
            relative_layout_progress_fragement_video.setVisibility(View.GONE);

        }
        this.downloading = downloading;
    }


    /**
     * percent runs from 0 to 100, the value onProgressUpdate parses.
     */
    public void setProgressValue(int percent) {

        progress_bar_fragement_video.setProgress(percent);
        text_view_progress_fragement_video.setText(context.getResources().getString(R.string.downloading) + " " + percent + " %");

    }

    /**
     * Scales a font size so text spans desiredWidth. The text is measured at 48 px and the size is
     * scaled linearly. Example: text 200 px wide at 48 px with desiredWidth 80 gives 80 * 48 / 200
     * = 19.2.
     */
    public float setTextSizeForWidth(float desiredWidth, String text) {
        // Reference size used to measure the text
        float maxTextSize = 48;
        Paint paint = new Paint();
        paint.setTextSize(maxTextSize);
        // Bounds will store the rectangle that encloses the text
        Rect bounds = new Rect();
        // getTextBounds gives the tight box around the drawn glyphs, so the result fits the
        // visible ink rather than the advance width.
        paint.getTextBounds(text, 0, text.length(), bounds);

        return desiredWidth * maxTextSize / bounds.width();

    }


    /**
     * Stamps the bitmap, writes it as a JPEG over local, and opens a chooser to send it with the
     * share text. Returns the absolute path of local whether or not the write succeeded.
     */
    public String shareImage(Bitmap bitmap, Context context, String catshare) {
        Uri bmpUri = null;
        File file = new File(local);
        String filePath = file.getAbsolutePath();
        // The stamp is drawn onto a new bitmap, so the caller's bitmap is left as it was.
        Bitmap mFinal = overlayCustom(bitmap, context, 0, 0);
        try {
            OutputStream os = new FileOutputStream(file);
            mFinal.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
            // The authority string must match a FileProvider declared for this package, and local
            // must sit under one of its configured paths, or getUriForFile throws. The catch then
            // leaves bmpUri null.
            bmpUri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", file);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The chooser is started even if writing or the uri lookup failed. In that case the stream
        // extra is null.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        UserStatus config = UserStatus.getConfig(context);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + config.getSharestring() + " :- " + catshare);
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("image/*");
        // Read permission on the content uri lets the receiving app open the file without any
        // storage permission of its own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "Kanmani :"));
        return filePath;
    }

    /**
     * Like shareImage, but restricted to the WHATSAPP_ID package after an install check. Returns
     * local's path, null if the folder could not be made, or the toast's message text when the
     * package is missing.
     */
    public String shareImageWhatsapp(Bitmap bitmap, Context context, String catshare) {
        Uri bmpUri = null;
        // The install check runs before any drawing, so nothing is written when the package is
        // absent.
        if (isWhatsappInstalled(WHATSAPP_ID,context)) {
            Bitmap mFinal = overlayCustom(bitmap, context, 0, 0);
            String fileName = "KS_" + new Date().getTime() + ".jpg";
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KannadaDPStatus");
            // mkdirs returns false when it cannot create the folder. In that case no file is
            // written, no intent is sent and null is returned.
            boolean dirReady = !dir.exists() ? dir.mkdirs() : true;
            String filePath = null;
            if (dirReady) {
                // The stamped image goes to local, not into the folder checked just above.
                File file = new File(local);
                filePath = file.getAbsolutePath();
                try {
                    OutputStream os = new FileOutputStream(file);
                    mFinal.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.close();
                    bmpUri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", file);
                    Log.e("URI",bmpUri.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                UserStatus config = UserStatus.getConfig(context);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + config.getSharestring() + " :- " + catshare);
                // setPackage limits the send to one app. The chooser around it then lists only
                // that app's matching activities.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, "Kanmani :"));
            }
            return filePath;
        } else {
            // The toast and the returned string carry the same text, so callers can tell this case
            // apart from a path.
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            return "WhatsApp not Installed";
        }
    }
    /**
     * Returns true when the package manager knows packageName and false when it reports
     * NameNotFoundException. It works for any package id, not only the one in its name.
     */
    public boolean isWhatsappInstalled(String packageName,Context context) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Overwrites local with the stamped image and asks for a media scan. If writing fails, the
     * download_failed message is shown instead.
     */
    public String saveImage(Bitmap finalBitmap, Context context) {
        File file = new File(local);
        String filePath = file.getAbsolutePath();

        // The bitmap passed in is not modified. The stamped copy is the one compressed at JPEG
        // quality 100.
        Bitmap mFinal = overlayCustom(finalBitmap, context, 0, 0);
        try {
            OutputStream os = new FileOutputStream(file);
            mFinal.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            // These toasts use the field context, while overlayCustom and galleryAddPic use the
            // parameter.
            Toasty.error(this.context.getApplicationContext(), this.context.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT, true).show();
            return filePath;
        }

        // The scan runs only after the stream is closed, so the media store sees the finished
        // file.
        galleryAddPic(filePath, context);
        Toasty.success(this.context.getApplicationContext(), this.context.getResources().getString(R.string.images_downloaded), Toast.LENGTH_SHORT, true).show();
        return filePath;
    }




    /**
     * Draws bitmap1 full size, then bitmap2 as a square icon at the lower left with text under it,
     * then the play_get drawable in the lower right. The result has bitmap1's size and the given
     * config.
     */
    public Bitmap overlayBitmapToBottom(Bitmap bitmap1, Bitmap bitmap2, Context context, Bitmap.Config config,String text) {
        Paint backgroundpaint;
        Paint textPaint;

        Bitmap playstore = BitmapFactory.decodeResource(context.getResources(), R.drawable.play_get);
        int bitmap1Width = bitmap1.getWidth();
        int bitmap1Height = bitmap1.getHeight();

        // The icon's side is 8 percent of the base width, truncated. Example: a 1000 px wide image
        // gives an 80 x 80 icon.
        int size = (int) (bitmap1Width * 0.08);
        Bitmap bitmap2Resized = Bitmap.createScaledBitmap(bitmap2, size, size, false);


        int newWidth = bitmap2Resized.getWidth();
        // The badge is as wide as the icon and 35 percent as tall. Example: icon 80 gives a badge
        // of 80 x 28.
        int newHeight = (int) (bitmap2Resized.getHeight() * 0.35);
        Bitmap playstoreResized = Bitmap.createScaledBitmap(playstore, newWidth, newHeight, false);


        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        // The label is sized to span the icon's width, so its size grows with the image width.
        float textSize = setTextSizeForWidth(bitmap2Resized.getWidth(),text);
        textPaint.setTextSize(textSize);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        backgroundpaint = new Paint();
        // Alpha 150 of 255 draws the icon and the badge partly see-through over the photo. The
        // text uses its own opaque white paint.
        backgroundpaint.setAlpha(150);
        // Band height is the icon height plus a 26 px strip for the text baseline.
        float bottomImageRectHeight = 26 + bitmap2Resized.getHeight();
        float paddingright = (float) (bitmap1Width * 0.03);
        // For a 1000x1500 image with textSize = 16, the icon top is 1500 - 106 - 16 = 1378. The
        // text baseline, destY, is 1378 + 80 + 16 = 1474, which is always 26 px above the bottom
        // edge.
        float paddingBottom = bitmap1Height - bottomImageRectHeight - textSize;
        float destX = paddingright;
        float destY = paddingBottom + bitmap2Resized.getHeight() + textSize;
        // The badge mirrors the left margin. For width 1000, margin 30 and badge width 80, its
        // left edge is 1000 - 80 - 30 = 890.
        float paddingGoogle = bitmap1Width - playstoreResized.getWidth() - destX;
        // The badge bottom sits 18 px above the image edge. For height 1500 and badge height 28,
        // its top is 1500 - 28 - 18 = 1454.
        float googleHeight = bitmap1Height - playstoreResized.getHeight() - 18;


        // A fresh bitmap is needed because bitmap1 may be immutable and cannot back a Canvas
        // directly.
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap1Width, bitmap1Height, config);

        Canvas comboCanvas = new Canvas(canvasBitmap);
        // The base is drawn first, so the icon, text and badge painted after it land on top.
        comboCanvas.drawBitmap(bitmap1, new Matrix(), null);
        comboCanvas.drawBitmap(bitmap2Resized, destX , paddingBottom, backgroundpaint);
        comboCanvas.drawText(text, destX, destY, textPaint);

        comboCanvas.drawBitmap(playstoreResized, paddingGoogle, googleHeight, backgroundpaint);


        return canvasBitmap;
    }

    /**
     * Builds the stamped image. The label resource is the same in both branches of the position
     * test. The white launcher icon is decoded from resources on every call.
     */
    public Bitmap overlayCustom(Bitmap bitmap1, Context context, int pos, int position) {
        String text;
        if (position == 0)
        {
            text = context.getResources().getString(R.string.kanmani);
        }
        else {
            text = context.getResources().getString(R.string.kanmani);
        }
        Bitmap filterBitmap = overlayBitmapToBottom(bitmap1,BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_white), context, bitmap1.getConfig(),text);
        // Copies the composed bitmap into one more bitmap of the same size and config, and returns
        // that copy.
        Bitmap mFinal = Bitmap.createBitmap(filterBitmap.getWidth(), filterBitmap.getHeight(), filterBitmap.getConfig());
        Canvas canvas = new Canvas(mFinal);
        canvas.drawBitmap(filterBitmap, new Matrix(), null);
        return mFinal;

    }

    /**
     * Requests a media scan of filePath through its file uri.
     */
    public void galleryAddPic(String filePath, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(filePath);
        // Uri.fromFile gives a file-scheme uri, which is what this scan broadcast carries, unlike
        // the content uris used for sharing.
        Uri fileUri = Uri.fromFile(f);
        mediaScanIntent.setData(fileUri);
        context.sendBroadcast(mediaScanIntent);
    }


    /**
     * Runs the download off the UI thread. Parameters are Objects: url string, file name,
     * category, an int position and the share id. Progress values are percent strings, and the
     * String result is always null.
     */
    class DownloadFileFromURL extends AsyncTask<Object, String, String> {

        /**
         * Last percent shown. It starts at a value no real percent equals, so the first update
         * always reaches the views.
         */
        private String old = "-100";
        /**
         * Cleared by onCancelled and read inside the copy loop, where it only produces a log line.
         */
        private boolean runing = true;
        private int position;
        private String share_app;

        /**
         * True only when dir_path exists and is a directory. A regular file at that path gives
         * false.
         */
        public boolean dir_exists(String dir_path)
        {
            boolean ret = false;
            File dir = new File(dir_path);
            if(dir.exists() && dir.isDirectory())
                ret = true;
            return ret;
        }

        /**
         * Runs on the UI thread after cancel, in place of onPostExecute, so the progress frame is
         * not hidden by this path.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.runing=false;
        }

        /**
         * Shows the progress frame and sets the running flag on the UI thread before the
         * background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setDownloading(true);

        }

        /**
         * Returns null in every case. The outcome is shared through the outer path field, which is
         * set only when the file ends up on disk. Any exception is logged and leaves path
         * unchanged.
         */
        @Override
        protected String doInBackground(Object... params) {
            try {
                URL url = new URL((String) params[0]);
                String fileName = (String) params[1];
                String category = (String) params[2];
                // The int cast on an Object unboxes an Integer. Any other argument type would
                // throw here and be caught below.
                position = (int) params[3];
                share_app = (String) params[4];
                Log.e("v", (String) params[0]);

                // Every download goes into one folder at the root of external storage, so equal
                // file names from different links map to the same file.
                String pathMain = Environment.getExternalStorageDirectory().toString()+"/KannadaDPStatus/";

                // An existing file counts as already downloaded. No network request is made; the
                // file is only rescanned and reused.
                if (new File(pathMain+fileName).exists()) {
                    MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{pathMain + fileName},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                    // From KitKat on, a single-file scan broadcast is sent. Older releases get a
                    // media-mounted broadcast for the whole storage root instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri fileUri = Uri.fromFile(new File(pathMain + fileName));
                        scanIntent.setData(fileUri);
                        context.sendBroadcast(scanIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                        context.sendBroadcast(intent);
                    }
                    // Setting path is what sends onPostExecute down the branch that uses the
                    // downloaded file.
                    path = pathMain + fileName;
                    Log.e("path",path);
                }
                else {
                    // This connection is opened only to read the content length.
                    URLConnection conection = url.openConnection();
                    // Asking for identity encoding keeps the server from compressing the body, so
                    // the announced length matches the bytes read below.
                    conection.setRequestProperty("Accept-Encoding", "identity");
                    conection.connect();
                    // getContentLength returns -1 when the length is unknown. The progress guard
                    // below then publishes nothing.
                    int lenghtOfFile = conection.getContentLength();

                    Log.e("lenghtOfFile", "" + lenghtOfFile);
                    // The bytes are read through a second connection opened by openStream,
                    // buffered in 8 KB.
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);

                    // Makes the download folder when absent. Both results are only logged, so a
                    // failure shows up later when the output stream cannot be opened.
                    if (!this.dir_exists(pathMain)) {
                        File new_dir = new File(pathMain);
                        boolean success = new_dir.mkdirs();
                        if (success) {
                            Log.e("dir", "is created 1");

                        } else {
                            Log.e("dir", "not created 1");
                        }
                        boolean success2 = new_dir.mkdir();
                        if (success2) {
                            Log.e("dir", "is created 2");

                        } else {
                            Log.e("dir", "not created 2");
                        }
                    } else {
                        Log.e("dir", "is exist");
                    }

                    // Checked again right before writing, so an existing file is never overwritten
                    // here.
                    File file = new File(pathMain + fileName);
                    if (!file.exists()) {
                        Log.e("dir", "file is exist");

                        // Opening the stream creates the file. A missing folder or no write access
                        // throws here, is caught by the outer handler and leaves path null.
                        OutputStream output = new FileOutputStream(pathMain + fileName);
                        try {
                            byte[] data = new byte[1024];


                            long total = 0;
                            int count;

                            // Copies 1 KB at a time until read returns -1 at end of stream.
                            while ((count = input.read(data)) != -1) {
                                total += count;
                                // Percent of the announced length. For example, 512000 of 2048000
                                // bytes gives 25. total is a long because total * 100 would overflow
                                // an int once more than about 21.4 MB had been read. Without an
                                // announced length no percent is published.
                                if (lenghtOfFile > 0) {
                                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                }

                                // Each chunk is written after its progress is published, so the
                                // percent can run one chunk ahead of the bytes on disk.
                                output.write(data, 0, count);
                                if (!runing) {
                                    Log.e("v", "not rurning");

                                }
                            }

                            // Reached only after the whole body was copied. The finally block then
                            // closes both streams on success and on failure alike.
                            output.flush();
                        } catch (Exception e) {
                            // A partial file would pass for a complete download on the next try.
                            file.delete();
                            throw e;
                        } finally {
                            output.close();
                            input.close();
                        }
                    }


                    // The scan is requested both through the scanner connection and by broadcast,
                    // the same way as the reuse branch above.
                    MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{pathMain + fileName},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri fileUri = Uri.fromFile(new File(pathMain + fileName));
                        scanIntent.setData(fileUri);
                        context.sendBroadcast(scanIntent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                        context.sendBroadcast(intent);
                    }
                    // Set only after the copy, so a failed download leaves path as it was before
                    // this task.
                    path = pathMain + fileName;
                    Log.e("path",path);
                }
            } catch (Exception e) {
                // Failures end here with a log line only. The user sees a result only through
                // onPostExecute's check of path.
                Log.e("ex", "" + e.getMessage());
            }

            return null;
        }


        /**
         * Runs on the UI thread. It hides the progress frame, then chooses the file: path if the
         * download set it, otherwise local, otherwise an error toast. The returned uri argument is
         * not used.
         */
        @Override
        protected void onPostExecute(String uri) {
            setDownloading(false);
            if (path == null) {
                if (local != null) {
                    Log.e("In Local","HH");

                    // Maps the share id to an action number. An id matching no case leaves i at
                    // -1, and the second switch then does nothing.
                    int i = -1;
                    switch(share_app) {
                        case WHATSAPP_ID:
                            i = 0;
                            break;
                        case TWITTER_ID:
                            i = 5;
                            break;
                        case HIKE_ID:
                            i = 7;
                            break;
                        case MESSENGER_ID:
                            i = 2;
                            break;
                        case FACEBOOK_ID:
                            i = 1;
                            break;
                        case DOWNLOAD_ID:
                            i = 8;
                            break;
                        case SHARECHAT_ID:
                            i = 6;
                            break;
                        case INSTAGRAM_ID:
                            i = 3;
                            break;
                        case SHARE_ID:
                            i = 4;
                            break;
                    }

                        // Numbers 0, 3 and 8 and the general share decode the file for stamping.
                        // The other targets send the file unchanged.
                        switch(i) {
                            case 0:
                                shareWhatsapp(local);
                                break;
                            case 1:
                                shareFacebook(local);
                                break;
                            case 2:
                                shareMessenger(local);
                                break;
                            case 3:
                                shareInstagram(local);
                                break;
                            case 4:
                                share(local);
                                break;
                            case 5:
                                shareTwitter(local);
                                break;
                            case 6:
                                shareSharechat(local);
                                break;
                            case 7:
                                shareHike(local);
                                break;
                            case 8:
                                download(local);
                                break;
                        }

                } else {
                    // Any exception from showing the toast is swallowed, so a failure here cannot
                    // end the callback with an error.
                    try {
                        Toasty.error(MyApplication.getInstance(), context.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT, true).show();
                    }
                    catch(Exception ex)
                    {

                    }
                }
            } else {
                // Same mapping and dispatch as the branch above, applied to the downloaded path.
                Log.e("In Path","HH");
                int i = -1;
                switch(share_app) {
                    case WHATSAPP_ID:
                        i = 0;
                        break;
                    case TWITTER_ID:
                        i = 5;
                        break;
                    case HIKE_ID:
                        i = 7;
                        break;
                    case MESSENGER_ID:
                        i = 2;
                        break;
                    case FACEBOOK_ID:
                        i = 1;
                        break;
                    case DOWNLOAD_ID:
                        i = 8;
                        break;
                    case SHARECHAT_ID:
                        i = 6;
                        break;
                    case INSTAGRAM_ID:
                        i = 3;
                        break;
                    case SHARE_ID:
                        i = 4;
                        break;
                }

                switch(i) {
                    case 0:
                        shareWhatsapp(path);
                        break;
                    case 1:
                        shareFacebook(path);
                        break;
                    case 2:
                        shareMessenger(path);
                        break;
                    case 3:
                        shareInstagram(path);
                        break;
                    case 4:
                        share(path);
                        break;
                    case 5:
                        shareTwitter(path);
                        break;
                    case 6:
                        shareSharechat(path);
                        break;
                    case 7:
                        shareHike(path);
                        break;
                    case 8:
                        download(path);
                        break;
                }
            }
        }

        /**
         * Reads the file through its content uri, decodes it, and passes the bitmap to
         * shareImageWhatsapp. A file that cannot be opened shows the download_failed toast and
         * stops there.
         */
        public void shareWhatsapp(String path) {
            Uri my_uri = null;
            try {
                my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(my_uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT, true).show();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // Decoding reads from the open descriptor, so it has to finish before the descriptor
            // is closed below.
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The decoded bitmap is stamped and written over local, so the shared file is local,
            // not path.
            shareImageWhatsapp(image, context, catshare);

        }

        /**
         * Sends the file at path unchanged with the type field as MIME type. The intent is bound
         * to FACEBOOK_ID's package, and a missing app shows a toast instead of failing.
         */
        public void shareFacebook(String path) {
            Uri my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));

            Intent facebookIntent = new Intent();
            facebookIntent.setAction(Intent.ACTION_SEND);
            facebookIntent.setPackage("com.facebook.katana");
            UserStatus config = UserStatus.getConfig(context);
            // These send intents put the share string first, then catshare after a newline, with
            // no leading blank lines.
            facebookIntent.putExtra(Intent.EXTRA_TEXT, "" + config.getSharestring() + "\n" + catshare);
            facebookIntent.putExtra(Intent.EXTRA_STREAM, my_uri);
            facebookIntent.setType(type);
            facebookIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With setPackage and no chooser, startActivity throws ActivityNotFoundException when
            // that package has no matching activity. The catch turns that into a toast.
            try {
                context.startActivity(facebookIntent);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.facebook_not_installed), Toast.LENGTH_SHORT, true).show();
            }
        }

        /**
         * Same as shareFacebook but bound to MESSENGER_ID's package, with its own not-installed
         * message.
         */
        public void shareMessenger(String path) {
            Uri my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));

            Intent messengerIntent = new Intent();
            messengerIntent.setAction(Intent.ACTION_SEND);
            messengerIntent.setPackage("com.facebook.orca");
            UserStatus config = UserStatus.getConfig(context);
            messengerIntent.putExtra(Intent.EXTRA_TEXT, "" + config.getSharestring() + "\n" + catshare);
            messengerIntent.putExtra(Intent.EXTRA_STREAM, my_uri);
            messengerIntent.setType(type);
            messengerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(messengerIntent);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.messenger_not_installed), Toast.LENGTH_SHORT, true).show();
            }
        }

        /**
         * Same pattern bound to INSTAGRAM_ID's package. The file is sent as downloaded, without
         * the stamp.
         */
        public void shareInstagram(String path) {
            Uri my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            UserStatus config = UserStatus.getConfig(context);
            intent.putExtra(Intent.EXTRA_TEXT, "" + config.getSharestring() + "\n" + catshare);
            intent.putExtra(Intent.EXTRA_STREAM, my_uri);
            intent.setPackage("com.instagram.android");
            intent.setType(type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT, true).show();
            }
        }

        /**
         * Same pattern bound to SHARECHAT_ID's package, using the snapchat_not_installed message
         * when no activity is found.
         */
        public void shareSharechat(String path) {
            Uri my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));

            Intent sharechatIntent = new Intent();
            sharechatIntent.setAction(Intent.ACTION_SEND);
            sharechatIntent.setPackage(SHARECHAT_ID);
            UserStatus config = UserStatus.getConfig(context);
            sharechatIntent.putExtra(Intent.EXTRA_TEXT, "" + config.getSharestring() + "\n" + catshare);
            sharechatIntent.putExtra(Intent.EXTRA_STREAM, my_uri);
            sharechatIntent.setType(type);
            sharechatIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(sharechatIntent);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.snapchat_not_installed), Toast.LENGTH_SHORT, true).show();
            }
        }

        /**
         * Like shareWhatsapp but hands the bitmap to shareImage, which opens an unrestricted
         * chooser. Any exception while opening the file, not only a missing file, shows the
         * failure toast.
         */
        public void share(String path) {
            Uri my_uri = null;
            try {
                my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ParcelFileDescriptor parcelFileDescriptor = null;
            // The content resolver opens the file through the FileProvider, the same route a
            // receiving app would take.
            try {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(my_uri, "r");
            } catch (Exception e) {
                e.printStackTrace();
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT, true).show();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The stamped JPEG replaces local before the chooser opens.
            shareImage(image, context, catshare);
        }

        /**
         * Same pattern bound to TWITTER_ID's package, with the type field as MIME type.
         */
        public void shareTwitter(String path) {
            Uri my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));

            Intent twitterIntent = new Intent();
            twitterIntent.setAction(Intent.ACTION_SEND);
            twitterIntent.setPackage("com.twitter.android");
            UserStatus config = UserStatus.getConfig(context);
            twitterIntent.putExtra(Intent.EXTRA_TEXT, "" + config.getSharestring() + "\n" + catshare);
            twitterIntent.putExtra(Intent.EXTRA_STREAM, my_uri);
            twitterIntent.setType(type);
            twitterIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(twitterIntent);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.twitter_not_installed), Toast.LENGTH_SHORT, true).show();
            }
        }

        /**
         * Same pattern bound to HIKE_ID's package, with its own not-installed message.
         */
        public void shareHike(String path) {
            Uri my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));

            Intent hikeIntent = new Intent();
            hikeIntent.setAction(Intent.ACTION_SEND);
            hikeIntent.setPackage("com.bsb.hike");
            UserStatus config = UserStatus.getConfig(context);
            hikeIntent.putExtra(Intent.EXTRA_TEXT, "" + config.getSharestring() + "\n" + catshare);
            hikeIntent.putExtra(Intent.EXTRA_STREAM, my_uri);
            hikeIntent.setType(type);
            hikeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(hikeIntent);
            } catch (ActivityNotFoundException ex) {
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.hike_not_installed), Toast.LENGTH_SHORT, true).show();
            }
        }

        /**
         * Decodes the file like share, then saves rather than shares. saveImage stamps it,
         * overwrites local and requests a media scan.
         */
        public void download(String path) {
            Uri my_uri = null;
            try {
                my_uri = FileProvider.getUriForFile(context, "com.telmenia.kannadastatus", new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(my_uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toasty.error(context.getApplicationContext(), context.getResources().getString(R.string.download_failed), Toast.LENGTH_SHORT, true).show();
                return;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            try {
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Success and failure toasts for the save come from saveImage, not from here.
            saveImage(image, context);
        }



        /**
         * Runs on the UI thread for each published percent. Views are touched only when the value
         * changes, which cuts repeats from many 1 KB chunks down to at most one update per
         * percent.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            try {
                // Compared as strings. Example: "25" after "25" is skipped, while "26" after "25"
                // updates the views and becomes the new old value.
                if (!values[0].equals(old)) {
                    old = values[0];
                    Log.e("download", values[0] + "%");
                    // Reasserts the running state on each new percent, keeping the frame visible
                    // while bytes arrive.
                    setDownloading(true);
                    // A value that does not parse as an int throws here and is swallowed by the
                    // catch below, so the views keep the last shown percent.
                    setProgressValue(Integer.parseInt(values[0]));
                }
            }
            catch (Exception ex)
            {

            }
        }

    }



}
