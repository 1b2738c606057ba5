package com.ixtalin.merchants.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkImageGetterTest extends AppTest {

    @Test
    public void anHttpPictureIsDownloadedOnceThenReadFromExternalStorage() throws Exception {
        final String url = API.FILE_DOWNLOAD + Constant.Token + "/brand_pp001.png/400/300";
        final String html = "<p>门店<img src=\"" + url + "\"></p>";
        final AtomicInteger downloads = new AtomicInteger();
        final ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.toString().equals(url)) downloads.incrementAndGet();
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                system.connectFailed(uri, sa, e);
            }
        });
        try {
            final TextView text = new TextView(RuntimeEnvironment.getApplication());
            text.setText(Html.fromHtml(html, new NetworkImageGetter(text.getContext(), text, html), null));
            final File stored = new File(Environment.getExternalStorageDirectory(), "networkPic" + url.hashCode());
            waitFor("the picture", () -> stored.exists() && picture(text) != null);
            assertEquals(400, picture(text).getDrawable().getIntrinsicWidth());
            assertEquals(1, downloads.get());

            text.setText(Html.fromHtml(html, new NetworkImageGetter(text.getContext(), text, html), null));
            assertNotNull(picture(text));
            assertEquals(300, picture(text).getDrawable().getIntrinsicHeight());
            assertEquals(1, downloads.get());
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    /** The text's picture once it is the downloaded 400 x 300 one, null while it is the placeholder. */
    private static ImageSpan picture(TextView text) {
        ImageSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getDrawable().getBounds().width() == 400 ? spans[0] : null;
    }
}
