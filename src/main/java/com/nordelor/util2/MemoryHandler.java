/*
 * Runs on the service's background looper: each message reads the native heap size, allocated size
 * and free size in KB, and only when one of them differs from the last shown values rebuilds the
 * text, posts an update to the view and records the new values.
 */
package com.nordelor.util2;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MemoryHandler extends Handler {

		final FloatWindowsService service;

		public MemoryHandler(FloatWindowsService service, Looper looper) {
			super(looper);
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unused")
			int pss = msg.arg1;

			if (service.getMemoryInfo() != null) {

				// >> 10 turns bytes into KB, so 2,097,152 bytes becomes 2048.
				long len = Debug.getNativeHeapSize() >> 10;
				long area = Debug.getNativeHeapAllocatedSize() >> 10;
				long free = Debug.getNativeHeapFreeSize() >> 10;
				int repss = (int) len;
				int repta = (int) area;
				int repfo = (int) free;

				if (repss != service.lastTotal || repta != service.lastUsed
						|| repfo != service.lastFree) {
					service.memoryInfoText = "Total:" + repss + ", Used:"
							+ repta + ", Free:" + repfo;

					service.memoryText
							.post(new MemoryTextUpdater(this));

					service.lastTotal = repss;
					service.lastUsed = repta;
					service.lastFree = repfo;
				}
			}
		}
	}
