package com.nordelor.book.xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Namespace-unaware pull reader over small XML files (container.xml, OPF, NCX), built on the
 * platform's XmlPullParser. Event codes are XmlPullParser's START_DOCUMENT 0, END_DOCUMENT 1,
 * START_TAG 2 and END_TAG 3, except that text comes back as TEXT (6). Tag and attribute names are
 * lower-cased and keep their prefix, so &lt;dc:Title&gt; reads as "dc:title" and navPoint as
 * "navpoint". Parser errors are reported as ExpressionException (ERROR_TYPE_XML_PASER).
 */
public class XmlTokenReader {
	/** Event code of a text run. */
	public static final int TEXT = 6;

	private XmlPullParser parser;

	public XmlTokenReader() {
	}

	public void setInput(InputStream stream, String encoding) throws ExpressionException {
		try {
			if (parser == null) {
				parser = XmlPullParserFactory.newInstance().newPullParser();
			}
			parser.setInput(stream, encoding);
		} catch (XmlPullParserException e) {
			throw new ExpressionException(ExpressionException.ERROR_TYPE_XML_PASER, e.getMessage());
		}
	}

	public int getEventType() throws ExpressionException {
		try {
			return map(parser.getEventType());
		} catch (XmlPullParserException e) {
			throw new ExpressionException(ExpressionException.ERROR_TYPE_XML_PASER, e.getMessage());
		}
	}

	public int next() throws ExpressionException, IOException {
		try {
			return map(parser.next());
		} catch (XmlPullParserException e) {
			throw new ExpressionException(ExpressionException.ERROR_TYPE_XML_PASER, e.getMessage());
		}
	}

	/** Lower-cased name of the current tag, or null when the event is not a tag. */
	public String getName() {
		String name = parser.getName();
		return name == null ? null : name.toLowerCase();
	}

	/** Value of the current tag's attribute of that name, ignoring case, or null. */
	public String getAttributeValue(String name) {
		int count = parser.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (name.equalsIgnoreCase(parser.getAttributeName(i))) {
				return parser.getAttributeValue(i);
			}
		}
		return null;
	}

	public String getText() {
		return parser.getText();
	}

	private static int map(int event) {
		return event == XmlPullParser.TEXT ? TEXT : event;
	}
}
