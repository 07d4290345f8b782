package com.nordelor.ui.menu.menuReading.tipmenu;

import android.view.View;
import android.widget.AdapterView;

class ProItemClickListener implements AdapterView.OnItemClickListener {
    // Jump to the page matching the selected page number
    final Tip_Pro_PDF proPdf;

    ProItemClickListener(Tip_Pro_PDF proPdf) {
        this.proPdf = proPdf;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position is zero-based. It is stored as currentPage before updateProgress and
        // refreshPageInfo run, and the label shows it plus one.
        proPdf.documentView.setPage(position);// Go to the given page
        proPdf.readingMenu.currentPage = position;// Set the current page of
        // ReadingMenu
        proPdf.currentPageText.setText(proPdf.readingMenu.currentPage + 1 + "");
        proPdf.readingMenu.handleAction(15);
        proPdf.readingMenu.updateProgress();
        proPdf.refreshPageInfo();
    }

}
