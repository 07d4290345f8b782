/*
 * Base of the bookstore pages: each source wraps one Request and owns the list of views it puts
 * into the Bookstore source frame. activate either restores cached views or calls loadContent.
 * Network results return through onEnd, which sends image bytes to the views on the UI thread and
 * hands other responses to handleResponse. When one source replaces another, clearCurrentSource
 * hides the old views and caches the old source, and pushHistory records each page so goBack can
 * reopen it.
 */
package com.nordelor.bookstore.bookstack;

import android.view.View;
import android.view.ViewGroup;

import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.parse.ParseCallback;
import com.nordelor.bookstore.ui.BookStoreCallback;
import com.nordelor.bookstore.util.CommonUtils;
import com.nordelor.net.Request;
import com.nordelor.net.RequestManager;
import com.nordelor.net.TaskListener;
import com.nordelor.net.http.RequestTask;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

/**
 * BaseSource class.
 */
public abstract class BaseSource implements ParseCallback, TaskListener {

  protected Request entry = null;
  protected RequestManager downloader = null;
  /**
   * Views this source has added to the source frame, oldest first; null after release.
   */
  protected List views = null;
  /**
   * Set by FeedSource.loadContent once its request is submitted. activate then shows the cached
   * views instead of loading again.
   */
  protected boolean loaded = false;
  protected boolean downloading = false;
  protected boolean reloading = false;
  protected String tag = null;

  /**
   * Constructor.
   * 
   * @param entry Request
   */
  public BaseSource(Request entry) {
    this.entry = entry;
    downloader = RequestManager.getInstance();
  }

  /**
   * Activates source.
   * 
   * @return boolean
   */
  public boolean activate() {
    // Returns true in either branch, so a failed load shows up later through the callbacks, not
    // here.
    if (loaded) {
      showCachedViews();
    } else {
      loadContent();
    }

    return true;
  }

  /**
   * Loads content.
   */
  protected void loadContent() {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.nordelor.net.TaskListener#onStart(com.nordelor.net.http.RequestTask)
   */
  public void onStart(RequestTask task) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.nordelor.net.TaskListener#onEnd(com.nordelor.net.http.RequestTask)
   */
  public void onEnd(RequestTask task) {
    if (task.request.isSilent())
      return;

    Request request = task.request;
    // The title carries the response MIME type. A request with no title skips the image check and
    // goes to handleResponse.
    String mime = request.getTitle();
    if (null != mime
        && (mime.contains("image/jpeg") || mime.contains("image/png") || mime
            .contains("image/x-icon"))) {
      DataInputStream input = task.input;
      byte[] data = null;
      try {
        // An IOException leaves data null, so nothing is delivered and the failure is only
        // printed.
        data = CommonUtils.readAll(input);
      } catch (IOException e) {
        e.printStackTrace();
      }
      if (null != data)
        deliverImage(request, data);
    } else {
      handleResponse(task);
    }
  }

  /**
   * Delivers image.
   * 
   * @param request Request
   * @param data byte[]
   */
  protected void deliverImage(Request request, byte[] data) {
    Runnable downloadTask = new ImageDeliveryTask(this, request, data);
    // Views may only be touched on the UI thread, so the bytes are handed over in a Runnable.
    Bookstore.getInstance().runOnUiThread(downloadTask);
  }

  /**
   * Handles response.
   * 
   * @param task RequestTask
   * @return boolean
   */
  protected boolean handleResponse(RequestTask task) {
    return false;
  }

  /* (non-Javadoc)
   * @see
   * com.nordelor.net.TaskListener#onStateChanged(com.nordelor.net.http.RequestTask, byte)
   */
  public void onStateChanged(RequestTask task, byte state) {
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.parse.ParseCallback#onSuccess(java.lang.Object)
   */
  public void onSuccess(Object result) {
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.parse.ParseCallback#onStatus(byte)
   */
  public void onStatus(byte status) {
  }

  /**
   * Pushes history.
   */
  protected void pushHistory() {
    // Records the url, title, type and tag that SourceManager.openSource needs to rebuild this
    // page when goBack pops it.
    HistoryEntry item = new HistoryEntry(entry.getUrl(), entry.getTitle(),
        getType(), tag);
    SourceManager.getInstance().pushHistory(item);
  }

  /**
   * Executes on item event.
   * 
   * @param item Object
   */
  protected void onItem(Object item) {
  }

  /**
   * Shows cached views.
   */
  protected void showCachedViews() {
    // With nothing to restore, the frame and the current source stay unchanged.
    if ((null == views) || (0 == views.size()))
      return;

    clearCurrentSource();

    ViewGroup source = Bookstore.getSourceFrame();
    int size = views.size();
    for (int i = 0; i < size; ++i) {
      View view = (View) views.get(i);
      // Undoes the GONE that clearCurrentSource set when this source was replaced.
      view.setVisibility(View.VISIBLE);
      source.addView(view);
    }
    pushHistory();

    SourceManager.getInstance().setCurrentSource(this);
  }

  /**
   * Cache this source.
   */
  protected void cacheSource() {
    SourceManager manager = SourceManager.getInstance();
    manager.cacheSource(this);
  }

  /**
   * Goes back to previous UI.
   * 
   * @return boolean
   */
  public boolean goBack() {
    ViewGroup group = Bookstore.getSourceFrame();
    int count = group.getChildCount();
    boolean handled = false;
    // Several children mean sub-pages stacked on one source. The top one is removed from both the
    // frame and views; for example, child 2 of 3.
    if (count > 1) {
      View view = group.getChildAt(count - 1);
      group.removeViewAt(count - 1);
      views.remove(view);
      handled = true;
    } else if (1 == count) {
      HistoryEntry entry = SourceManager.getInstance().popHistory();
      if (null == entry)
        return false;

      SourceManager.getInstance().openSource(entry.url, entry.title,
          entry.type, entry.label);
      return true;
    }

    return handled;
  }

  /**
   * Gets views.
   * 
   * @return List
   */
  protected List getViews() {
    return views;
  }

  /**
   * Checks is it for URL.
   * 
   * @param url String
   * @return boolean
   */
  public boolean isFor(String url) {
    if (null == entry)
      return false;

    return entry.getUrl().equals(url);
  }

  /**
   * Clears current source.
   */
  protected void clearCurrentSource() {
    BaseSource current = SourceManager.getInstance().getCurrentSource();
    // A source that re-shows itself keeps its views in the frame. Only a different current source
    // is hidden and cached.
    if (equals(current))
      return;

    ViewGroup source = Bookstore.getSourceFrame();
    if (null != current) {
      List views = current.getViews();
      if (null != views) {
        int size = views.size();
        for (int i = 0; i < size; ++i) {
          View view = (View) views.get(i);
          view.setVisibility(View.GONE);
        }
      }
      // LocalSource skips caching, so only other sources can later be restored from the cache.
      current.cacheSource();
    }
    source.removeAllViews();
  }

  /**
   * Releases resources.
   */
  public void release() {
    if (null != views) {
      views.clear();
      views = null;
    }
  }

  /**
   * Starts downloading task.
   */
  public void startDownload(String url, String label, byte type) {
    if (null == url || 0 == url.length())
      return;

    Request downloadRequest = RequestManager.createSimpleRequest(url, label);
    downloadRequest.setType(type);
    downloadRequest.setCancelled(2 != type);
    downloadRequest.setListener(this);
    // Read by FeedLoadTask, which then passes the parsed feed to the existing views as an event
    // instead of opening it as a new page.
    downloading = true;
    downloader.submit(downloadRequest);
  }

  /**
   * Dispatches event from OPDS sources.
   * 
   * @param event Object
   * @param type byte
   */
  public void dispatchEvent(Object event, byte type) {
    // After release the event is dropped. Otherwise each BookStoreCallback view gets it and other
    // views are skipped.
    if (null == views)
      return;

    int size = views.size();
    for (int i = 0; i < size; ++i) {
      View view = (View) views.get(i);
      if (view instanceof BookStoreCallback) {
        BookStoreCallback callback = (BookStoreCallback) view;
        callback.onResult(event, type);
      }
    }
  }

  /**
   * Executes on page event.
   * 
   * @param page Object
   */
  public void onPage(Object page) {
  }

  /**
   * Downloads file.
   * 
   * @param url String
   * @param fileName String
   */
  public void downloadFile(String url, String fileName) {
  }

  /**
   * Checks is storage ready.
   * 
   * @return boolean
   */
  public boolean isStorageReady() {
    return (2 == RequestManager.getNetworkType());
  }

  /**
   * Gets type.
   * 
   * @return byte
   */
  protected abstract byte getType();

  /**
   * Sets tag.
   * 
   * @param tag String
   */
  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * Gets tag.
   * 
   * @return String
   */
  public String getTag() {
    return tag;
  }
}
