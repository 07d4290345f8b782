/*
 * Builds an ATOMFeed from SAX events for an Atom or OPDS catalog and hands it to the callback. One
 * int state tracks the position: 0 before the feed, 1 directly inside it, and one constant per
 * child being read. startElement moves into a child state and endElement stores the collected text
 * and moves back to the parent. Text goes into one shared buffer that readText empties when an
 * element opens and again when it closes. Relative link hrefs are resolved against the URL given
 * to the constructor, and entries without an acquisition or subsection link are not added.
 */
package com.nordelor.bookstore.opds;

import com.nordelor.bookstore.opds.data.ATOMFeed;
import com.nordelor.bookstore.opds.data.Author;
import com.nordelor.bookstore.opds.data.Category;
import com.nordelor.bookstore.opds.data.DateUtils;
import com.nordelor.bookstore.opds.data.Entry;
import com.nordelor.bookstore.opds.data.Link;
import com.nordelor.bookstore.opds.data.Tag;
import com.nordelor.bookstore.parse.ParseCallback;
import com.nordelor.bookstore.util.UrlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>A parser for atom subscription file.
 * 
 */
public class AtomFeedParser extends DefaultHandler {
	
	/**
	 * States for children of a feed-level author; each returns to C_AUTHOR on close. All state
	 * values must stay distinct from each other and from the literals 0 and 1.
	 */
	private static final int AUT_NAME = 9;
	private static final int AUT_URI = 10;
	private static final int AUT_EMAIL = 11;
	
	/**
	 * States for text children of the feed itself; each returns to state 1 when its element
	 * closes.
	 */
	private static final int C_ICON = 2;
	private static final int C_ID = 3;
	private static final int C_TITLE = 4;
	private static final int C_UPDATED = 5;
	private static final int C_SUBTITLE = 6;
	private static final int C_LINK = 7;
	
	/**
	 * Inside a feed-level author; its name, uri and email children use the AUT_ states.
	 */
	private static final int C_AUTHOR = 8;
	
	/**
	 * Inside an entry; the T_ states are its children and return here on close.
	 */
	private static final int C_ENTRY = 12;
	private static final int T_CATEGORY = 13;
	private static final int T_TITLE = 14;
	private static final int T_LINK = 15;
	private static final int T_UPDATED = 16;
	private static final int T_ID = 17;
	private static final int T_CONTENT = 18;
	
	/**
	 * Inside an entry's author, with its own child states, so that closing it adds the author to
	 * the entry and not to the feed.
	 */
	private static final int AUT_AUTHOR = 19;
	private static final int T_AUT_NAME = 20;
	private static final int T_AUT_URI = 21;
	private static final int T_AUT_EMAIL = 22;
	/**
	 * Inside a price element of an entry link; it returns to T_LINK.
	 */
	private static final int P_PRICE = 30;
	private static final int T_SUMMARY = 23;
	private static final int T_RIGHTS = 24;
	private static final int T_PUBLISHED = 25;
	private static final int T_CONTRIBUTOR = 26;
	private static final int T_LANGUAGE = 27;
	private static final int T_ISSUED = 28;
	private static final int T_EXTENT = 29;
	
	/**
	 * Paging counts read from totalResults, itemsPerPage and startIndex, stored on the feed as
	 * strings.
	 */
	private static final int O_RESULTS = 50;
	private static final int O_ITEMS = 51;
	private static final int O_INDEX = 52;
	
	/**
	 * Gets onSuccess(feed) when the feed element closes; the "stop" SAXException is not reported
	 * here and goes to whoever called parse.
	 */
	private ParseCallback callback;
	/**
	 * Objects under construction: each is created when its element opens and cleared after it is
	 * added on close. author serves both feed and entry authors, since only one is open at a time.
	 */
	private ATOMFeed feed;
	private Author author;
	private Entry entry;
	private Tag price;
	private Category category;
	private Link link;
	
	/**
	 * 0 until the feed element opens, 1 while directly inside it, otherwise one of the constants
	 * above.
	 */
	private int state =  0;
	/**
	 * The URL the feed came from; parseLink resolves relative hrefs against it.
	 */
	private String baseUrl;
	
	/**
	 * Collects every characters() chunk, including whitespace between elements and text of ignored
	 * elements. Only readText clears it, so text elements call readText when they open as well as
	 * when they close.
	 */
	private final StringBuilder textBuffer = new StringBuilder();

	public AtomFeedParser(ParseCallback callback, String url) {
		this.callback = callback;
		baseUrl = url;
	}

	@Override
	public void startDocument() throws SAXException {
		
	}

	@Override
	public void endDocument() throws SAXException {
		
	}
	
	/**
	 * Moves state to the child being opened. An element not listed for the current state leaves
	 * state as it is, so its children are matched as if they were children of the current element.
	 */
	@Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException {
	    // Names are compared by localName alone, which SAX fills only when the parser is namespace
	    // aware; namespace prefixes play no part.
	    switch (state) {
        // FEED
        case 0:
            if (localName == "feed") {
            	feed = new ATOMFeed();
                state = 1;
            }
            // While no feed has been built, a start element other than feed ends the parse with a
            // SAXException whose message is "stop".
            if (feed == null)
            	throw new SAXException("stop");
                break;
                
        // FEED CHILDS          
        case 1:
            if (localName == "id") { // ID
                state = C_ID;
                // This readText discards whitespace buffered before the element, so at close the
                // buffer holds only this element's own text.
                readText();
            }
            else if (localName == "title") { // TITLE
                state = C_TITLE;
                readText();
            }
            else if (localName == "updated") { // UPDATED
                state = C_UPDATED;
                readText();
            }        
            else if (localName == "subtitle") { // SUBTITLE
                state = C_SUBTITLE;
                readText();
            } 
            else if (localName == "link") { // LINK
                state = C_LINK;
                // The link's attributes are read now; its text is cleared, not kept.
                parseLink(attributes);
                readText();
            } 
            else if (localName == "author") { // AUTHOR
                // No readText here; the author's name, uri and email children clear the buffer
                // when they open.
                author = new Author();
                state = C_AUTHOR;
            } 
            else if (localName == "entry") { // ENTRY
                entry = new Entry();
                state = C_ENTRY;
            } 
            else if (localName == "icon") { // ICON
                state = C_ICON;
                readText();
            }
            
            else if (localName == "totalResults") { // totalResults
                state = O_RESULTS;
                readText();
            }
            else if (localName == "itemsPerPage") { // itemsPerPage
                state = O_ITEMS;
                readText();
            }
            else if (localName == "startIndex") { // startIndex
                state = O_INDEX;
                readText();
            }
            
            break;
            
        //AUTHOR CHILDS    
        case C_AUTHOR:
            if (localName == "name") { // NAME
                state = AUT_NAME;
                readText();
            }
            else if (localName == "uri") { // URI
                state = AUT_URI;
                readText();
            }
            else if (localName == "email") { // EMAIL
                state = AUT_EMAIL;
                readText();
            }
            
            break;   
        
        //ENTRY CHILDS   
        case C_ENTRY:
            // A category's data comes only from its label, scheme and term attributes; its text is
            // not stored.
            if (localName == "category") { 
                state = T_CATEGORY;
                category = new Category();
                category.label = attributes.getValue("label");
                category.scheme = attributes.getValue("scheme");
                category.term = attributes.getValue("term");
                readText();
            }
            else if (localName == "title") { 
                state = T_TITLE;
                readText();
            }
            else if (localName == "link") {
                // Entry links use T_LINK so that a price child can be read; on close the link goes
                // to entry.links.
                state = T_LINK;
                parseLink(attributes);
                readText();
            } 
            else if (localName == "updated") { 
                state = T_UPDATED;
                readText();
            } 
            else if (localName == "id") { 
                state = T_ID;
                readText();
            } 
            else if (localName == "content") {
                // Nested markup inside content is not tracked, so the text of nested elements is
                // joined with the surrounding text into one trimmed string.
                state = T_CONTENT;
                readText();
                // CONTENT
            }   
            else if (localName == "author") {
                state = AUT_AUTHOR;
                author = new Author();
                readText();
            }   
            else if (localName == "summary") {
                state = T_SUMMARY;
                readText();
                // SUMMARY
            }   
            else if (localName == "rights") {
                state = T_RIGHTS;
                readText();
                // RIGHTS                
            }
            else if (localName == "published") {
                state = T_PUBLISHED;
                readText();
                // PUBLISHED                
            }
            else if (localName == "contributor") {
                // Stored as plain text: the trimmed text of everything inside, such as a nested
                // name child.
                state = T_CONTRIBUTOR;
                readText();
                // CONTRIBUTOR      
            }
            else if (localName == "language") {
                state = T_LANGUAGE;
                readText();
                // LANGUAGE      
            }
            else if (localName == "issued") {
                state = T_ISSUED;
                readText();
                //ISSUED  
            }
            else if (localName == "extent") {
                state = T_EXTENT;
                readText();
                //EXTENT 
            }
            
            break;
            
          //LINK CHILDS  
        case T_LINK:
            // Only price is read inside an entry link: the currency code comes from an attribute
            // and the amount from the text. Feed-level links have no child handling.
            if (localName == "price") { 
                price = new Tag();
                price.value = attributes.getValue("currencycode");
                // No readText here, so the buffer still holds whitespace from after the link
                // opened; trimming at close leaves just the amount.
                state = P_PRICE;
                
            }              
            break;
          //AUTHOR CHILDS    
        case AUT_AUTHOR:
            if (localName == "name") { // NAME
                state = T_AUT_NAME;
                readText();
            }
            else if (localName == "uri") { // URI
                state = T_AUT_URI;
                readText();
            }
            else if (localName == "email") { // EMAIL
                state = T_AUT_EMAIL;
                readText();
            }
            
            break;   
        }
    }
	
	@Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // SAX may split one text run over several calls, so chunks are appended and joined later
        // by readText.
        textBuffer.append(ch, start, length);
    }

	@Override
    public void endElement(String uri, String localName, String name) throws SAXException {
		// Stores the text of the element that is closing and returns to the parent state. A
		// closing name that does not match the current state is ignored, which lets end tags of
		// unlisted or nested elements pass through.
		String value;
		switch (state) {
        // FEED CHILDS
        case 1:
            if (localName == "feed") { // FEED
                // Hands the finished feed to the callback and resets state to 0.
                callback.onSuccess(feed);
                this.state = 0;
            }        
            break;
        case C_ICON:
            if (localName == "icon") { // ICON
                value = readText();
                // readText returns null for blank text, so a blank element keeps the previous
                // value and no empty string is stored.
                if (value != null) {
                    feed.iconUri = value;
                }
                this.state = 1;
            }        
            break;
        case C_ID:
            if (localName == "id") { // ID
                value = readText();
                if (value != null) {
                    feed.id = value;
                }
                state = 1;
            }
            break;
        case C_TITLE:
            if (localName == "title") { // TITLE
                value = readText();
                if (value != null) {
                    feed.title = value;
                }
                state = 1;
            }
            break;
        case C_UPDATED:
            if (localName == "updated") { // UPDATED
                value = readText();
                if (value != null) {
                    // Dates pass through DateUtils.extractDate, the same as entry updated,
                    // published and issued.
                    feed.updated = DateUtils.extractDate(value);
                }
                state = 1;
            }          
            break;
        case C_SUBTITLE:
            if (localName == "subtitle") { // SUBTITLE
                value = readText();
                if (value != null) {
                    feed.subtitle = value;
                }
                state = 1;
            } 
            break;
        case C_LINK:
            if (localName == "link") { // LINK
                // Appends the link that parseLink built when the element opened, then clears the
                // field for the next one.
                feed.links.add(link);
                state = 1;
                link = null;
            } 
            break;
        case C_AUTHOR:
            if (localName == "author") { // AUTHOR
                // Feed-level authors only; entry authors are added under AUT_AUTHOR.
                feed.authors.add(author);
                state = 1;
                author = null;
            } 
            break;
            
        //AUTHOR CHILDS    
        case AUT_NAME:
            if (localName == "name") { // NAME
                value = readText();
                if (value != null) {
                    author.name = value;
                }
                state = C_AUTHOR;
            }
            break;
        case AUT_URI:
            if (localName == "uri") { // URI
                value = readText();
                if (value != null) {
                    author.uri = value;
                }
                state = C_AUTHOR;
            }
            break;
        case AUT_EMAIL:
            if (localName == "email") { // EMAIL
                value = readText();
                if (value != null) {
                    author.email = value;
                }
                state = C_AUTHOR;
            }
            break;
            
        //ENTRY CHILDS   
        // ENTRY
        case C_ENTRY:
            if (localName == "entry") { 
                // An entry is kept only if hasAcquisitionLink() is true or getSubsectionLink() is
                // non-null; any other entry is not added, but state still returns to 1.
                if(entry.hasAcquisitionLink()){
                    feed.entrys.add(entry);
                }else{
                    if(entry.getSubsectionLink() != null){
                        feed.entrys.add(entry);
                    }
                    
                }                
                state = 1;
                entry = null;
            }
            break;
        case T_CATEGORY:
            if (localName == "category") { 
                // The category's text was never read, so it stays in the buffer until the next
                // readText clears it.
                entry.categories.add(category);
                state = C_ENTRY;
                category = null;
            }
            break;
        case T_TITLE:
            if (localName == "title") { 
                value = readText();
                if (value != null) {
                    entry.title = value;
                }
                state = C_ENTRY;
            }
            break;  
        case T_LINK:
            if (localName == "link") { 
                entry.links.add(link);
                state = C_ENTRY;
                link = null;
            }
            break;
        case T_UPDATED:
            if (localName == "updated") { 
                value = readText();
                if (value != null) {
                    entry.updated = DateUtils.extractDate(value);
                }
                state = C_ENTRY;
            }
            break;
        case T_ID:
            if (localName == "id") { 
                value = readText();
                if (value != null) {
                    entry.id = value;
                }
                state = C_ENTRY;
            }
            break;
        case T_CONTENT:
            if (localName == "content") { 
                value = readText();
                if (value != null) {
                    entry.content = value;
                }
                state = C_ENTRY;
            }
            break;
        case AUT_AUTHOR:
            if (localName == "author") { 
                entry.authors.add(author);
                state = C_ENTRY;
                author = null;
            }
            break;
          //AUTHOR CHILDS    
        case T_AUT_NAME:
            if (localName == "name") { // NAME
                value = readText();
                if (value != null) {
                    author.name = value;
                }
                state = AUT_AUTHOR;
            }
            break;
        case T_AUT_URI:
            if (localName == "uri") { // URI
                value = readText();
                if (value != null) {
                    author.uri = value;
                }
                state = AUT_AUTHOR;
            }
            break;
        case T_AUT_EMAIL:
            if (localName == "email") { // EMAIL
                value = readText();
                if (value != null) {
                    author.email = value;
                }
                state = AUT_AUTHOR;
            }
            break;
        case T_SUMMARY:
            if (localName == "summary") { 
                value = readText();
                if (value != null) {
                    entry.summary = value;
                }
                state = C_ENTRY;
            }
            break;
        case T_RIGHTS:
            if (localName == "rights") { 
                value = readText();
                if (value != null) {
                    entry.rights = value;
                }
                state = C_ENTRY;
            }
            break;
        case T_PUBLISHED:
            if (localName == "published") { 
                value = readText();
                if (value != null) {
                    entry.published = DateUtils.extractDate(value);
                }
                state = C_ENTRY;
            }
            break;
        case T_CONTRIBUTOR:
            if (localName == "contributor") { 
                value = readText();
                if (value != null) {
                    entry.contributor = value;
                }
                state = C_ENTRY;
            }
            break;
        case T_LANGUAGE:
            if (localName == "language") { 
                value = readText();
                if (value != null) {
                    entry.language = value;
                }
                state = C_ENTRY;
            }
            break;
        case T_ISSUED:
            if (localName == "issued") { 
                value = readText();
                if (value != null) {
                    entry.issued = DateUtils.extractDate(value);
                }
                state = C_ENTRY;
            }
            break;
        case T_EXTENT:
            if (localName == "extent") { 
                value = readText();
                if (value != null) {
                    entry.extent = value;
                }
                state = C_ENTRY;
            }
            break;
            
           //PRICE 
        case P_PRICE:
            if (localName == "price") { 
                value = readText();
                // With blank price text the price is not attached to the link, and the field keeps
                // that Tag until the next price replaces it.
                if (value != null) {
                    price.name = value;
                    link.properties.add(price);
                    price = null;
                }
                state = T_LINK;
            }
            break;
        case O_RESULTS:
            if (localName == "totalResults") {
                value = readText();
                if (value != null) {
                    // Paging values stay strings; no number parsing happens here.
                    feed.totalResults = value;
                }
                state = 1;
            }
            break;
        case O_ITEMS:
            if (localName == "itemsPerPage") {
                value = readText();
                if (value != null) {
                    feed.itemsPerPage = value;
                }
                state = 1;
            }
            break;
        case O_INDEX:
            if (localName == "startIndex") {
                value = readText();
                if (value != null) {
                    feed.startIndex = value;
                }
                state = 1;
            }
            break;
        }
    }
	
	 /**
	  * Returns the buffered text trimmed, or null if it is only whitespace, and always empties the
	  * buffer. For example, a newline, two spaces, Title and a space give "Title"; three spaces
	  * give null.
	  */
	 private final String readText() {
	        char[] chars = textBuffer.toString().trim().toCharArray();
	        textBuffer.delete(0, textBuffer.length());
	        if (chars.length == 0) return null;
	        return new String(chars);
	    }
	
	 /**
	  * Builds the link field from the element's attributes and resolves href. A href starting with
	  * http, which includes https, is kept as is. One starting with a slash gets whatever
	  * UrlUtils.extractHost returns for baseUrl in front. Any other is joined to baseUrl cut after
	  * its last slash: a base ending in cat/root.xml and href page2.xml give a URL ending in
	  * cat/page2.xml.
	  */
	 private void parseLink(Attributes attributes) {	        
	     link = new Link();
	        String url = attributes.getValue("href");
	        if (!url.startsWith("http")) {
	            if (url.startsWith("/")) {
	                url = UrlUtils.extractHost(baseUrl) + url;   
	            } else {
	                url = baseUrl.substring(0,  baseUrl.lastIndexOf("/") +1) + url;
	            }
	        }
	        link.href = url;
	        link.rel = attributes.getValue("rel");
	        // parseLinkType writes link.type directly, so link must be assigned before this call.
	        parseLinkType(attributes.getValue("type"));
	        link.title  = attributes.getValue("title");
	        link.hreflang = attributes.getValue("hreflang");
	        link.activeFacet = attributes.getValue("activeFacet");
	        link.facetGroup = attributes.getValue("facetGroup");
	    }
	 
	    // link types: 2 atom, 1 html, 3 image, 4 epub, 5 pdf, 6 fb2, -1 unknown
	    private void parseLinkType(String typeString) {
	        // Matching is by substring and the first hit wins, so parameters after the MIME type
	        // make no difference; application/atom+xml;profile=opds-catalog still gives 2.
	        if (typeString != null && !typeString.equals("")) {
	            if (typeString.indexOf("application/atom+xml") != -1)
	                link.type = 2;
	            else if (typeString.indexOf("text/html") != -1)
	                link.type = 1;
	            else if (typeString.indexOf("image/png") != -1 || typeString.indexOf("image/jpeg") != -1 || typeString.indexOf("image/x-icon") != -1)
	                link.type = 3;
	            else if (typeString.indexOf("application/epub+zip") != -1)
	                link.type = 4;
	            else if (typeString.indexOf("application/pdf") != -1)
	                link.type = 5;
	            else if (typeString.indexOf("application/fb2+zip") != -1)
	                link.type = 6;
	            else
	                link.type = -1;
	        } else {
	            // A missing or empty type attribute counts as unknown.
	            link.type = -1;
	        }
	    }

}
