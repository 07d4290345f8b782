/*
 * Runs reader work on the controller's background looper, one message at a time, dispatching each
 * message type to the current page controller (`controller.mode`) or to the controller's save and
 * bookmark methods. The controller posts these messages: `MSG_ADJUST` and `MSG_GENERAL` go to the
 * front of the queue, and the others are appended. `MSG_LOAD` and `MSG_RENDER` re-post themselves,
 * so long work advances one step per message and queued messages can run between steps.
 */
package com.nordelor.book.reader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nordelor.book.parse.data.BlockInfo;

class ReaderHandler extends Handler {

	static final int MSG_ADJUST = 3;
        
        static final int MSG_GENERAL = 8;
        
        static final int MSG_LOAD = 2;
        
        static final int MSG_RENDER = 1;
            
        static final int MSG_ADD = 7;
        
        static final int MSG_REMOVE = 6;
        
        static final int MSG_ARANGE_SIZE = 9;

        static final int MSG_UPDATE_FIRST = 160;

        static final int MSG_SAVE_PROGRESS = 4;

        static final int MSG_ADD_BOOKMARK = 5;

        /**
         * Shared with the posting threads; each message reads `bookOpen` and the current `mode`
         * from it when it is handled, not when it was sent.
         */
        final ReaderController controller;

	public ReaderHandler(ReaderController controller, Looper looper) {
            super(looper);
            this.controller = controller;
	}

	
            
	@Override
	public void handleMessage(Message message) {
            // `bookOpen` is set by `applyRequest` and cleared by `closeBook`, so messages still
            // queued after a close are dropped here.
            if (!controller.bookOpen) {
                    return;
            }
            
            // Any exception is printed and that message is dropped, so the looper thread keeps
            // serving later messages.
            try {                                                
            switch (message.what) {	
                case MSG_GENERAL:
                    controller.mode.handleMessage(message);
                    break;
                    
                case MSG_LOAD:
                    controller.mode.reset();
                    // Re-queued at the back rather than looped in place, so front-queued adjust
                    // and general messages can run between chunks; it stops once loading ends or
                    // the start is reached.
                    if (controller.mode.isLoading() && !controller.mode.isAtStart()) {
                            sendEmptyMessage(MSG_LOAD);
                    }
                    break;
                    
                case MSG_RENDER:
                    controller.mode.recycleBitmaps();
                    // Same self-posting pattern, repeating only in image mode until the end is
                    // reached.
                    if (controller.mode.isImageMode() && !controller.mode.isAtEnd()) {
                            sendEmptyMessage(MSG_RENDER);
                    }
                    break;
                    
                case MSG_UPDATE_FIRST:
                    if (controller.mode.isLoading()) {
                        // Works on the first entry of `pages`, and `MSG_ARANGE_SIZE` below works
                        // on the last; an empty list throws, which the catch absorbs.
                        controller.mode.pageFitter.onItemUpdated((BlockInfo) controller.mode.pages.get(0), false);
                    }
                    break;
                    
                case MSG_ARANGE_SIZE:
                    if (controller.mode.isImageMode()) {
                        BlockInfo item = (BlockInfo) controller.mode.pages.get(controller.mode.pages.size() - 1);
                        controller.mode.pageFitter.onItemUpdated(item, true);
                    }
                    break;
                case MSG_ADD:
                    // `MSG_ADD` and `MSG_REMOVE` carry a `BlockInfo` in `obj`, set by `queueAdd`
                    // and `queueRemove`.
                    BlockInfo load = (BlockInfo) message.obj;
                    if (controller.mode.canPrepend(load)) {
                        controller.mode.onItemAdded(load);
                    }
                    break;
                    
                case MSG_ADJUST:
                    controller.mode.invalidate();
                    break;
                    
                    
                case MSG_REMOVE:
                    BlockInfo rm = (BlockInfo) message.obj;
                    if (controller.mode.canAppend(rm)) {
                        controller.mode.removeItem(rm);
                    }       
                    break;
                    
                // The sender supplies a `Bundle` with keys `bookid`, `chapterid`, `charIndex`,
                // `text`, `progress` and `segmentId`; a missing int key reads as 0 and a missing
                // string as null.
                case MSG_SAVE_PROGRESS:
                    Bundle data = message.getData();
                    int bookId = data.getInt("bookid");
                    controller.saveProgress(bookId,data.getInt("chapterid"),data.getInt("charIndex"),data.getString("text"),data.getFloat("progress"),data.getInt("segmentId"));
                    break;
                    
                case MSG_ADD_BOOKMARK:
                	Bundle data1 = message.getData();
                	controller.addBookmark(data1.getInt("bookid"),data1.getInt("chapterid"),data1.getInt("charIndex"),data1.getString("text"),data1.getFloat("progress"),data1.getInt("segmentId"));
                    break;    

                default:
                    break;
            }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
	}	
}
