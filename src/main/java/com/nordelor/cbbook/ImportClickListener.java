package com.nordelor.cbbook;

import android.view.View;

/**
 * Click listener that opens the browser's import dialog through showImportDialog on every click.
 */
class ImportClickListener implements View.OnClickListener {
    final DirBrowser browser;

    ImportClickListener(DirBrowser browser) {
        this.browser = browser;
    }

    public void onClick(View v) {
        browser.showImportDialog();
    }
}
