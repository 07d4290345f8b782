/*
 * Shows the app's native heap sizes as red text in an overlay window. The static start stores the
 * Context and WindowManager that createFloatView needs, and starts the service only while enabled
 * is true. A Timer sends a message every interval to a MemoryHandler on a background
 * HandlerThread, which reads the heap sizes and posts text changes to the view; onDestroy stops
 * the looper, the timer and the overlay.
 */
package com.nordelor.util2;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Debug;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.nordelor.cbbook.MyBookActivity;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Android Memory Monitor
 */
public class FloatWindowsService extends Service {

	/**
	 * When false, start and stop do nothing, although start still records the Context.
	 */
	public static boolean enabled = false;// 这里设置是否启用内存浮动窗

	static WindowManager windowManager = null;
	static Context context = null;

	private static int interval = 1000;// 要显示的内存数据的定时间隔，毫秒为单位,这里设置成了每隔1秒刷新一次内存信息

	TextView memoryText = null;
	private Timer timer = null;
	private TimerTask timerTask = null;
	MemoryHandler handler = null;
	private Looper looper = null;
	String memoryInfoText = "";

	RectF rect = null;
	Paint paint = null;

	// 下面三个值仅在使用反射方式获取内存值时采用
	private Method getProcessMemoryInfoMethod = null;
	private int pids[] = null;
	ActivityManager activityManager = null;

	// 上次显示的内存值(KB)
	int lastTotal = 0;
	int lastUsed = 0;
	int lastFree = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startTimer();

	}

	private void startTimer() {
		// Repeated onStart calls reuse the running timer instead of scheduling a second one.
		if (timer == null) {
			timer = new Timer();
			timerTask = new ServiceTimerTask(this);
			timer.schedule(timerTask, interval, interval);
		}

	}

	private void initActivityManager() {
		// Any failure here is swallowed and leaves the method null, so getMemoryInfo returns null
		// and the handler never updates the text.
		try {

			activityManager = (ActivityManager) MyBookActivity.getInstance()
					.getSystemService(Context.ACTIVITY_SERVICE);
			pids = new int[1];
			pids[0] = android.os.Process.myPid();
			Class<?> cls = Class.forName("android.app.ActivityManager");
			getProcessMemoryInfoMethod = cls.getDeclaredMethod(
					"getProcessMemoryInfo", new Class[] { int[].class });
		} catch (Exception e) {

		}
	}

	final Debug.MemoryInfo getMemoryInfo() {
		Debug.MemoryInfo result = null;
		if (getProcessMemoryInfoMethod != null) {
			try {
				// The Object cast makes the whole int array the single argument of the reflective
				// call.
				Debug.MemoryInfo[] infos = (Debug.MemoryInfo[]) getProcessMemoryInfoMethod
						.invoke(activityManager, (Object) pids);
				result = infos[0];

			} catch (Exception e) {

			}
		}
		return result;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// createFloatView runs first and relies on the static context and windowManager that start
		// assigned.
		createFloatView();

		initActivityManager();

		HandlerThread handlerThread = new HandlerThread("FloatWindowsService",
				android.os.Process.THREAD_PRIORITY_BACKGROUND);

		handlerThread.start();

		// getLooper blocks until the thread's looper exists, so the handler can be built right
		// away.
		looper = handlerThread.getLooper();
		handler = new MemoryHandler(this, looper);

		rect = new RectF();
		paint = new Paint();
		paint.setColor(Color.RED);

	}

	private void createFloatView() {
		memoryText = new TextView(context);
		memoryText.setBackgroundColor(Color.TRANSPARENT);
		memoryText.setTextColor(Color.RED);

		// Not focusable and not touchable, so the overlay never takes input from the app beneath
		// it.
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);// 创建LayoutParams
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;

		memoryText.setText("");
		windowManager.addView(memoryText, wmParams);// 显示内存浮动文本

	}

	@Override
	public void onDestroy() {
		// Undoes what onCreate and startTimer set up; removeView uses the same static
		// WindowManager that added the view.
		super.onDestroy();
		looper.quit();
		timerTask.cancel();
		timer.cancel();
		windowManager.removeView(memoryText);
	}

	// 启动内存状态浮动窗
	public static void start(Context context2, WindowManager windowManager2) {
		FloatWindowsService.context = context2;
		if (enabled) {
			windowManager = windowManager2;
			context.startService(new Intent(context,
					FloatWindowsService.class));
		}
	}

	// 停止内存状态浮动窗
	public static void stop() {
		if (enabled) {
			Intent service = new Intent(context, FloatWindowsService.class);
			context.stopService(service);
		}
	}

}
