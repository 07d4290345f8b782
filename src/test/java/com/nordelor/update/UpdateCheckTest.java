/*
 * Tests the app's update check against a local HTTP server: the version it reports, when it offers
 * an update, the once-a-day report, and how an answer is split into fields. serve() starts an
 * UpdateServer that announces a latest version and points both the update.server system property
 * and AppState.serverUrl at it; stop() shuts it down after each test. The tests start the app
 * through AppDriver and then wait on what the server recorded (checked versions and reports) or on
 * the latest alert dialog. parse() skips the network and feeds a text answer straight into
 * AppState.parseUpdateInfo.
 */
package com.nordelor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.stub.UpdateServer;
import com.nordelor.testutil.AppDriver;
import com.nordelor.ui.menu.MenuActions;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version check against the stand-in update server (system property update.server). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private UpdateServer server;

    private UpdateServer serve(String latest) throws Exception {
        server = new UpdateServer(latest, false, "notes", "http://127.0.0.1/dl/reader.apk", 0);
        server.start();
        // Points both the system property and the static field at this server's base URL, so the
        // app started next contacts it.
        System.setProperty("update.server", server.baseUrl());
        AppState.serverUrl = server.baseUrl();
        return server;
    }

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    private static String decodeReport(String body) {
        // The MIME decoder accepts line breaks inside the Base64 body.
        byte[] b = Base64.getMimeDecoder().decode(body);
        // Each key byte is XORed into every body byte. The net effect is one XOR of each byte with
        // the XOR of all key bytes, and since XOR undoes itself, the same loop both encodes and
        // decodes.
        for (byte k : "REPORT_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8))
            for (int i = 0; i < b.length; i++)
                b[i] ^= k;
        return new String(b, StandardCharsets.UTF_8);
    }

    @Test
    public void startUpCheckFindsNoUpdateAndSendsOneReportADay() throws Exception {
        serve("1.4");
        ReaderSettings.lastReportDate = null;
        AppDriver.start();
        // With no stored report date, the first start sends exactly one report, and its check
        // carries the version the server announced.
        assertTrue(AppDriver.runUntil(() -> server.reports().size() == 1, 10000));
        assertEquals("1.4", server.checkedVersions().get(0));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The decoded report begins with today's date in yyyy-MM-dd form followed by ||.
        assertTrue(decodeReport(server.reports().get(0)).startsWith(today + "||"));

        AppDriver.start(); // second start the same day: checked again, no second report
        assertTrue(AppDriver.runUntil(() -> server.checkedVersions().size() == 2, 10000));
        // After the second check, the looper runs 500 ms more so that any late second report would
        // arrive before the count is checked.
        AppDriver.run(500);
        assertEquals(1, server.reports().size());
    }

    @Test
    public void firstStartOffersANewerVersionOnceAndOkOpensTheMarket() throws Exception {
        serve("1.5");
        ReaderSettings.lastUpdateUrl = null;
        ReaderSettings.lastReportDate = null;
        MyBookActivity.mainScreen = null; // a new process
        // Clears the recorded dialogs so that shownDialog sees only the one this start shows.
        ShadowAlertDialog.reset();
        AppDriver.start();
        AlertDialog d = shownDialog();
        okOpensTheMarketForVersion15(d);

        ShadowAlertDialog.reset();
        AppDriver.start(); // the version offered once: the next start sends the report instead
        assertTrue(AppDriver.runUntil(() -> server.reports().size() == 1, 10000));
        // On the second start, no dialog is shown at all.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Waits for the check's answer to show its dialog. */
    private static AlertDialog shownDialog() {
        // Polls for up to 10 s until the latest dialog exists and is showing; if it never does,
        // the test fails.
        assertTrue(AppDriver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The offer of version 1.5: its OK opens the market link. */
    private static void okOpensTheMarketForVersion15(AlertDialog d) {
        assertEquals("发现新版本 1.5，是否更新？", shadowOf(d).getMessage().toString());
        // OK starts an activity whose data is the market search link.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://search?q=reader", market.getDataString());
    }

    private static AlertDialog checkFromMenu() {
        // The update menu entry is picked by its icon's drawable id.
        MenuActions.getInstance().onItemSelected(R.drawable.popmenu_update);
        return shownDialog();
    }

    @Test
    public void menuCheckTellsUpToDateOrOffersTheNewVersionInTheMarket() throws Exception {
        serve("1.4");
        AppDriver.start();
        ShadowAlertDialog.reset();
        AlertDialog d = checkFromMenu();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.version_uptodate),
                shadowOf(d).getMessage().toString());
        d.dismiss();
        // The first server is stopped here because serve() overwrites the field, and @After stops
        // only the last server.
        server.stop();

        serve("1.5");
        ShadowAlertDialog.reset();
        d = checkFromMenu();
        okOpensTheMarketForVersion15(d);
    }

    private static void parse(String answer) {
        RequestTask rt = new RequestTask("http://127.0.0.1/", (byte) 2, null, AppState.getInstance());
        HttpRequestTask t = new HttpRequestTask(rt);
        // The answer bytes become the response stream that parseUpdateInfo reads, so no request is
        // sent.
        t.responseStream = new DataInputStream(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)));
        AppState.getInstance().parseUpdateInfo(t);
    }

    @Test
    public void updateAnswerIsSplitIntoItsFields() {
        // Fields are separated by |||: mode, message, version, notes, link and extra. The Java
        // literal \\n puts a backslash and an n into the text.
        parse("2|||新版本@@@内部说明|||1.6|||修复\\n提速|||http://127.0.0.1/a.apk|||x");
        assertEquals(2, AppState.updateMode);
        assertEquals("新版本", AppState.updateMessage); // text after @@@ is not shown
        assertEquals("1.6", AppState.latestVersion);
        assertEquals("修复\n提速", AppState.updateNotes); // an escaped \n is a line break
        assertEquals("http://127.0.0.1/a.apk", AppState.updateUrl);
        // The last field is the rest of the answer; the test only requires that no separator is
        // left in it.
        assertFalse(AppState.updateExtra.contains("|||"));
    }
}
