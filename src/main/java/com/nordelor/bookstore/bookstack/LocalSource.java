/*
 * Opens its URL through CommonUtils.openUrl on every activation, because loaded is never set. It
 * stays out of SourceManager's cache because cacheSource does nothing, and its type 2 matches
 * openSource's LocalSource case.
 */
package com.nordelor.bookstore.bookstack;

import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.util.CommonUtils;
import com.nordelor.net.Request;

/**
 * LocalSource class.
 */
public class LocalSource extends BaseSource {

  /**
   * Constructor.
   * 
   * @param request Request
   */
  public LocalSource(Request request) {
    super(request);
  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#loadContent()
   */
  protected void loadContent() {
    CommonUtils.openUrl(Bookstore.getInstance(), entry.getUrl());
  }

  /**
   * Cancels caching.
   */
  @Override
  protected void cacheSource() {

  }

  /* (non-Javadoc)
   * @see com.nordelor.bookstore.bookstack.BaseSource#getType()
   */
  protected byte getType() {
    return 2;
  }
}
