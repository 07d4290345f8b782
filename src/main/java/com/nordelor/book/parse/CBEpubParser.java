/*
 * Opens an EPUB zip archive and turns it into chapters of text blocks for a reader. isOpenable
 * runs loadBook: it finds the OPF path through META-INF/container.xml, reads the manifest and
 * spine into chapter entries, then merges in NCX navPoints to get labels. It then weights each
 * chapter by its entry size, so reading progress can be mapped to a chapter and back. Chapters are
 * parsed only when asked for and cached one at a time in currentChapter, which all item-navigation
 * methods share. open() saves the parsed state to an info file and isValid() restores it; getCover
 * tries a chain of ways to find a cover image.
 */
package com.nordelor.book.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordelor.book.env.DisplayConfig;
import com.nordelor.book.parse.data.BlockInfo;
import com.nordelor.book.parse.data.CBBookChapter;
import com.nordelor.book.parse.data.ChapterIndex;
import com.nordelor.book.parse.data.TypedValue;
import com.nordelor.book.parse.epub.CBMultiMap;
import com.nordelor.book.parse.epub.SortedList;
import com.nordelor.book.xml.ExpressionException;
import com.nordelor.book.xml.XmlTokenReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CBEpubParser extends BookParser{
	/**
	 * The only chapter whose blocks are kept in memory; each lookup method calls loadChapter again
	 * whenever it is asked for a different chapter id.
	 */
	private CBBookChapter currentChapter;// 记录当前章节
	/**
	 * ManifestItem entries from the OPF, cleared at the start of every parseOpf and searched by id
	 * in document order.
	 */
	private List manifestItems = new LinkedList();
	/**
	 * Directory of the OPF inside the archive, with a trailing separator when not empty; it is
	 * prefixed to every manifest and NCX href to form an entry name.
	 */
	protected String baseDir = "";
	private String tocId;
	private String tocPath;
	protected CBMultiMap metadata = new CBMultiMap();
	protected String coverPath;
	/**
	 * Spine entries come first, followed by NCX entries, until loadBook merges the two.
	 */
	protected EpubDirectory chapters = new EpubDirectory();// 书籍目录
	/**
	 * Sum of chapter entry sizes; it stays -1 until isOpenable runs, and isValidState refuses to
	 * save any state where it is not positive.
	 */
	protected int totalCharCount = -1;// 书籍总字符数
	private ZipFile zipFile = null;
	/**
	 * Gates whether spine itemrefs become chapters in parseOpf; isValid sets it to true when no
	 * saved state can be read.
	 */
	private boolean needsReparse= true;


	
	/**
	 * Opens the archive at once; if this fails, zipFile stays null and isOpenable reports the book
	 * as unopenable.
	 */
	public CBEpubParser(int id,String filePath) {
		super(id,1,filePath);
		try {
			zipFile = new ZipFile(this.filePath);
		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
		currentChapter = null;
	}

	@Override
	/**
	 * 判断书籍是否可被解析
	 */
	public boolean isOpenable() {
		boolean out = false;

		if(zipFile == null) {
			return out;
		}
		
		
		if(loadBook()) {// 解析目录
			totalCharCount = 0;
			for(int i = 0;i < chapters.size(); i++) {
				EpubChapterInfo chapter = (EpubChapterInfo)chapters.get(i);
				chapter.totalCharCount = (int)getEntrySize(chapter.content_src);
				totalCharCount = totalCharCount + chapter.totalCharCount;
			}
			out = true;
		}

		return out;
	}

	
	@Override
	public void close() {
		// open() saves the parsed state to the info file before the archive is closed.
		open();
		if( zipFile != null ) {
			try {
				zipFile.close();
				zipFile = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public ChapterIndex getContents() {
		// Lists one label per chapter, in the order of the chapter list after the merge in
		// loadBook.
		ChapterIndex lt = new ChapterIndex();
		lt.count = bookId;
		for(int i=0; i<chapters.size(); i++){
			EpubChapterInfo chapter = (EpubChapterInfo)chapters.get(i);
			lt.items.add(chapter.label);
		}
		return lt;
	}
	
	/**
	 * progress 1.0 would give an offset equal to the total, which no chapter contains because
	 * locateChar uses a strict test, so the offset is stepped back by one into the last chapter.
	 */
	private int[] locateProgress(float progress) {
		int char_offset = (int)(totalCharCount * progress);
		char_offset = (char_offset==totalCharCount ? char_offset-1 : char_offset);
		return locateChar(char_offset);
	}

	/**
	 * Returns {chapter index, position within that chapter in units of 1/10000}, or null when the
	 * offset lies past every chapter or the list is empty. Example with weights 1000 and 3000 and
	 * offset 2000: chapter 0 fails because 1000 is not greater than 2000, so sum becomes 1000;
	 * chapter 1 matches because 4000 > 2000; the position is (2000-1000)/3000*10000 = 3333.
	 */
	private int[] locateChar(int char_offset) {
		EpubChapterInfo cur = null;
		int total = -1;
		int sum = 0;
		int chapter_id = -1;

		for(int i = 0;i < chapters.size(); i++) {
			cur = (EpubChapterInfo)chapters.get(i);
			total = cur.totalCharCount;
			if(sum+total > char_offset) {
				chapter_id = i;
				break;
			}

			sum = sum + total;
		}

		if(chapter_id < 0) {
			return null;
		}

		int[] out = new int[2];
		out[0] = chapter_id;
		out[1] = (int)(((char_offset - sum)*1.0f/total)*10000);
		return out;
	}

	@Override
	public float getRatio(int chapterIndex, int pageIndex) {
		int real_total = 0;

		int total = 0;
		int sum = 0;
		EpubChapterInfo cur = null;
		for(int i = 0;i < chapters.size(); i++) {
			cur = (EpubChapterInfo)chapters.get(i);
			total = cur.totalCharCount;
			if(i < chapterIndex) {
				sum = sum + total;
				continue;
			}
			if(i == chapterIndex) {
				real_total = cur.realCharCount;
				break;
			}

			break;
		}
		if( real_total != 0 ) {
			sum = (int)(sum + total * ( pageIndex*1.0 / real_total ));
		}
		float out = sum*1.0f/totalCharCount;

		return out;
	}

	/**
	 * Order matters here: baseDir must be set before parseOpf, which prefixes it to spine paths.
	 * parseOpf must also run before parseNcx, because it sets tocPath and the NCX entries are
	 * appended after the spine entries counted in preCount. The result is true if the NCX parsed,
	 * or if at least one chapter exists anyway.
	 */
	private boolean loadBook() {
		boolean bSucc = false;

		String uri = findOpfPath();
		if(uri != null) {
			String opfDir = new File(uri).getParent();
			if(opfDir != null) {
				baseDir += opfDir;
			}
			if(baseDir == null) {
				baseDir = "";
			} else if(baseDir.length() > 0 && !baseDir.endsWith(File.separator)) {
				baseDir += File.separator;
			}
			if(parseOpf(uri)) {
				int preCount = chapters.size();
				bSucc = parseNcx(getNcxPath());
				// A navPoint whose content tag was never reached leaves a final entry with no
				// content_src. It is dropped because the merge loop below calls equals on
				// content_src.
				if(bSucc == false) {
					int sz = chapters.size();
					if(sz > 0 && ((EpubChapterInfo)chapters.get(sz-1)).content_src == null) {
						chapters.remove(sz-1);
					}
					bSucc = chapters.size() > 0;
				}
				// 用NCX中的目录项替换spine中路径相同的章节
				int currentIndex = 0;
				for(int k = preCount;k < chapters.size();k++) {
					EpubChapterInfo current = (EpubChapterInfo)chapters.get(k);
					for(int i = currentIndex;i < preCount && i < chapters.size();i++) {
						if(current.content_src.equals(((EpubChapterInfo)chapters.get(i)).content_src)) {
							chapters.remove(i);
							chapters.add(i, current);
							chapters.remove(k);
							k--;
							currentIndex = i + 1;
							break;
						}
					}
				}
				
				// Chapters without a title are labelled with their 1-based position, so the third
				// chapter becomes "3".
				for(int i = 0;i < chapters.size(); i++) {
					EpubChapterInfo current = (EpubChapterInfo)chapters.get(i);
					if(current.label == null || current.label.length() <= 0) {
						current.label = (i+1) + "";
					}
				}
			}
		}
		return bSucc;
	}
	
	/**
	 * Runs a SAX parse of one archive entry with the given handler. It returns true only if the
	 * entry opened and the parse finished without an exception.
	 */
	private boolean parseXml(String uri, DefaultHandler handler) {
		boolean bSucc = false;

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			reader.setContentHandler(handler);

			InputStream sha = openEntry(uri);
			if(null != sha) {
				reader.parse(new InputSource(sha));
				bSucc = true;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bSucc;
	}
	// 从META-INF/container.xml中找到opf路径
	public String findOpfPath()
	{
		//uri opf的路径
		String uri = null;
		
		// Returns the full-path attribute of the first rootfile element, or null if there is none
		// or reading fails. dc: text seen before that element is stored as metadata.
		InputStream stream = openEntry("META-INF/container.xml");
		if( null != stream ) {
			XmlTokenReader parser = null;
			int eventType = -1;
			String current = null;

			try {
				parser = new XmlTokenReader();
				// 在container.xml中读取opf的路径
				parser.setInput(stream,"utf-8");
				eventType = parser.getEventType();
				while (XmlPullParser.END_DOCUMENT != eventType) {
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							current = parser.getName();
							//得到full-path
							if(current.equals("rootfile")) {
								/*得到opf的内部路径*/
								uri = parser.getAttributeValue("full-path");
								// Returning from inside the try still runs the finally block, so
								// the stream is closed on this path too.
								return uri;
							}
							break;
						case XmlPullParser.END_TAG:
							if(current != null) {
								current = null;
							}
							break;
						case 6:// 文本
							if(current != null && current.startsWith("dc:") && current.length()>3) {
								String value = parser.getText();
								addMetadata(current.substring(3), value);
							}
							break;
					}
					eventType = parser.next();
				}
			} catch (ExpressionException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				BookFileUtil.closeQuietly(stream);
			}
		}

		return uri;
	}
	
	private String getNcxPath() {
		return baseDir+tocPath;
	}

	/**
	 * Builds manifestItems from item tags and appends one chapter per spine itemref. Chapters are
	 * not cleared here, so calling it again adds to the existing list. An itemref can only use
	 * manifest items already read, which is fine because the OPF puts the manifest before the
	 * spine. The method returns false only if the entry is missing or parsing throws.
	 */
	public boolean parseOpf(String uri) {
		boolean bSucc = false;

		if(uri == null) {
			return bSucc;
		}

		metadata.clear();
		manifestItems.clear();

		XmlTokenReader parser = null;

		InputStream stream = openEntry(uri);
		if(null==stream) {//container.xml中opf的路径在epub中不存在
			return bSucc;
		}

		int eventType = -1;
		String currentTag = null;
		enumParseOpf section = enumParseOpf.EPO_NULL;

		try {
			parser = new XmlTokenReader();
			parser.setInput(stream,"utf-8");
			eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						currentTag = parser.getName();//  item   itemref  manifest spine metadata
						if(currentTag.equals("item")) {
							ManifestItem item = new ManifestItem(parser.getAttributeValue("id"),
									parser.getAttributeValue("href"),
									parser.getAttributeValue("media-type"));
							manifestItems.add(item);
						} else if(currentTag.equals("spine")) {
							//NCX Document Identifier
							tocId = parser.getAttributeValue("toc");
							// The section is never reset after this point, so every itemref that
							// follows the spine start tag counts as a chapter.
							section = enumParseOpf.EPO_SPINE;
						} else if(needsReparse && section == enumParseOpf.EPO_SPINE && currentTag.equals("itemref")) {
							String idref = parser.getAttributeValue("idref");
							EpubChapterInfo chapter = null;
							if(idref != null) {
								String content = resolveManifestHref(idref);
								// An idref with no matching manifest id adds no chapter.
								if(null != content) {
									chapter = new EpubChapterInfo();
									chapter.content_src = baseDir+content;
									chapters.add(chapter);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if(currentTag != null) {
							currentTag = null;
						}
						break;
					case 6:// 文本
						if(currentTag != null && currentTag.startsWith("dc:") && currentTag.length()>3) {
							String value = parser.getText();
							addMetadata(currentTag.substring(3), value);
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (ExpressionException e) {
			e.printStackTrace();
			return bSucc;
		} catch (IOException e) {
			e.printStackTrace();
			return bSucc;
		} catch(Exception e) {
			e.printStackTrace();
			return bSucc;
		}

		// Finding the cover and the toc needs the complete manifest, so both run only after the
		// whole document has been read.
		findCoverImage(findCoverHref());

		tocPath = resolveManifestHref(tocId);
		bSucc = true;
		return bSucc;
	}

	/**
	 * Only tags inside navmap are used. Each navPoint creates an entry, inserted by playOrder, and
	 * chapterIndex records the list size just before that insert. Later content and text events
	 * write to the entry at that index. Only entries added during this call (at or past preCount)
	 * are ever changed.
	 */
	public boolean parseNcx(String uri) {
		boolean bSucc = false;

		InputStream stream = openEntry(uri);
		if(null==stream) {
			return bSucc;
		}
		
		EpubChapterInfo current = null;
		XmlTokenReader parser = null;
		int preCount = chapters.size();
		int eventType = -1;
		String currentTag = null;
		boolean parsingNavMap = false;
		int chapterIndex = preCount - 1;

		try {
			parser = new XmlTokenReader();
			parser.setInput(stream,"utf-8");
			eventType = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						currentTag = parser.getName();
						if(currentTag.equals("navmap")) {
							parsingNavMap = true;
							break;
						} else if(!parsingNavMap) {
							break;
						}

						if(currentTag.equals("navpoint")) {
							//此时ncx是有目录的
							chapterIndex = chapters.size();
							current = new EpubChapterInfo();
							try {
								// A playorder that is missing or not a number becomes -1.
								current.playOrder = Integer.parseInt(parser.getAttributeValue("playorder"));
							} catch (NumberFormatException e) {
								current.playOrder = -1;
							}
							current.id = parser.getAttributeValue("id");
							current.label = "";
							current.isNcxItem = true;
							// 按playOrder有序插入
							chapters.insertOrderly(current);
						} else if(chapterIndex >= preCount && chapterIndex < chapters.size()) {
							current = (EpubChapterInfo)chapters.get(chapterIndex);
							if(currentTag.equals("content")) {
								current.content_src = parser.getAttributeValue("src");
								// The fragment after '#' is removed so that several navPoints in
								// one file share one entry name. For example, "ch1.xhtml#s2"
								// becomes "ch1.xhtml". Because the test is sharp > 0, a src that
								// begins with '#' is kept whole.
								int sharp = current.content_src.indexOf('#');
								if(sharp > 0) {
									current.content_src = current.content_src.substring(0, sharp);
								}
								current.content_src = baseDir+current.content_src;
							}
						}
						break;
					case XmlPullParser.END_TAG:
						currentTag = parser.getName();
						if(currentTag == null) {
							break;
						}
						else if(currentTag.equals("navmap")) {
							parsingNavMap = false;
							bSucc = true;
							return bSucc;
						}
						currentTag = null;
						break;
					case 6:// 文本
						if(currentTag == null) {
							break;
						}
						if(chapterIndex >= preCount && chapterIndex < chapters.size()) {
							current = (EpubChapterInfo)chapters.get(chapterIndex);
							if(currentTag.equals("text")) {
								// Text events are added to the label. Once the label already holds
								// text, anything from a literal "</text>" onward is cut off.
								boolean isHaveInfo = current.label.length()>0;
								current.label += parser.getText();
								if(isHaveInfo) {
									int textEndIndex = current.label.indexOf("</text>");
									if(textEndIndex>0) {
										current.label = current.label.substring(0, textEndIndex);
									}
								}
								
							}
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (ExpressionException e) {
			e.printStackTrace();
			return bSucc;
		} catch (IOException e) {
			e.printStackTrace();
			return bSucc;
		} catch(Exception e) {
			e.printStackTrace();
			return bSucc;
		}

		bSucc = true;
		return bSucc;
	}

	public void addMetadata(String name, String val) {
		metadata.put(name, val);
	}

	/**
	 * Uses two streams on the same entry. The first is read only for the bounds in calcSampleSize
	 * and is closed here; decodeSampled closes the second one itself.
	 */
	public Bitmap loadCoverBitmap(int width, int height) {
		Bitmap out = null;
		if(coverPath != null) {
			InputStream isTmp = openEntry(coverPath);
			if(isTmp != null) {
				int inSampleSize = calcSampleSize(isTmp, width, height);
				out = decodeSampled(openEntry(coverPath), inSampleSize);

				try {
					isTmp.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return out;
	}
	
	/**
	 * Sets coverPath from the manifest href. If that href is an html, xml or xhtml page, coverPath
	 * is replaced by the first img src with a non-empty result, resolved against the page's
	 * directory. If the page has no img, coverPath stays the page path.
	 */
	private void findCoverImage(String href) {
		if(href == null) {
			coverPath = null;
			return;
		}
		coverPath = baseDir+href;

		if( coverPath.endsWith(".html")
				|| coverPath.endsWith(".xml")
				|| coverPath.endsWith(".xhtml") ) {

			String src = "";
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				
				InputStream stream = openEntry(coverPath);
				if(null != stream) {
					parser.setInput(stream, "utf-8");
					int eventType = parser.getEventType();
					while (XmlPullParser.END_DOCUMENT != eventType) {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							// 封面为html/xml页面时，取其中第一个img的src作为封面路径
							if(parser.getName().equals("img")) {
								// Reads the attribute with a null namespace from the standard
								// XmlPullParser, unlike the XmlTokenReader calls used elsewhere.
								src = parser.getAttributeValue(null, "src");
								String pageDir = new File(baseDir+href).getParent();
								coverPath = resolvePath(pageDir == null ? "" : pageDir, src);
								if(coverPath!=null && coverPath.length()>0)
									return;
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						case XmlPullParser.TEXT:
							break;
						}
						eventType = parser.next();
					}
					stream.close();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Joins a relative src to a directory and handles only one leading "../". Example:
	 * "OEBPS/Text" with "../Images/c.jpg" gives "OEBPS" + separator + "Images/c.jpg". An empty
	 * parentDir returns the suffix alone, and a null argument returns null.
	 */
	static String resolvePath(String parentDir, String suffix) {
		String out = null;
		if(parentDir != null && suffix != null ) {
			if(suffix.startsWith("../")) {
				if( parentDir.lastIndexOf('/') >= 0 ) {
					parentDir = parentDir.substring(0, parentDir.lastIndexOf('/'));
				}				
				suffix = suffix.substring(3);
			}
			out = suffix;
			if( parentDir.length() > 0 ) {
				out = parentDir + File.separator + suffix;
			}
		}

		return out;
	}

	/**
	 * Parses the chapter's XHTML into blocks through EpubContentHandler, then runs these passes in
	 * order: drop blank B blocks; add a placeholder if nothing is left; number the items, split
	 * long text and add up offsets; and finally move A blocks onto their next B block. The offsets
	 * and counts found here set realCharCount and segmentsCount, which the progress methods depend
	 * on. An index out of range returns null.
	 */
	public CBBookChapter loadChapter(int m_chapterId) {
		CBBookChapter out = null;
		if(m_chapterId >= 0 && m_chapterId < chapters.size()) {
			out = new CBBookChapter();
			out.m_bookId = bookId;
			out.m_chapterId = m_chapterId;

			EpubChapterInfo chapter = (EpubChapterInfo)chapters.get(m_chapterId);
			if(chapter.content_src != null) {
				String html = chapter.content_src;
				EpubContentHandler handler = new EpubContentHandler(this,out,html);
				parseXml(html,handler);
				for( int k=0; k<out.m_items.size(); k++ ) {
					BlockInfo ts = (BlockInfo)out.m_items.get(k);
					if(ts.isBlockB()) {
						String text = (String)ts.payload;
						boolean bBlnk = true;
						for(int i=0; i<text.length(); i++) {
							char ch = text.charAt(i);
							// Counts as blank: ASCII space, ideographic space, no-break space
							// (160), CR and LF.
							if( ch!=' ' && ch!='　' && ch!=(char)160 && ch!='\r' && ch!='\n' ) {
								bBlnk = false;
								break;
							}
						}
						if( bBlnk ) {
							out.m_items.remove(k);
							// Stepping back after a removal keeps the next item from being
							// skipped.
							k--;
						}
					}
				}
				// Callers expect at least one item, so an empty chapter gets a block of spaces.
				if( out.m_items.size()<=0 ) {
					out.m_items.add( new BlockInfo(bookId,m_chapterId,0,1,"              ") );
				}

				int offset = 0;
				for( int k=0; k<out.m_items.size(); k++ ) {
					BlockInfo ts = (BlockInfo)out.m_items.get(k);
					// end holds the item's index, which getNextItem and getPreviousItem read as
					// the position in the chapter. offset is the running character count of the B
					// text before this item.
					ts.end = k;
					ts.offset = offset;

					if(ts.isBlockB()) {
						int ls = ((String)ts.payload).length();
						// Text longer than 16384 characters keeps its first 16384 here. The rest
						// goes into new blocks inserted right after it at k+1, k+2 and so on, and
						// later passes of this same loop number them. Example with 40000
						// characters: this block keeps [0,16384), and new blocks get [16384,32768)
						// and [32768,40000), with offsets 16384 apart.
						if( ls > 16*1024 ) {
							String text = (String)ts.payload;
							ts.payload = text.substring(0,16*1024);
							int procC = 16*1024;
							while( procC < ls ) {
								int index = procC/(16*1024);
								int procEnd = (procC+16*1024>ls) ? ls : procC+16*1024;

								BlockInfo sub = new BlockInfo(bookId,ts.start,-1,ts.type,text.substring(procC,procEnd));
								out.m_items.add(k+index,sub);
								procC += 16*1024;
							}
						}
						offset += ((String)ts.payload).length();
					}
				}
				chapter.realCharCount = offset;
				chapter.segmentsCount = out.m_items.size();

				// Each A block that is neither first nor last and is followed by a B block is
				// given an offset halfway into that B text. For example, a next block at offset
				// 100 with 40 characters gives the A block offset 120.
				for( int k=1; k<out.m_items.size()-1; k++ ) {
					BlockInfo ts = (BlockInfo)out.m_items.get(k);
					if(ts.isBlockA()) {
						BlockInfo ns = (BlockInfo)out.m_items.get(k+1);
						if(ns.isBlockB()) {
							int start = ns.offset;
							ts.offset = start+((String)ns.payload).length()/2;
						}
					}
				}
			} else {
				out.m_items.add(  new BlockInfo(bookId,m_chapterId,0,1,"              ") );
			}
		}
		return out;
	}

	private boolean saveState(CBEpubKeyInfo ebk) {
		ebk.baseDir = baseDir;
		ebk.coverPath = coverPath;
		ebk.metadata = metadata;
		ebk.chapters = chapters;
		ebk.totalCharCount = totalCharCount;
		return isValidState(ebk);
	}

	private boolean restoreState(CBEpubKeyInfo ebk) {
		boolean out = false;
		if(!isValidState(ebk)) {
			return out;
		}

		baseDir = ebk.baseDir;
		coverPath = ebk.coverPath;
		metadata = ebk.metadata;
		chapters = ebk.chapters;
		totalCharCount = ebk.totalCharCount;
		out = true;
		return out;
	}

	/**
	 * Rejects state with no chapters or a non-positive totalCharCount, so a book that was never
	 * sized through isOpenable is neither saved nor restored.
	 */
	private boolean isValidState(CBEpubKeyInfo ebk) {
		if(ebk == null || ebk.baseDir == null || ebk.metadata == null ||
				ebk.chapters == null || ebk.chapters.size() <= 0 ||
				ebk.totalCharCount <= 0) {
			return false;
		}
		return true;
	}

	@Override
	public void open() {
		// Writes the current parsed state to the info file when it is valid; it does not touch the
		// archive.
		CBEpubKeyInfo ebk = new CBEpubKeyInfo();
		if( saveState(ebk) ) {
			BookFileUtil.saveObject(getInfoFilePath(), ebk);
		}
	}

	@Override
	public boolean isValid() {
		boolean bSucc = false;
		Object obj = BookFileUtil.loadObject(getInfoFilePath());
		if( obj==null ) {
			File f = new File(getInfoFilePath());
			if( f.exists() && f.isFile() ) {
				f.delete();
			}
			needsReparse = true;
			return bSucc;
		}
		String clsName = obj.getClass().getName();
		if( !clsName.endsWith(".CBEpubKeyInfo") ) {
			return bSucc;
		}

		bSucc = restoreState((CBEpubKeyInfo)obj);
		return bSucc;
	}

	// 打开epub中某个条目的输入流
	final InputStream openEntry(String src) {
		InputStream in = null;

		if(src != null) {
			try {
				if( zipFile == null ) {
					zipFile = new ZipFile(filePath);
				}
				ZipEntry ze = null;
				try {
					ze = zipFile.getEntry(src);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// ZipFile已关闭时重新打开
					zipFile = new ZipFile(filePath);
					ze = zipFile.getEntry(src);
				}
				
				if(ze == null) {
					String tmp = src.replace('/', '\\');// 将/替换为\后再查找
					ze = zipFile.getEntry(tmp);
				}
				
				if(ze != null) {
					in = zipFile.getInputStream(ze);
				}
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		return in;
	}
	
	/**
	 * Same as openEntry but with no backslash retry; it is used for the fixed cover paths tried in
	 * getCover.
	 */
	private InputStream openEntryQuiet(String src) {
		InputStream in = null;

		if(src != null) {
			try {
				if( zipFile == null ) {
					zipFile = new ZipFile(filePath);
				}
				ZipEntry ze = null;
				try {
					ze = zipFile.getEntry(src);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					// ZipFile已关闭时重新打开
					zipFile = new ZipFile(filePath);
					ze = zipFile.getEntry(src);
				}
				
				if(ze != null) {
					in = zipFile.getInputStream(ze);
				}
			} catch (ZipException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		return in;
	}
	
	/**
	 * Returns the entry's uncompressed size as reported by ZipEntry.getSize, which is -1 when the
	 * archive does not record it. It returns 0 for a null src or a missing entry.
	 */
	private long getEntrySize(String src) {
		long ret = 0;
		if(src != null) {
			try {
				ZipEntry ze = null;
				try {
					ze = zipFile.getEntry(src);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					zipFile = new ZipFile(filePath);
					ze = zipFile.getEntry(src);
				}

				if(ze == null) {
					String tmp = src.replace('/', '\\');
					ze = zipFile.getEntry(tmp);
				}
				
				if(ze != null) {
					ret = ze.getSize();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	@Override
	public String getText(int chapterIndex, int recordIndex) {
		if(chapterIndex>=0 && chapterIndex<chapters.size() ){
			EpubChapterInfo chapter = (EpubChapterInfo)chapters.get(chapterIndex);
			return chapter.label;
		}
		return null;
	}
	
	@Override
	public BlockInfo getItemByProgress(float progress){
		int[] temp = locateProgress(progress);
		if(temp == null) {
			return null;
		}
		else {
			return this.getPageInChapter(temp[0], temp[1]*1.0f/10000);
		}
	}

	@Override
	public BlockInfo getItem(int c,int p) {
		BlockInfo lti = null;
		if( (currentChapter==null
				|| c!=currentChapter.m_chapterId) ) {
			currentChapter = loadChapter(c);
		}

		if(currentChapter!=null) {
			for(int i=0; i<currentChapter.m_items.size(); i++) {
				lti = (BlockInfo)currentChapter.m_items.get(i);

				int len = 0;
				if( lti.type == 1 ) {
					String txt = (String)lti.payload;
					len += txt.length();
				}
				if( p>=lti.offset && p<(lti.offset+len) ) {
					lti.length = p - lti.offset;
					return lti;
				}
			}
			lti = null;
		}
		return lti;
	}

	@Override
	public BlockInfo getChapterItem(int chapterIndex, int itemIndex){
		BlockInfo ti = null;
		if(chapterIndex<0 ||
				chapterIndex>=chapters.size()) {
			return ti;
		}
		
		if( (currentChapter==null 
				|| chapterIndex!=currentChapter.m_chapterId) ) {
			currentChapter = loadChapter(chapterIndex);
		}
		if(null!=currentChapter && itemIndex>=0 && itemIndex<currentChapter.m_items.size()) {
			ti = (BlockInfo)currentChapter.m_items.get(itemIndex);
		}
		return ti;
	}
	
	@Override
	public BlockInfo getNextItem(BlockInfo paraItem) {
		BlockInfo ti = null;
		if(paraItem == null) {
			return ti;
		}
		
		int chapterIndex = paraItem.start;
		int itemIndex = paraItem.end;
		if(currentChapter==null || chapterIndex!=currentChapter.m_chapterId){
			currentChapter = loadChapter(chapterIndex);
		}

		if(null!=currentChapter) {
			if(itemIndex<currentChapter.m_items.size()-1){
				ti = (BlockInfo)currentChapter.m_items.get(itemIndex+1);
			}else{
				ti = getChapterItem(chapterIndex+1,0);
			}
		}
		return ti;
	}
	
	@Override
	public BlockInfo getPreviousItem(BlockInfo paraItem) {
		BlockInfo ti = null;
		if(paraItem == null) {
			return ti;
		}
		
		int chapterIdx = paraItem.start;
		int itemIdx = paraItem.end;

		if(itemIdx > 0){
			ti = getChapterItem(chapterIdx,itemIdx-1);
		}else if(chapterIdx!=0){
			if(currentChapter==null || (chapterIdx-1)!=currentChapter.m_chapterId){
				currentChapter = loadChapter(chapterIdx-1);
			}

			if( currentChapter!=null &&
					currentChapter.m_items.size()>0){
				ti = (BlockInfo)currentChapter.m_items.get(currentChapter.m_items.size()-1);
			}
		}

		return ti;
	}
	
	@Override
	public boolean isLastItem(BlockInfo paraItem) {
		if(paraItem != null && paraItem.start == 0 && paraItem.end == 0) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isFirstItem(BlockInfo paraItem) {
		if(paraItem != null && paraItem.start == chapters.size()-1 &&
				paraItem.end == ((EpubChapterInfo)chapters.get(paraItem.start)).segmentsCount-1) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isChapterStart(BlockInfo paraItem) {
		if(paraItem == null) {
			return false;
		}
		int segementCount = ((EpubChapterInfo)chapters.get(paraItem.start)).segmentsCount;
		if(segementCount>=0) {
			return paraItem.end == segementCount-1;
		}
		
		return false;
	}

	/**
	 * Turns a fraction of the chapter into character p = realCharCount * progress. realCharCount
	 * is read after loadChapter so it is up to date. p of 0, or a p that no block contains,
	 * returns the first item.
	 */
	private BlockInfo getPageInChapter(int chapterIndex, float progress) {
		//加载列表中某个章节到内存
		if( (currentChapter==null
				|| chapterIndex!=currentChapter.m_chapterId) ) {
			currentChapter = loadChapter(chapterIndex);
		}

		BlockInfo lti = null;
		if( currentChapter!=null && currentChapter.m_items.size()>0 ) {
			int p = (int)( ((EpubChapterInfo)chapters.get(chapterIndex)).realCharCount * progress );
			if( p == 0 ) {
				if( currentChapter.m_items.size()>0 ) {
					lti = (BlockInfo)currentChapter.m_items.get(0);
				}
				return lti;
			}

			int i = 0;
			for(i=0; i<currentChapter.m_items.size(); i++) {
				lti = (BlockInfo)currentChapter.m_items.get(i);
				int len = 0;
				if( lti.type == 1 ) {
					String txt = (String)lti.payload;
					len += txt.length();
				}
				if( p>=lti.offset && p<(lti.offset+len) ) {
					lti.length = p - lti.offset;
					break;
				}
			}
			if( i==currentChapter.m_items.size() ) {
				lti = (BlockInfo)currentChapter.m_items.get(0);
			}
		}
		return lti;
	}

	@Override
	public void setPageIndex(int page){}
	
	/**
	 * Returns the href of the first manifest item with this id, or null.
	 */
	private String resolveManifestHref(String id) {
		String out = null;
		if(id != null) {
			for(int i = 0;i < manifestItems.size(); i++) {
				ManifestItem item = (ManifestItem)manifestItems.get(i);
				if(item.id != null && item.id.equals(id)) {
					out = item.href;
					break;
				}
			}
		}

		return out;
	}
	
	/**
	 * Tries, in this order: the item with id "cover"; the first image item whose id contains
	 * "cover"; then the first image item of any kind.
	 */
	private String findCoverHref() {
		String out = resolveManifestHref("cover");
		if( out == null ) {
			String out_second = null;
			for(int i = 0; i < manifestItems.size(); i++) {
				ManifestItem item = (ManifestItem)manifestItems.get(i);
				if(item.mediaType!=null && item.mediaType.startsWith("image/")) {
					if(out_second == null)
						out_second = item.href;
					if(item.id.contains("cover"))
					{
						out = item.href;
						break;
					}
				}
			}
			if(out==null)
				out = out_second;
		}

		return out;
	}
	
	@Override
	public Bitmap getCover() {
		int width = DisplayConfig.screenWidth/3;
		int height = DisplayConfig.screenHeight/3;
		if( width > height ) {
			width ^= height; height ^= width; width ^= height;
		}

		// 依次尝试各种方式查找封面
		Bitmap b = null;
		if( coverPath!=null ) {
			b = loadCoverBitmap(width, height);
			CoverCache.getInstance().saveCover(bookId, b);
		}
		else {
			b = loadCoverEntry("cover.jpg",width,height);
			if (b != null) {
				CoverCache.getInstance().saveCover(bookId, b);
			} else {
				b = loadCoverEntry("OPS/images/cover.jpg",width,height);
				if (b != null) {
					CoverCache.getInstance().saveCover(bookId, b);
				} else {
					b = loadCoverEntry("OEBPS/images/cover.jpg",width,height);
					if (b != null) {
						CoverCache.getInstance().saveCover(bookId, b);
					} else {
						b = findImageByName("cover.",width,height);
						if (b != null) {
							CoverCache.getInstance().saveCover(bookId, b);
						} else {
							b = findImageByName("cover",width,height);
							if (b != null) {
								CoverCache.getInstance().saveCover(bookId, b);
							}
							 else {
								 // 解析opf获取封面路径
									boolean bSucc = false;

									// Repeats loadBook's baseDir setup. parseOpf here also clears
									// metadata and the manifest and appends spine entries to
									// chapters.
									String uri = findOpfPath();
									if(uri != null) {
										String opfDir = new File(uri).getParent();
										if(opfDir != null) {
											baseDir += opfDir;
										}
										if(baseDir == null) {
											baseDir = "";
										} else if(baseDir.length() > 0 && !baseDir.endsWith(File.separator)) {
											baseDir += File.separator;
										}
										bSucc = parseOpf(uri);
									}
									if( bSucc ) {
										b = loadCoverBitmap(width, height);
										CoverCache.getInstance().saveCover(bookId, b);
									}
							 }
						}
					}
				}
			}
		}

		return b;
	}

	/**
	 * Returns null if the exact entry name is not in the archive; unlike openEntry, the name is
	 * not retried with backslashes.
	 */
	private Bitmap loadCoverEntry(String src, int width, int height) {
		Bitmap out = null;
		
		InputStream isTmp = openEntryQuiet(src);
		if(isTmp != null) {
			int inSampleSize = calcSampleSize(isTmp, width, height);
			out = decodeSampled(openEntryQuiet(src), inSampleSize);
		} else {
			return null;
		}

		try {
			isTmp.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return out;
	}
	
	/**
	 * Checks entries in archive order. The first entry whose name contains fileName and decodes to
	 * a bitmap is returned; an entry that does not decode gives null, so the scan goes on.
	 */
	private Bitmap findImageByName(String fileName, int width, int height) {
		try {
			if(zipFile == null) {
				zipFile = new ZipFile(filePath);
			}
			ZipEntry entry;
			
			Enumeration<? extends ZipEntry> en = zipFile.entries();
			while (en.hasMoreElements()) {
				entry = en.nextElement();
				if(entry.getName().contains(fileName)) {
					InputStream isTmp = zipFile.getInputStream(entry);
					int inSampleSize = calcSampleSize(isTmp, width, height);
					Bitmap out = decodeSampled(zipFile.getInputStream(entry), inSampleSize);
					
					try {
						isTmp.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if(out != null) {
						return out;
					}
				}
			}
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public Bitmap renderRegion(TypedValue v, int w, int h, int ws, int hs) {
		if( v==null || v.value==null ) {
			return null;
		}
		InputStream is = openEntry( (String)v.value );
		if(null == is)
			return null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) (v.index/w);	// width,hight设为原来的1/inSampleSize
		if(options.inSampleSize<=0)
			options.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		BookFileUtil.closeQuietly(is);

		return bitmap;
	}
	
	/**
	 * Decodes only the bounds, which uses up the stream, so callers open a fresh stream for the
	 * real decode. Example: a 1200x1600 image for 360x800 gives max(3, 2) = 3. A null stream or
	 * unknown bounds gives 1.
	 */
	public static int calcSampleSize(InputStream is, int reqWidth, int reqHeight) {
		int out = 1;

		if ( is == null ) {
			return out;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);

		if(options.outWidth > 0 && options.outHeight > 0) {
			out = Math.max(options.outWidth / reqWidth, options.outHeight / reqHeight);
			if(out <= 0) {
				out = 1;
			}
		}

		return out;
	}
	
	/** The stream is closed once it is decoded. */
	public static Bitmap decodeSampled(InputStream is, int inSampleSize) {
		Bitmap b = null;
		
		if ( is == null ) {
			return null;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;	// width,hight设为原来的1/inSampleSize
		b = BitmapFactory.decodeStream(is, null, options);
		BookFileUtil.closeQuietly(is);
		
		return b;
	}
	
	String indentOne = "　", indentTwo = "　　";
	
	/**
	 * Sets a paragraph's leading indent to two characters. More than two leading spaces are cut
	 * down to two, so five spaces before "abc" become two. Text of length 1 gets two ideographic
	 * spaces and text of length 2 gets one. Longer text gets two if it starts with no space, one
	 * if it starts with exactly one, and none if it starts with two. Empty text is returned as it
	 * is.
	 */
	final String indentText(String txt) {
		if(txt.length()>0) {
			int len = txt.length();
			int blc = 0;
			for(int i=0; i<len; i++) {
				char ch = txt.charAt(i);
				if( ch==' ' || ch=='　' ) {
					blc++;
				} else {
					break;
				}
			}
			if(blc > 2) {
				txt = txt.substring(blc-2);
			} else if(len<=1) {
				txt = indentTwo+txt;
			} else if(len==2) {
				txt = indentOne+txt;
			} else {
				char ch0 = txt.charAt(0);
				char ch1 = txt.charAt(1);
				boolean b0 = ( ch0==' ' || ch0=='　' );
				boolean b1 = ( ch1==' ' || ch1=='　' );
				if( b0 ) {
					if(!b1) {
						txt = indentOne+txt;
					}
				} else {
					txt = indentTwo+txt;
				}
			}
		}
		return txt;
	}

	/**
	 * totalCharCount is the entry-size weight set in isOpenable. realCharCount and segmentsCount
	 * are set by loadChapter; segmentsCount stays -1 until then. compareTo orders entries by
	 * playOrder.
	 */
	public static class EpubChapterInfo implements Serializable,Comparable<EpubChapterInfo> {
		public int playOrder = -1;
		public String id = null;
		public String label = null;	/*章节名字 */
		public String content_src = null;		/*章节路径 */
		public int totalCharCount = 0;
		public int realCharCount = 0;
		public int segmentsCount = -1;
		public boolean isNcxItem = false;
		
		public int compareTo(EpubChapterInfo another) {
			return playOrder - another.playOrder;
		}
	}

	public static class EpubDirectory extends SortedList {
	}

	/**
	 * One OPF manifest entry: &lt;item id="..." href="..." media-type="..."/&gt;.
	 */
	static class ManifestItem {
		String id;
		String href;
		String mediaType;

		ManifestItem(String id, String href, String mediaType) {
			this.id = id;
			this.href = href;
			this.mediaType = mediaType;
		}
	}

	public enum enumParseOpf {
		EPO_META,
		EPO_MANIFEST,
		EPO_SPINE,
		EPO_NULL,
	}

	public enum enumParseState {
		EPS_PARAGRAPH,
		EPS_HEAD,
		EPS_IMG,
		EPS_LINK,
		EPS_NULL,
	}
}
