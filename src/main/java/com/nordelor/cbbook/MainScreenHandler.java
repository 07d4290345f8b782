/*
 * Main-thread dispatcher for the main screen: other code posts message codes, and this switch maps
 * each code to a screen action. Codes 1 to 8 cover reset, tip bubbles, toasts, showing and
 * dismissing the progress dialog, grid reloads, alerts and item redraws. Codes 33 to 37 and 49 to
 * 51 switch pages through PageManager. Codes 38 to 41 refresh the catalog, grid or search list, or
 * show a network-error toast.
 */
package com.nordelor.cbbook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.readerui.FlipControl;
import com.nordelor.ui.page.PageManager;

class MainScreenHandler extends Handler {
	final MainScreen screen;
	MainScreenHandler(MainScreen screen){
		this.screen=screen;
	}
	
	 public void handleMessage(Message msg ){
	  	switch(msg.what){
	  		case 1:{//复位
	  			screen.reset();
	  			break;
	  		}
        case 2:{//显示气泡
        	MainScreen.showTipFromBundle(screen, msg.getData());
            break;
        }	
	    // Message 3 needs a Bundle holding an int "time", used as the toast duration, and a String
	    // "message".
	    case 3:{//显示toast
        	Bundle data = msg.getData();
            screen.toast.setDuration(data.getInt("time"));
            screen.toast.setText(data.getString("message"));
            screen.toast.show();
			break;
		}	
		// Message 4 needs the ints "listenerId" and "messageId". messageId is a string resource id
		// resolved through the screen's context.
		case 4:{
			Bundle data = msg.getData();
			screen.tipDialog.showProgress(data.getInt("listenerId"), null, screen.getContext().getString(data.getInt("messageId")));
			break;
		}
		case 5:{
			screen.tipDialog.dismiss();
			break;
		}
	  		case 6:
	  			screen.bookcasePage.reloadGrid();
	  			break;
	  		case 7:
	  			MainScreen.showAlert(screen, (String) msg.obj);
	  			break;
	  		case 8:
	  			screen.bookcasePage.invalidateItems();
	  			break;
		  	case 33:			
	  			PageManager.getInstance().showBookcase(screen.self);
				break;
			case 34:			
				PageManager.getInstance().showCatalog();
				break;
			case 35:			
				PageManager.getInstance().showBookmark();
				break;
			case 36:			
				PageManager.getInstance().showSearch();
				break;
			case 37:			
				// The FlipControl returned by the reader page is registered on the activity
				// through setBookViewController.
				FlipControl flip2 = PageManager.getInstance().showReader();
				MyBookActivity.getInstance().setBookViewController(flip2);
				break;
			case 49:			
				PageManager.getInstance().showHelp();
				break;
			case 50:			
				PageManager.getInstance().showSystemSet();
				break;
			case 51:			
				PageManager.getInstance().showSkin();
				break;
			case 38:			
				// Only the catalog refresh checks for null, so the other refresh codes assume
				// their page already exists.
				if(screen.catalogPage != null){
				screen.catalogPage.refresh();
				}
				break;
			case 39:			
				screen.bookcasePage.reloadGrid();
				break;
			case 40:			
				Toast.makeText(screen.context, MyBookActivity.getInstance().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				break;
			case 41:				
				screen.searchPage.refreshList();
				break;
			default:
				break;
	  	}
		super.handleMessage(msg);
	 }
}
