package org.lanreren.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

import org.lanreren.pdfdroid.codec.PdfDocument;

/**
 * The open document. Pages are asked for with requestPage and decoded one at a time on a
 * background thread; each bitmap is handed to its Event on the UI thread (posted through the
 * view), and belongs to that Event.
 */
public class DocumentModel {
	public int viewWidth;
	public int viewHeight;

	private ContentResolver contentResolver;
	private DocumentView view;
	private PdfDocument document;

	private final PriorityBlockingQueue<PageRequest> queue = new PriorityBlockingQueue<PageRequest>();
	// Requests queued or being decoded; the same one asked again meanwhile is not queued twice.
	private final Set<PageRequest> pending = new HashSet<PageRequest>();
	private Thread decoder;
	private volatile boolean closed;
	private long sequence;

	public void setContentResolver(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public void setView(DocumentView view) {
		this.view = view;
	}

	/**
	 * Opens a file: or content: URI. False when it is missing, no PDF, locked by a password or
	 * without pages.
	 */
	public boolean openDocument(Uri uri) {
		if (uri == null) {
			return false;
		}
		try {
			if ("content".equals(uri.getScheme())) {
				document = PdfDocument.open(contentResolver.openInputStream(uri));
			} else {
				document = PdfDocument.open(new File(uri.getPath()));
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (document.getPageCount() == 0) {
			document.close();
			document = null;
			return false;
		}
		decoder = new Thread(new Decoder(), "pdf-decoder");
		decoder.setDaemon(true);
		decoder.start();
		return true;
	}

	public PdfDocument getDocument() {
		return document;
	}

	public int getPageCount() {
		return document == null ? 0 : document.getPageCount();
	}

	/**
	 * Asks for a page bitmap. zoom is the render scale in pixels per PDF point, 0 or less for the
	 * whole page fitted into the screen (viewWidth x viewHeight); slice is the part of the page in fractions (null: all of it);
	 * code orders the queue, lower codes first (1 the page view, 2 thumbnails).
	 */
	public void requestPage(Object requester, int page, Event callback, float zoom, RectF slice,
			int code) {
		if (closed || document == null || page < 0 || page >= getPageCount()) {
			return;
		}
		if (zoom <= 0) {
			zoom = Math.min(viewWidth / document.getPageWidth(page),
					viewHeight / document.getPageHeight(page));
		}
		PageRequest request = new PageRequest(requester, page, callback, zoom, slice, code,
				sequence++);
		synchronized (pending) {
			if (!pending.add(request)) {
				return;
			}
		}
		queue.add(request);
	}

	public void close() {
		closed = true;
		queue.clear();
		if (decoder != null) {
			// The decoder closes the document when it stops, after any page it is rendering.
			decoder.interrupt();
		} else if (document != null) {
			document.close();
		}
	}

	private void deliver(PageRequest request, Bitmap bitmap) {
		BitmapDelivery delivery = new BitmapDelivery(request.callback, bitmap);
		if (view != null) {
			view.post(delivery);
		} else {
			delivery.run();
		}
	}

	private class Decoder implements Runnable {
		@Override
		public void run() {
			try {
				while (!closed) {
					PageRequest request = queue.take();
					Bitmap bitmap = null;
					try {
						bitmap = document.renderPage(request.page, request.zoom, request.slice);
					} catch (IOException | RuntimeException e) {
						e.printStackTrace();
					}
					synchronized (pending) {
						pending.remove(request);
					}
					if (bitmap != null && !closed) {
						deliver(request, bitmap);
					}
				}
			} catch (InterruptedException e) {
				// close() stops the decoder
			} finally {
				document.close();
			}
		}
	}

	private static class BitmapDelivery implements Runnable {
		private final Event callback;
		private final Bitmap bitmap;

		BitmapDelivery(Event callback, Bitmap bitmap) {
			this.callback = callback;
			this.bitmap = bitmap;
		}

		@Override
		public void run() {
			callback.onBitmapLoaded(bitmap);
		}
	}

	private static class PageRequest implements Comparable<PageRequest> {
		final Object requester;
		final int page;
		final Event callback;
		final float zoom;
		final RectF slice;
		final int code;
		final long order;

		PageRequest(Object requester, int page, Event callback, float zoom, RectF slice, int code,
				long order) {
			this.requester = requester;
			this.page = page;
			this.callback = callback;
			this.zoom = zoom;
			this.slice = slice;
			this.code = code;
			this.order = order;
		}

		@Override
		public int compareTo(PageRequest other) {
			if (code != other.code) {
				return code < other.code ? -1 : 1;
			}
			return Long.compare(order, other.order);
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PageRequest)) {
				return false;
			}
			PageRequest other = (PageRequest) o;
			return requester == other.requester && page == other.page && zoom == other.zoom
					&& (slice == null ? other.slice == null : slice.equals(other.slice));
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(requester) * 31 + page;
		}
	}
}
