/*
 * Receives the list of asset entries that a LoadThread built in the background.
 */
package com.nordelor.cbbook;

import java.util.List;

/**
 * 导入资源书籍的监听器
 */
public interface LoadCallback
{
  void onLoaded(boolean booleanValue, List<AssetEntry> list);
}
