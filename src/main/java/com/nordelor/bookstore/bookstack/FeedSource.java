package com.nordelor.bookstore.bookstack;

import android.view.View;
import android.view.ViewGroup;

import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.BookstoreHelper;
import com.nordelor.bookstore.download.DownloadListener;
import com.nordelor.bookstore.download.DownloadManager;
import com.nordelor.bookstore.opds.data.ATOMFeed;
import com.nordelor.bookstore.parse.OpdsParser;
import com.nordelor.bookstore.ui.BookStoreViewFactory;
import com.nordelor.net.Request;
import com.nordelor.net.http.RequestTask;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FeedSource class.
 */
public class FeedSource extends BaseSource implements DownloadListener {

  // Initial capacity of the view list.
  private static final int DEFAULT_VIEW_CAPACITY = 2;

  /**
   * Constructor.
   * 
   * @param request Request
   */
  public FeedSource(Request request) {
    super(request);
    // The view list is created only here. After release() sets it to null, onItem and
    // dispatchEvent do nothing.
    views = new ArrayList(DEFAULT_VIEW_CAPACITY);
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#loadContent()
   */
  protected void loadContent() {
    entry.setListener(this);
    downloader.submit(entry);
    // Set once the request is submitted, not when it completes, so a later activate shows the
    // cached views.
    loaded = true;
  }

  protected boolean handleResponse(RequestTask task) {
    // Handle ATOM feed.
    String title = task.request.getTitle();
    // The request title carries the MIME type here, as in BaseSource.onEnd. Only ATOM responses
    // are parsed; anything else but a picture request retries through the local bookstore with
    // type 3.
    if (title.contains("application/atom+xml")) {
      DataInputStream input = task.input;
      // The parser reports back through this source's onSuccess and onStatus.
      new OpdsParser(input, this, entry.getUrl());

      return true;
    }

    // Type 2 requests fetch pictures (thumbnails, covers). One that brought no picture is
    // dropped: only the picture failed, not the catalog.
    if (2 == task.request.getType())
      return false;

    retryLocal((byte) 3);
    return false;
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.parse.ParseCallback#onSuccess(java.lang.Object)
   */
  public void onSuccess(Object feed) {
    if (feed instanceof ATOMFeed) {
      ATOMFeed res = (ATOMFeed) feed;
      Runnable setTask = new FeedLoadTask(this, res);
      Bookstore.getInstance().runOnUiThread(setTask);
    }
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.parse.ParseCallback#onStatus(byte)
   */
  public void onStatus(byte status) {
    // Status 1 shows the error toast and status 2 retries through the local bookstore. Other
    // statuses are ignored.
    if (1 == status) {
      showOpenError();
    } else if (2 == status) {
      retryLocal((byte) 3);
    }
  }

  /**
   * Shows opening error toast.
   */
  protected void showOpenError() {
    Runnable toastTask = new CannotOpenToast(this);
    Bookstore.getInstance().runOnUiThread(toastTask);
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#onStateChanged(com.nordelor.net.http.RequestTask,
   * byte)
   */
  public void onStateChanged(RequestTask task, byte state) {
    super.onStateChanged(task, state);

    // Only requests of type 1 are checked: state 2 retries locally with type 4, and state 1 shows
    // the error toast.
    if (1 == task.request.getType()) {
      if (2 == state) {
        retryLocal((byte) 4);
      } else if (1 == state) {
        showOpenError();
      }
    }
  }

  /**
   * Retries local source.
   * 
   * @param type Retry type
   */
  protected void retryLocal(final byte type) {
    BaseSource current = SourceManager.getInstance().getCurrentSource();
    if (null != current && 3 == current.getType()
        && current.entry.getUrl().equals("local://bookstore")) {
      Runnable retryTask = new RetrySource(this, current, type);
      Bookstore.getInstance().runOnUiThread(retryTask);
    } else {
      showOpenError();
    }
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#onItem(java.lang.Object)
   */
  public void onItem(Object item) {
    // Items arriving after release are dropped.
    if (null == views)
      return;

    View view = BookStoreViewFactory.createView(item, this);
    views.add(view);

    // Hides and caches the previous current source and empties the frame. If this source is
    // already current, the new view stacks on top and goBack can pop it.
    clearCurrentSource();
    ViewGroup source = Bookstore.getSourceFrame();
    source.addView(view);
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#onPage(java.lang.Object)
   */
  public void onPage(Object page) {
    onItem(page);
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#getType()
   */
  protected byte getType() {
    // Type 1 matches the FeedSource case in SourceManager.openSource and is what history records.
    return 1;
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#downloadFile(java.lang.String,
   * java.lang.String)
   */
  public void downloadFile(String url, String fileName) {
    // Both this source and a BookstoreHelper get download callbacks: this one refreshes its views,
    // and the helper adds the finished file as a local book.
    List listeners = new ArrayList();
    listeners.add(this);
    listeners.add(new BookstoreHelper());
    DownloadManager.getInstance().addTask(url, fileName,
        "/GOBook/bookstore/", listeners);
  }

  /**
   * @see com.nordelor.bookstore.download.DownloadListener#onStart()
   */
  public void onStart() {
    BaseSource current = SourceManager.getInstance().getCurrentSource();
    // A released source, a missing request or no current source skips the toast.
    if (null == current || null == entry || null == views)
      return;

    Request request = current.entry;

    // The toast shows only while the bookstore tab is visible and this source's request matches
    // the current source's.
    if (Bookstore.getInstance().bookstoreTab && entry.isSameRequest(request)) {
      Runnable downloadTask = new DownloadingToast(this);
      Bookstore.getInstance().runOnUiThread(downloadTask);
    }
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.download.DownloadListener#onProgress(long, long)
   */
  public void onProgress(long progress, long size) {
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.download.DownloadListener#onFileProgress(java.lang.String,
   * long, long)
   */
  public void onFileProgress(String finalUrl, long downloaded, long size) {
    // Refresh the views.
    Runnable refreshTask = new ProgressRefreshTask(this);
    // Every progress callback posts one refresh to the UI thread.
    Bookstore.getInstance().runOnUiThread(refreshTask);
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.download.DownloadListener#onFileAdded(java.lang.String,
   * java.lang.String, long, java.lang.String)
   */
  public void onFileAdded(String filePath, String id, long size, String author) {
    // Refresh the views.
    Runnable refreshTask = new CompleteRefreshTask(this);
    Bookstore.getInstance().runOnUiThread(refreshTask);
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.download.DownloadListener#onError(java.lang.String)
   */
  public void onError(String message) {
  }
}
