/*
 * Keeps the bookstore's navigation state in one shared instance: the current source, a history of
 * visited pages with a cursor, and a cache of up to five replaced sources. openSource reuses the
 * current or a cached source for a URL before building a new one by type. Each page shown pushes a
 * history entry, which goBack later pops and reopens.
 */
package com.nordelor.bookstore.bookstack;

import com.nordelor.bookstore.Bookstore;
import com.nordelor.net.Request;
import com.nordelor.net.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SourceManager class.
 */
public class SourceManager {
	private static SourceManager instance = null;
	private BaseSource currentSource = null;
	private List history = null;
	private int historyIndex;
	private List cachedSources = null;
	/**
	 * Set by popHistory so the page it reopens does not push itself again. The next pushHistory
	 * call clears it.
	 */
	private boolean suppressPush = false;

	private static final int CACHE_CAPACITY = 5;

	/**
	 * Constructor.
	 */
	private SourceManager() {
		history = new ArrayList(5);
		cachedSources = new ArrayList(CACHE_CAPACITY);
	}

	/**
	 * Gets instance.
	 * 
	 * @return SourceManager
	 */
	public static SourceManager getInstance() {
		if (null == instance)
			instance = new SourceManager();

		return instance;
	}

	/**
	 * Gets current source.
	 * 
	 * @return BaseSource
	 */
	public BaseSource getCurrentSource() {
		return currentSource;
	}

	/**
	 * Sets current source.
	 * 
	 * @param source
	 *            BaseSource
	 */
	public void setCurrentSource(BaseSource source) {
		currentSource = source;
		String tag = currentSource.getTag();
		if (null == tag)
			Bookstore.getInstance().setTitleMode(1, null);
		else
			Bookstore.getInstance().setTitleMode(2, tag);
	}

	/**
	 * Opens source.
	 * 
	 * @param url
	 *            String
	 * @param title
	 *            String
	 * @param type
	 *            byte
	 * @param tag
	 *            String
	 * @return boolean
	 */
	public boolean openSource(String url, String title, byte type, String tag) {
		boolean success = false;
		if ((null == url) || (0 == url.length()))
			return success;

		// A URL that is already current, or found in the cache, is reused. Only otherwise is a new
		// source built.
		if (activateSource(url))
			success = true;
		else {
			BaseSource source = null;
			Request request = RequestManager.createRequest(url, title);
			// Any unlisted type leaves source null, so nothing opens and false is returned.
			switch (type) {
			case 2:
				source = new LocalSource(request);
				break;
			case 1:
				source = new FeedSource(request);
				break;
			case 3:
				source = new BookstackLoader(request);
			default:
				break;
			}

			if (null != source) {
				source.setTag(tag);
				success = source.activate();
			}
		}

		return success;
	}

	/**
	 * Activates source.
	 * 
	 * @param url
	 *            String
	 * @return boolean
	 */
	private boolean activateSource(String url) {
		if ((null == currentSource) || (!currentSource.isFor(url))) {
			BaseSource source = findCachedSource(url);
			if (null != source)
				source.activate();
			else
				return false;
		}

		return true;
	}

	/**
	 * Finds cached source.
	 * 
	 * @param url
	 *            String
	 * @return BaseSource
	 */
	public BaseSource findCachedSource(String url) {
		int size = cachedSources.size();
		for (int i = 0; i < size; ++i) {
			BaseSource source = (BaseSource) cachedSources.get(i);
			if (source.isFor(url)) {
				cachedSources.remove(source);
				return source;
			}
		}

		return null;
	}

	/**
	 * Pushes history.
	 * 
	 * @param item
	 *            HistoryEntry
	 */
	public void pushHistory(HistoryEntry item) {
		if ((null != item) && (false == suppressPush)) {
			int count = history.size();
			// Drops forward entries. For example, with history [A, B, C] at index 1, C is removed
			// and D is added, giving [A, B, D] at index 2.
			for (int i = historyIndex + 1; i < count; ++i)
				history.remove(historyIndex + 1);

			history.add(item);
			historyIndex = history.size() - 1;
		} else
			suppressPush = false;
	}

	/**
	 * Pops history.
	 * 
	 * @return HistoryEntry
	 */
	public HistoryEntry popHistory() {
		HistoryEntry entry = null;
		// After a push, the cursor points at the page on screen, so the entry before it is
		// returned. At index 0 there is none: null comes back and the index stays 0.
		--historyIndex;
		if (historyIndex < 0) {
			historyIndex = 0;
		} else {
			entry = (HistoryEntry) history.get(historyIndex);
			suppressPush = true;
		}

		return entry;
	}

	/**
	 * Caches source.
	 * 
	 * @param source
	 *            BaseSource
	 */
	public void cacheSource(BaseSource source) {
		if (!cachedSources.contains(source)) {
			cachedSources.add(source);
			trimCache();
		}
	}

	/**
	 * Shrinks cache.
	 */
	private void trimCache() {
		if (cachedSources.size() > CACHE_CAPACITY) {
			// Release least recently used caches.
			int releaseCount = cachedSources.size() - CACHE_CAPACITY;
			// cacheSource trims after every add, so the list exceeds capacity by one at most. A
			// sixth source gives releaseCount 1, and the oldest source, at index 0, is released.
			for (int i = 0; i < releaseCount; ++i, --releaseCount) {
				BaseSource head = (BaseSource) cachedSources.remove(0);
				head.release();
			}

			System.gc();
		}
	}

	/**
	 * Releases resources.
	 */
	public void release() {
		if (null != currentSource) {
			currentSource.release();
			currentSource = null;
		}
		// The next getInstance builds a fresh manager, while this one still clears its lists
		// below.
		instance = null;

		int c = cachedSources.size();
		for (int i = 0; i < c; ++i) {
			BaseSource source = (BaseSource) cachedSources.get(i);
			source.release();
		}
		cachedSources.clear();

		history.clear();
		System.gc();
	}
}
