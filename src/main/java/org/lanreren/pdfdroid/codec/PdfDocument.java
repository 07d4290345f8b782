package org.lanreren.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * An open PDF file, decoded by Apache PDFBox: page count and sizes, pages rendered to Bitmaps, and
 * the outline as titles with the 0-based page each one points at. Rendering is not thread-safe:
 * DocumentModel calls renderPage from its one decoding thread only.
 */
public class PdfDocument {
	/** Page index of each outline entry, in the order of getOutlineTitles. */
	public long[] outlineOffsets = new long[0];

	private final List<String> outlineTitles = new ArrayList<String>();
	private final PDDocument document;
	private final PDFRenderer renderer;
	private final float[] pageWidths;
	private final float[] pageHeights;

	public static PdfDocument open(File file) throws IOException {
		return new PdfDocument(Loader.loadPDF(file));
	}

	public static PdfDocument open(InputStream in) throws IOException {
		try {
			return new PdfDocument(Loader.loadPDF(new RandomAccessReadBuffer(in)));
		} finally {
			in.close();
		}
	}

	private PdfDocument(PDDocument document) throws IOException {
		this.document = document;
		renderer = new PDFRenderer(document);
		int count = document.getNumberOfPages();
		pageWidths = new float[count];
		pageHeights = new float[count];
		// Sizes are read once here, so the UI thread never touches the document while a page
		// renders. A page turned by 90 or 270 degrees swaps its sides.
		for (int i = 0; i < count; i++) {
			PDPage page = document.getPage(i);
			PDRectangle box = page.getCropBox();
			boolean turned = page.getRotation() % 180 != 0;
			pageWidths[i] = turned ? box.getHeight() : box.getWidth();
			pageHeights[i] = turned ? box.getWidth() : box.getHeight();
		}
		readOutline();
	}

	private void readOutline() {
		PDDocumentOutline outline = document.getDocumentCatalog()
				.getDocumentOutline();
		List<Long> offsets = new ArrayList<Long>();
		if (outline != null) {
			addOutlineItems(outline, offsets);
		}
		outlineOffsets = new long[offsets.size()];
		for (int i = 0; i < outlineOffsets.length; i++) {
			outlineOffsets[i] = offsets.get(i);
		}
	}

	// Depth first, so each entry is followed by its children, as in a table of contents. Entries
	// that lead to no page are left out, their children are kept.
	private void addOutlineItems(PDOutlineNode node, List<Long> offsets) {
		for (PDOutlineItem item : node.children()) {
			int page = -1;
			try {
				PDPage target = item.findDestinationPage(document);
				if (target != null) {
					page = document.getPages().indexOf(target);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (page >= 0) {
				String title = item.getTitle();
				outlineTitles.add(title == null ? "" : title.trim());
				offsets.add((long) page);
			}
			addOutlineItems(item, offsets);
		}
	}

	/** The outline titles, a fresh list each call. */
	public List getOutlineTitles() {
		return new ArrayList<String>(outlineTitles);
	}

	public int getPageCount() {
		return pageWidths.length;
	}

	/** Page width in PDF points (1/72 inch). */
	public float getPageWidth(int page) {
		return pageWidths[page];
	}

	public float getPageHeight(int page) {
		return pageHeights[page];
	}

	/**
	 * Renders a page at scale pixels per point; slice, in fractions of the page (0..1), keeps only
	 * that part, null keeps the whole page.
	 */
	public Bitmap renderPage(int page, float scale, RectF slice) throws IOException {
		BufferedImage image = renderer.renderImage(page, scale, ImageType.RGB);
		if (slice != null) {
			int x = (int) (slice.left * image.getWidth());
			int y = (int) (slice.top * image.getHeight());
			int w = Math.max(1, (int) (slice.width() * image.getWidth()));
			int h = Math.max(1, (int) (slice.height() * image.getHeight()));
			image = image.getSubimage(x, y, Math.min(w, image.getWidth() - x),
					Math.min(h, image.getHeight() - y));
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	public void close() {
		try {
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
