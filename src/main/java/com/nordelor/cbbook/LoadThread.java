/*
 * Background thread that lists one assets folder through BookAssetManager and passes true plus the
 * list to the callback on this same thread, so UI work there has to be posted to the main thread.
 */
package com.nordelor.cbbook;

class  LoadThread extends Thread
{
  final BookAssetManager outer;
  private final LoadCallback callback;
  private final String folder;
       
  LoadThread(BookAssetManager bookAssetManager, String tName, LoadCallback callback, String folderName)
  {
    super(tName);
    this.outer = bookAssetManager;
    this.callback = callback;
    this.folder = folderName;
  }

  @Override
  public void run()
  {
    this.callback.onLoaded(true, BookAssetManager.listAssets(this.outer, this.folder));
  }

}
