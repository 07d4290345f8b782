/*
 * Click listener that ignores the clicked view and opens MFBookCatalogActivity from the stored
 * activity through ActivityLauncher, passing null as the third argument.
 */
package com.nordelor.cbbook;

import android.view.View;

import com.nordelor.ireader.MFBookCatalogActivity;
import com.nordelor.util2.ActivityLauncher;

class OpenCatalogListener implements View.OnClickListener {
    OpenCatalogListener(MyBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityLauncher.launch(activity, MFBookCatalogActivity.class, null);
    }

    final MyBookActivity activity;
}
