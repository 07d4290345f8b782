/*
 * Detail page for one entry. It shows the entry's cover, offers a download or read button, and
 * opens a linked section. The setters supply the entry, downloader, cover view and button, and
 * must run before any callback or click uses them. updateDownloadButton sets the button's label
 * and downloadState, and onResult calls it on a null category 1 result. A click then starts a
 * download of the preferred format, opens another source, or opens the finished file, depending on
 * that state.
 */
package com.nordelor.bookstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.bookstore.Bookstore;
import com.nordelor.bookstore.BookstoreHelper;
import com.nordelor.bookstore.bookstack.BaseSource;
import com.nordelor.bookstore.bookstack.SourceManager;
import com.nordelor.bookstore.download.DownloadManager;
import com.nordelor.bookstore.opds.data.Entry;
import com.nordelor.bookstore.opds.data.Link;

import java.util.ArrayList;

public class IntroductionPage extends LinearLayout implements View.OnClickListener, View.OnTouchListener, BookStoreCallback {

    public IntroductionPage(Context context) {
        super(context);
    }

    public IntroductionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * -1 is the start value, and also the value for any download status other than 0, 1 or 2. Only
     * state 2 makes the button open the file.
     */
    int downloadState = -1;
    Button downloadButton;

    public void setDownloadButton(Button downloadButton) {
        this.downloadButton = downloadButton;
    }

    Entry entry;

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    BaseSource downloader;

    public void setDownloader(BaseSource downloader) {
        this.downloader = downloader;
    }

    ImageView coverView;

    public void setCoverView(ImageView coverView) {
        this.coverView = coverView;
    }

    Resources resources = Bookstore.getInstance().getResources();
    
    @Override
    public void onData(String url, byte[] data) {
        // Ignores bytes for any URL other than the entry's thumbnail href. If decoding fails, the
        // view is left with no image, because it is cleared first.
        if (url == null || data == null || entry.getThumbnailLink() == null
                || entry.getThumbnailLink().href == null  || !url.equals(entry.getThumbnailLink().href) ) return;
        coverView.setImageBitmap(null);
        coverView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download) {
            if (downloadState == -1) {
                // Picks the preferred download: the first type 4 link ends the search, type 6
                // beats an earlier type 5, and type 5 is used only if nothing is chosen yet.
                // Example: links typed 5, 6, 4 choose 5, then 6, then stop at 4.
                Link pref = null;
                for (int i = 0; i < entry.links.size(); i++) {
                    Link l = (Link) entry.links.get(i);
                    if (l.type == 4 && l.href != null) {
                        pref = l;
                        break;
                    }
                    if (l.type == 6 && l.href != null) {
                        if (pref == null) {
                            pref = l;
                        } else if (pref.type == 5) {
                            pref = l;
                        }
                    }
                    if (l.type == 5 && l.href != null && pref == null) {
                        pref = l;
                    }
                }
                // Keeps the last type 1 link that has an href, used only when no preferred format
                // exists.
                Link other = null;
                for (int i = 0; i < entry.links.size(); i++) {
                    Link l = (Link) entry.links.get(i);
                    if (l.type == 1 && l.href != null) {
                        other = l;
                    }
                }
                if (downloader != null && pref != null) {
                    // The file name is the title with its extension replaced. Example: a type 4
                    // link turns the title Book.txt into Book.epub, leaves Book.epub as it is, and
                    // turns an empty or null title into just .epub.
                    String fileName = entry.title;
                    String ext = pref.getFileExtension();
                    if (fileName != null && fileName.length() != 0) {
                        if (!fileName.endsWith(ext)) {
							int last = fileName.lastIndexOf(".");
							if (-1 != last) {
								fileName = fileName.substring(0, last);
							}
                            fileName += ext;
                        }
                    } else {
                        fileName = ext;
                    }
                    downloader.downloadFile(pref.href, fileName);
                    // After queuing the download, the page calls the app's back handler.
                    Bookstore.getInstance().handleBack();
                }
                else if(pref == null && other!=null && other.href!=null){
                    SourceManager.getInstance().openSource(other.href,"",(byte) 2,other.savePath);
                }
            } else if (downloadState == 2) {
                // In state 2, the book is opened from the path the download manager reports for
                // the same preferred link.
                BookstoreHelper.openBook(DownloadManager.getInstance().getFilePath(getDownloadLink().href, getContext()), getContext());
            }
        } else if (v.getId() != R.id.somelinkrefauthor && v.getId() == R.id.somelinkrefbook) {
            ArrayList links = entry.getSubsectionLinks();
            if (links != null && links.size() != 0) {
                Link link = (Link) links.get(0);
                if (link.type == 2) {
                    if (link.href != null) {
                        if (link.savePath != null)
                            SourceManager.getInstance().openSource(link.href, "", (byte) 1, link.savePath);
                        else {
                            SourceManager.getInstance().openSource(link.href, "", (byte) 1, "/");
                        }
                    }
                } else if (link.type == 1) {
                    if (link.href != null) {
                        if (link.savePath != null)
                            SourceManager.getInstance().openSource(link.href, "", (byte) 2, link.savePath);
                        else
                            SourceManager.getInstance().openSource(link.href, "", (byte) 2, link.savePath);
                    }
                }
            } else {
                Toast.makeText(Bookstore.getInstance(), resources
                        .getString(R.string.bookstore_introduction_no_link),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true, so every touch delivered through this listener counts as handled.
        return true;
    }

    /**
     * Uses the same preference order as the click handler's first loop. Returns null when no link
     * of type 4, 5 or 6 has an href.
     */
    public Link getDownloadLink() {
        Link pref = null;
        for (int i = 0; i < entry.links.size(); i++) {
            Link l = (Link) entry.links.get(i);
            if (l.type == 4 && l.href != null) {
                pref = l;
                break;
            }
            if (l.type == 6 && l.href != null) {
                if (pref == null) {
                    pref = l;
                } else if (pref.type == 5) {
                    pref = l;
                }
            }
            if (l.type == 5 && l.href != null && pref == null) {
                pref = l;
            }
        }
        return pref;
    }
    
    /**
     * Without a preferred link this does nothing, so the label and state stay as they were.
     * Statuses 0 and 1 share the downloading label but set different states.
     */
    public void updateDownloadButton(){
        Link pref = getDownloadLink();
        if (pref != null && pref.href != null) {
            int status = DownloadManager.getInstance().getStatus(pref.href);
            if(status == 2){
                downloadButton.setText(resources.getString(R.string.bookstore_homepage_read));
                downloadState = 2;
            }else if(status == 0){
                downloadButton.setText(resources.getString(R.string.bookstore_homepage_downloading));
                downloadState = 0;
            }else if(status == 1){
                downloadButton.setText(resources.getString(R.string.bookstore_homepage_downloading));
                downloadState = 1;
            }else{
                downloadButton.setText(resources.getString(R.string.bookstore_homepage_download_immedialy));
                downloadState = -1;
            }
        }
    }

    @Override
    public void onResult(Object result, byte requestCategory) {
        // Only a null result with category 1 refreshes the button; all other results are ignored.
        if(result==null&&requestCategory==1){
            updateDownloadButton();
        }
    }
}
