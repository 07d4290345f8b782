/*
 * Handler with no cases of its own: every message falls to the default branch and is passed to the
 * base Handler's handleMessage.
 */
package com.nordelor.cbbook;

import android.os.Handler;
import android.os.Message;

class MyBookHandler extends Handler {
    final MyBookActivity activity;
    MyBookHandler(MyBookActivity activity){
        this.activity=activity;
    }

    public void handleMessage(Message msg ){
        switch(msg.what){
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
