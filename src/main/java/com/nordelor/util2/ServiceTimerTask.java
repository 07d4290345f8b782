/*
 * Each Timer tick sends an empty message to the service's handler, which does the memory reading
 * on its own looper.
 */
package com.nordelor.util2;

import android.os.Message;

import java.util.TimerTask;

class ServiceTimerTask extends TimerTask {

		final FloatWindowsService service;

		ServiceTimerTask(FloatWindowsService service) {
			this.service = service;
		}

		@Override
		public void run() {
			Message msg = service.handler.obtainMessage();
			service.handler.sendMessage(msg);
		}

	}
