package com.ixtalin.merchants.ui.holder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads one picture of an html text for NetworkImageGetter. execute(url) saves it as the file
 * {@code name} in external storage (where NetworkImageGetter looks), then sets the html on the
 * TextView again through the getter, which now finds the file.
 */
public class AsyncLoadNetworkPic extends AsyncTask<String, Void, Boolean> {
    private TextView textView;
    private String html;
    private Html.ImageGetter imageGetter;
    private String name;

    public AsyncLoadNetworkPic(Context context, TextView textView, String html, Html.ImageGetter imageGetter, String name) {
        this.textView = textView;
        this.html = html;
        this.imageGetter = imageGetter;
        this.name = name;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        File part = new File(file.getPath() + ".part");
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(params[0]).openStream();
             OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // A failed download leaves no file, so the getter would not find half a picture.
            part.delete();
            return false;
        }
        // Moved in whole: a getter never reads a picture that a second download of it is writing.
        return part.renameTo(file);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            textView.setText(Html.fromHtml(html, imageGetter, null));
        }
    }
}
