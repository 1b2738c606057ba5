package com.ixtalin.merchants.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture of an html text for NetworkImageGetter. execute(url) saves it as the file
 * {@code name} in external storage (the place NetworkImageGetter looks), then sets the html on
 * the TextView again through the getter, which now finds the file.
 * <p>
 * The connection uses the JVM's default proxy settings (http.proxyHost/http.proxyPort). A failed
 * download leaves no file and does not set the text again, so a missing picture is not fetched
 * over and over.
 */
public class AsyncLoadNetworkPic extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "AsyncLoadNetworkPic";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * Weak, so a screen closed during the download is not kept alive by it.
     */
    private final WeakReference<TextView> textViewRef;
    private final String html;
    private final Html.ImageGetter imageGetter;
    private final String name;

    public AsyncLoadNetworkPic(Context context, TextView textView, String html, Html.ImageGetter imageGetter, String name) {
        // The context is not needed: the file lies in external storage, not in the app's folders.
        this.textViewRef = new WeakReference<TextView>(textView);
        this.html = html;
        this.imageGetter = imageGetter;
        this.name = name;
    }

    /**
     * @return true when this task saved the picture; false when it failed, or when the file was
     * already there (whoever saved it has set the text again).
     */
    @Override
    protected Boolean doInBackground(String... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return false;
        }
        File file = getPicFile(name);
        if (file.exists()) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs() && !dir.exists()) {
            Log.w(TAG, "cannot create " + dir);
            return false;
        }
        File temp = null;
        try {
            // Written under another name first, so the getter never reads half a picture.
            temp = File.createTempFile(name, ".part", dir);
            if (!download(params[0], temp) || !isPicture(temp)) {
                return false;
            }
            if (file.exists()) {
                // Another task saved the same picture meanwhile.
                return false;
            }
            if (!temp.renameTo(file)) {
                Log.w(TAG, "cannot rename " + temp + " to " + file);
                return false;
            }
            temp = null;
            return true;
        } catch (IOException e) {
            Log.w(TAG, "download of " + params[0] + " failed", e);
            return false;
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        TextView textView = textViewRef.get();
        if (Boolean.TRUE.equals(saved) && textView != null && html != null) {
            textView.setText(Html.fromHtml(html, imageGetter, null));
        }
    }

    /**
     * The file NetworkImageGetter reads for this name.
     */
    static File getPicFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static boolean download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, url + " answered " + code);
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                try {
                    out.close();
                } finally {
                    in.close();
                }
            }
            return target.length() > 0;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The getter turns the file into a Drawable and uses it without a null check, so only a file
     * that decodes is kept.
     */
    private static boolean isPicture(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            Log.w(TAG, file + " is not a picture");
            return false;
        }
        bitmap.recycle();
        return true;
    }
}
