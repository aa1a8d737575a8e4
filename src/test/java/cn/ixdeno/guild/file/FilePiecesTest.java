/*
 * Exercises three file helpers directly under Robolectric: the file browser adapter's rows, the
 * extension-to-icon lookup, and the downloader against a local HTTP server. The adapter test
 * builds each row with no convertView, then reads back the row's name and the drawable resource
 * its icon bitmap came from. The download test checks the saved bytes on external storage and the
 * handler's messages. Those messages only arrive once the paused main looper is idled, after both
 * downloads have returned.
 */
package cn.ixdeno.guild.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ixdeno.guild.R;
import cn.ixdeno.guild.file.browser.FileBrowserAdapter;
import cn.ixdeno.guild.file.browser.FileViewHolder;
import cn.ixdeno.guild.util.FileDownloader;

/** The file pieces no screen calls yet, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class FilePiecesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileBrowserRowsShowNameAndIcon() throws Exception {
        File dir = folder.newFolder("photos");
        File file = folder.newFile("notes.txt");
        // The items named "@1" and "@2" are expected to render as "/" and "..", so the view holder
        // maps those names to the root and parent-folder rows; both, like the real folder, get the
        // directory icon.
        List<FileBrowserAdapter.FileItem> items = Arrays.asList(new FileBrowserAdapter.FileItem("@1", "/"),
                new FileBrowserAdapter.FileItem("@2", folder.getRoot().getParent()),
                new FileBrowserAdapter.FileItem("photos", dir.getPath()), new FileBrowserAdapter.FileItem("notes.txt", file.getPath()));
        // One view type, FileViewHolder at every position and every row enabled: the least the
        // adapter's delegate has to answer for rows to inflate.
        FileBrowserAdapter adapter = new FileBrowserAdapter(RuntimeEnvironment.getApplication(), items, new TAdapterDelegate() {
            public int getViewTypeCount() {
                return 1;
            }

            public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
                return FileViewHolder.class;
            }

            public boolean enabled(int position) {
                return true;
            }
        });

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            ImageView icon = row.findViewById(R.id.file_image);
            // Robolectric's bitmap shadow records the resource id a bitmap was decoded from, so
            // the icon is compared with R.drawable.directory and R.drawable.file that way; any
            // other resource is written as " ?".
            int res = shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
            rows.add(((TextView) row.findViewById(R.id.file_name)).getText() + (res == R.drawable.directory ? " dir" : res == R.drawable.file ? " file" : " ?"));
        }
        assertEquals(Arrays.asList("/ dir", ".. dir", "photos dir", "notes.txt file"), rows);
    }

    @Test
    public void iconFollowsTheExtension() {
        // The lookup ignores case ("DOCX"), and "backup.tar.7z" gives the zip icon from its last
        // extension. A name with no extension and an unlisted one ("flac") both fall back to the
        // unknown icons.
        assertEquals(R.drawable.file_ic_session_word, FileIcons.getSessionIcon("合同.DOCX"));
        assertEquals(R.drawable.file_ic_session_zip, FileIcons.getSessionIcon("backup.tar.7z"));
        assertEquals(R.drawable.file_ic_detail_pdf, FileIcons.getDetailIcon("bill.pdf"));
        assertEquals(R.drawable.file_ic_session_unknow, FileIcons.getSessionIcon("README"));
        assertEquals(R.drawable.file_ic_detail_unknow, FileIcons.getDetailIcon("song.flac"));
    }

    @Test
    public void downloadSavesTheFileAndReportsProgress() throws Exception {
        byte[] body = new byte[25000];
        for (int i = 0; i < body.length; i++) {
            // The cast wraps each index into a byte, so the 25000-byte body repeats 0..127 then
            // -128..-1, and misplaced or truncated bytes show up in assertArrayEquals.
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which is read back from getAddress for the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path has a handler; HttpServer matches contexts by path prefix, so
        // "missing.bin" finds none and is answered with a 404.
        server.createContext("/files/report.bin", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                messages.add(msg.what + ":" + msg.arg1 + "/" + msg.arg2);
            }
        };
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        try {
            // downloadFile runs on the test thread and returns its final message code. The second
            // call passes no handler, so only the first download's messages are recorded.
            assertEquals(FileDownloader.MSG_FINISH, FileDownloader.downloadFile(handler, base + "report.bin", "report.bin"));
            assertEquals(FileDownloader.MSG_ERROR, FileDownloader.downloadFile(null, base + "missing.bin", "missing.bin"));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
        // The handler's messages wait in the paused main looper until this idle delivers them in
        // the order they were posted.
        ShadowLooper.shadowMainLooper().idle();

        assertArrayEquals(body, Files.readAllBytes(new File(Environment.getExternalStorageDirectory() + "/download/report.bin").toPath()));
        // arg1 and arg2 carry the bytes done and the total. The start message has both at zero,
        // and the last message recorded is progress at 25000 of 25000.
        assertEquals(FileDownloader.MSG_START + ":0/0", messages.get(0));
        assertEquals(FileDownloader.MSG_PROGRESS + ":25000/25000", messages.get(messages.size() - 1));
    }
}
