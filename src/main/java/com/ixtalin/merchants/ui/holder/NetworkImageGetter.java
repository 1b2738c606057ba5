/*
 * Supplies pictures to Html.fromHtml from a copy kept in external storage, named after the hash
 * code of the source URL. An http source that already has a file is decoded and sized to its
 * intrinsic width and height. A source with no file returns null at once and is handed, with the
 * text view and HTML, to AsyncLoadNetworkPic under the same file name.
 */
package com.ixtalin.merchants.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.File;

public class NetworkImageGetter implements Html.ImageGetter {
    private Context mContext;
    private TextView textView;
    private String html;

    public NetworkImageGetter(Context mContext, TextView textView, String html) {
        this.mContext = mContext;
        this.textView = textView;
        this.html = html;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;

        // Equal URLs give the same name, so a file written under it is found on a later call; a
        // hash of 12345 gives "networkPic12345".
        String nameString = "networkPic" + source.hashCode();
        File file = new File(Environment.getExternalStorageDirectory(), nameString);

        // A source that does not start with "http" returns null with no file lookup.
        if (source.startsWith("http")) {
            if (file.exists()) {
                Log.i("DEBUG", nameString + "  eixts");
                String filePath = file.getAbsolutePath();
                drawable = Drawable.createFromPath(filePath);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else {
                Log.i("DEBUG", nameString + " Do not eixts");
                // 启动异步处理
                AsyncLoadNetworkPic networkImageGetter = new AsyncLoadNetworkPic(mContext, textView, html, this, nameString);
                networkImageGetter.execute(source);
            }
        }
        return drawable;
    }
}
