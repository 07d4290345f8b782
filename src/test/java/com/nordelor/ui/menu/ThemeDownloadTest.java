/*
 * Puts a theme zip on the local ThemeServer and checks that downloading it turns a placeholder
 * cell on the settings page's theme grid into a usable day theme. The test points ThemeRepository
 * at the server and ThemeGridView at a temp folder before starting the app, then opens the grid
 * and taps theme 5's cell. It presses the popup's download button with a raw touch pair and polls
 * until the list entry carries the zip's colours and background. A second tap then selects it. The
 * server is stopped in finally, so a failed assertion still releases it.
 */
package com.nordelor.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.stub.ThemeServer;
import com.nordelor.testutil.AppDriver;
import com.nordelor.testutil.TestBooks;
import com.nordelor.ui.menu.themeSet.ThemeGridView;
import com.nordelor.ui.menu.themeSet.ThemeMenuPopup;
import com.nordelor.ui.menu.themeSet.ThemeRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A downloadable theme on the settings page's theme tab, fetched from the theme server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {
    /**
     * Each test gets fresh served and themes folders, so no zip left from an earlier run is
     * already in the theme directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate: an even index is an entry name and the next one is its content. An odd
     * count throws ArrayIndexOutOfBoundsException on the last name. ISO-8859-1 maps every char
     * 0–255 to one byte, so binary data carried in a String, such as the PNG below, is written
     * unchanged. Try-with-resources closes the stream, which writes the zip's central directory.
     */
    private static void zip(File f, String... nameAndBytes) throws Exception {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < nameAndBytes.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameAndBytes[i]));
                z.write(nameAndBytes[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
    }

    @Test
    public void downloadedThemeReplacesItsPlaceholder() throws Exception {
        File served = tmp.newFolder("served");
        // The PNG bytes are turned into a String with the same charset zip() uses, so they come
        // back byte for byte; one image serves as both icon and background.
        String png = new String(TestBooks.png(8, 8, Color.GREEN), StandardCharsets.ISO_8859_1);
        // The entry name is the file the theme directory must hold after the download. The id 5
        // and the backColor are checked once the download ends.
        zip(new File(served, "theme_0_5.zip"), "config.xml",
                "<themes><dayTheme><theme id=\"5\"><backColor>#FFCCEEDD</backColor>"
                        + "<textColor>#FF112233</textColor><thumbnail>day5.jpg</thumbnail></theme></dayTheme></themes>",
                "icon.jpg", png, "background.jpg", png);
        ThemeServer server = new ThemeServer(served, 0);
        server.start();
        try {
            // Set before AppDriver.start, like the two static fields below, so the app sees them
            // from its first start.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ThemeRepository.themeServer = server.baseUrl();
            ThemeGridView.themeDir = tmp.newFolder("themes").getPath();
            AppDriver.start();
            // The message is handled once idle() runs the main looper, after which systemSetPage
            // is read.
            MyBookActivity.mainScreen.postMessage(50);
            AppDriver.idle();
            View page = MyBookActivity.mainScreen.systemSetPage;
            page.findViewById(R.id.systemset_readBtn).performClick();
            AppDriver.idle();

            ThemeGridView grid = (ThemeGridView) page.findViewById(R.id.themeGridView);
            List day = ThemeRepository.getInstance().dayThemes;
            // indexOf matches on lineSpacing; a result of -1 would make day.get throw.
            final int pos = indexOf(day, 5);
            // Before the download, the entry at this position has themeId 2.
            assertEquals(2, ((ReaderTheme) day.get(pos)).themeId);
            // getChildAt takes an index among the visible children, so the first visible position
            // is subtracted from the adapter position.
            grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
            // The argument 1 and the page's context return the popup that the click showed.
            ThemeMenuPopup popup = ThemeMenuPopup.getInstance(page.getContext(), 1);
            assertTrue(popup.isShowing());
            View download = popup.popupWindow.getContentView().findViewById(R.id.theme_download_button);
            // Both events share down time t. The up event comes 40 ms later, well under the
            // long-press timeout, so the button sees a tap at (1, 1) inside it.
            long t = SystemClock.uptimeMillis();
            download.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            download.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 1, 1, 0));

            // The lambda reads day.get(pos) on every poll, because the placeholder is replaced in
            // the list at the same position; the wait lasts up to 10000 ms.
            assertTrue(AppDriver.runUntil(() -> ((ReaderTheme) day.get(pos)).themeId == 1, 10000));
            ReaderTheme theme = (ReaderTheme) day.get(pos);
            // 0xFFCCEEDD as an int literal is negative, which is the signed value of the colour
            // from config.xml.
            assertEquals(0xFFCCEEDD, theme.backgroundColor);
            assertNotNull(theme.background);
            assertTrue(new File(ThemeGridView.themeDir, "theme_0_5.zip").isFile());

            // Now a theme like the others: a tap chooses it.
            grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
            // 5 is the id from config.xml, now stored as the chosen day theme.
            assertEquals(5, ReaderSettings.dayThemeId);
        } finally {
            server.stop();
        }
    }

    /**
     * A linear scan returns the first entry whose lineSpacing equals id, or -1 if none matches.
     * Each element of the raw list is cast to ReaderTheme.
     */
    private static int indexOf(List themes, int id) {
        for (int i = 0; i < themes.size(); i++)
            if (((ReaderTheme) themes.get(i)).lineSpacing == id)
                return i;
        return -1;
    }
}
