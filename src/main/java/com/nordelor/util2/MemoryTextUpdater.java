/*
 * Runs through the view's post, setting the overlay to the service's latest memory text.
 */
package com.nordelor.util2;

class MemoryTextUpdater implements Runnable {

		final MemoryHandler handler;

		MemoryTextUpdater(MemoryHandler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {

			handler.service.memoryText
					.setText(handler.service.memoryInfoText);

		}
	}
