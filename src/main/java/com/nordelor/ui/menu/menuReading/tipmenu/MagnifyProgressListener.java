/*
 * Ties the zoom slider to the magnify panel's document view. Each progress change sets the zoom to
 * progress/100, so 150 gives 1.5, and shows "150%" as a tip. Selecting a value refreshes the view.
 */
package com.nordelor.ui.menu.menuReading.tipmenu;

import com.nordelor.ui.page.tipComponent.PageChangeListener;

import org.lanreren.pdfdroid.PdfContext;

class MagnifyProgressListener implements PageChangeListener {
    final Tip_Magnify magnify;

    MagnifyProgressListener(Tip_Magnify magnify) {
        this.magnify = magnify;
    }

    @Override
    public void onPageSelected(int progress) {
        magnify.documentView.refresh();
    }

    @Override
    public void onPageChanged(int progress) {
        magnify.documentView.setZoom(progress * 1.0f / 100);
        PdfContext.getInstance().getActivity().showTip(progress + "%");
    }
}
