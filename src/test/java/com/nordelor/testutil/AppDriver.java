package com.nordelor.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordelor.cbbook.FileFilterActivity;
import com.nordelor.cbbook.MyBookActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app the way its host does and lets it run; shared by the tests. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Drops the singletons and start state that the app keeps in statics from one test to the next. */
    public static void resetSingletons() {
        com.nordelor.bookdb.BookDatabase.instance = null;
        com.nordelor.ui.menu.BottomMenuBar.instance = null;
        com.nordelor.ui.menu.menuReading.ReadingMenu.instance = null;
        MyBookActivity.pendingFilePath = null;
        com.nordelor.ui.page.bookcase.Page_bookcase.viewStyle = 1;
    }

    /** MyBookActivity launched from the launcher, shelf shown. */
    public static ActivityController<MyBookActivity> start() {
        ActivityController<MyBookActivity> c = Robolectric.buildActivity(MyBookActivity.class).setup();
        idle();
        return c;
    }

    /** A book file handed over by another app: FileFilterActivity, then MyBookActivity with its intent. */
    public static ActivityController<MyBookActivity> open(File book) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book.getAbsoluteFile()));
        Robolectric.buildActivity(FileFilterActivity.class, view).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MyBookActivity> c = Robolectric.buildActivity(MyBookActivity.class, next).setup();
        idle();
        return c;
    }

    /** Runs the main looper's due messages once. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post to it), at most ms. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for about ms while background threads work. */
    public static void run(long ms) {
        runUntil(() -> false, ms);
    }

    /**
     * A finger's tap on the middle of v where it shows: the touch enters at the root of v's window,
     * so a hidden or covered view does not get it.
     */
    public static void tapOnScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The texts of the visible TextViews below v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
