/*
 * SAX handler that turns one EPUB chapter's XHTML into the chapter's ordered items. Text in p and
 * h1–h6 is gathered in textBuffer and flushed as one indented text block (type 1) at the closing
 * tag. Loose body text becomes its own block, and img or SVG image elements are probed for size
 * and added as image blocks (type 4). Only content inside body is used.
 */
package com.nordelor.book.parse;

import android.graphics.BitmapFactory;

import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.CBBookChapter;
import com.nordelor.book.parse.data.TypedValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Epub图书章节内容解析处理.
 * 包含章节文本，处理每段换行
 */
class EpubContentHandler extends DefaultHandler {
	final CBEpubParser parser;
	CBBookChapter chapter;
	int chapterId;
	String baseDir;
	String currentTag = null;
	/**
	 * Next block index in the chapter; it advances only when a block is added.
	 */
	int itemIndex = 0;
	boolean inBody = false;
	/**
	 * Nested tags such as b or span leave the state unchanged, so their text joins the enclosing
	 * paragraph.
	 */
	CBEpubParser.enumParseState state = CBEpubParser.enumParseState.EPS_NULL;
	StringBuffer textBuffer = new StringBuffer();

	public EpubContentHandler(CBEpubParser p, CBBookChapter ch, String chPath) {
		parser = p;
		chapter = ch;
		chapterId = ch.m_chapterId;

		// Directory used by loadImage to resolve relative image paths; empty when chPath has no
		// parent.
		baseDir = new File(chPath).getParent();
		if (baseDir == null)
			baseDir = "";
		else if (baseDir.endsWith(File.separator)) {
			baseDir = baseDir.substring(0, baseDir.length());
		}
	}

	public void endDocument() throws SAXException {
		super.endDocument();
	}

	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Falls back to localName when the parser gives an empty qName.
		currentTag = (qName.length() == 0) ? localName : qName;

		if (currentTag.equals("body")) inBody = true;

		if (!inBody) { return; }

		if (currentTag.equals("p")) {
			state = CBEpubParser.enumParseState.EPS_PARAGRAPH;
		} else if (currentTag.equals("h1") || currentTag.equals("h2")
				|| currentTag.equals("h3") || currentTag.equals("h4")
				|| currentTag.equals("h5") || currentTag.equals("h6")) {
			state = CBEpubParser.enumParseState.EPS_HEAD;
		} else if (currentTag.equals("img")) {
			state = CBEpubParser.enumParseState.EPS_IMG;
			String src = attributes.getValue("src");
			loadImage(src);
		} else if (currentTag.equals("image")) { //图片 <image xlink:href="..."/>
			state = CBEpubParser.enumParseState.EPS_IMG;
			// SVG images hold their reference in xlink:href.
			String src = attributes.getValue("xlink:href");
			loadImage(src);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		qName = (qName.length() == 0 ? localName : qName);

		if (qName.equals("body")) {
			inBody = false;
		}

		// The body end returns here too, so it flushes nothing.
		if (!inBody) return;

		String s;
		if (qName.equals("p")) {
			state = CBEpubParser.enumParseState.EPS_NULL;

			s = textBuffer.toString();
			// Empty paragraphs add no block and use no index.
			if (s != null && s.length() > 0) {
				chapter.m_items.add(new BlockInfo(parser.bookId, chapterId,
						itemIndex++, 1, parser
								.indentText(s)));
			}
			// Clearing keeps one paragraph's text out of the next.
			textBuffer.delete(0, textBuffer.length());
		} else if (qName.equals("h1") || qName.equals("h2")
				|| qName.equals("h3") || qName.equals("h4")
				|| qName.equals("h5") || qName.equals("h6")) {
			state = CBEpubParser.enumParseState.EPS_NULL;

			s = textBuffer.toString();
			if (s != null && s.length() > 0) {
				chapter.m_items.add(new BlockInfo(parser.bookId, chapterId,
						itemIndex++, 1, parser
								.indentText(s)));
			}
			textBuffer.delete(0, textBuffer.length());
		}

		currentTag = null;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		if (!inBody) return;

		switch (state) {
		case EPS_PARAGRAPH:
		case EPS_HEAD:
			// SAX may split text over several calls; here the pieces are joined.
			textBuffer.append(ch, start, length);
			break;
		default:
			// 段落外的文本单独成块, 跳过单独的换行
			if (length <= 0)
				;
			else if (length == 1 && ch[start] == '\n')
				;
			else {
				// Outside a paragraph, including after an image since EPS_IMG falls here, each
				// call becomes its own block; a lone newline is skipped.
				chapter.m_items.add(new BlockInfo(parser.bookId, chapterId,
						itemIndex++, 1, parser
								.indentText(String.valueOf(ch, start, length))));
			}
			break;
		}
	}

	/**
	 * 读取章节中的图片尺寸, 加入图片块
	 */
	private void loadImage(String path) {

		path = CBEpubParser.resolvePath(baseDir, path);

		InputStream stream = parser.openEntry(path);
		if (stream != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only bounds are decoded, giving width and height without loading pixels.
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeStream(stream, null, options);
			} finally {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}

			// Images of unknown or zero size add no block.
			if (options.outWidth > 0 && options.outHeight > 0) {
				chapter.m_items
						.add(new BlockInfo(parser.bookId, chapterId,
								itemIndex++, 4,
								new TypedValue(options.outWidth,
										options.outHeight, path)));
			}
		}
	}
}
