package org.lanreren.pdfdroid;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DocumentModel;

/**
 * The PDF viewer that ReaderController starts for a book of type 4: a BaseViewerActivity whose
 * document model decodes PDF pages.
 */
public class PdfViewerActivity extends BaseViewerActivity {
	@Override
	protected DocumentModel createDocumentModel() {
		return new DocumentModel();
	}
}
