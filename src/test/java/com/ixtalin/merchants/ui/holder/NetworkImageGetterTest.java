/*
 * Checks that NetworkImageGetter fetches an http picture once and serves later uses from a copy on
 * external storage. The download count comes from wrapping the default ProxySelector, which Java's
 * URL connections consult when opening a connection, and counting selections made for PICTURE_URL.
 * The finally block puts the original selector back, so later tests are unaffected.
 */
package com.ixtalin.merchants.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.text.Html;
import android.widget.TextView;

import com.ixtalin.merchants.AppTest;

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
        final String html = "<p>门店" + PICTURE + "</p>";
        final AtomicInteger downloads = new AtomicInteger();
        final ProxySelector system = ProxySelector.getDefault();
        // Each selection for exactly the picture's URL counts as one download. Other URLs pass
        // through uncounted, and the original selector still chooses the proxy every time.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.toString().equals(PICTURE_URL)) downloads.incrementAndGet();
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
            // The copy is named "networkPic" followed by the URL string's hashCode, so the same
            // URL always maps to the same file.
            final File stored = new File(Environment.getExternalStorageDirectory(), "networkPic" + PICTURE_URL.hashCode());
            // The test waits for both the stored file and the drawn picture, so the count below is
            // read after the one download.
            waitFor("the picture", () -> stored.exists() && showsPicture(text));
            assertEquals(1, downloads.get());

            // A second getter for the same html finds the stored file. The picture shows at once
            // with no wait, and the count stays at 1.
            text.setText(Html.fromHtml(html, new NetworkImageGetter(text.getContext(), text, html), null));
            assertTrue(showsPicture(text));
            assertEquals(1, downloads.get());
        } finally {
            ProxySelector.setDefault(system);
        }
    }
}
