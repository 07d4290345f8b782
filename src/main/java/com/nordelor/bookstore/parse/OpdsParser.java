/*
 * Parses an Atom feed from a stream with a SAX reader whose handler, AtomFeedParser, receives the
 * callback and URL. The constructor runs the whole parse at once and turns failures into status
 * codes on the callback.
 */
package com.nordelor.bookstore.parse;

import com.nordelor.bookstore.opds.AtomFeedParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class OpdsParser {
    public OpdsParser(InputStream in, ParseCallback pc, String url) {
        try {
            parse(in, pc, url);
        } catch (SAXException e) { 
            e.printStackTrace();
            // A SAXException whose message is "stop" reports status 2; any other failure,
            // including I/O and parser setup errors, reports 1.
            if (e.getMessage().equals("stop"))
                pc.onStatus((byte) 2); 
            else
                pc.onStatus((byte) 1);
        } catch (Exception e) { 
            e.printStackTrace();
            pc.onStatus((byte) 1);
        }
        
    }
    
    public void parse(InputStream in, ParseCallback pc, String url) throws ParserConfigurationException, SAXException, IOException {
        // Wrapping the stream in a UTF-8 reader fixes the decoding, whatever encoding the XML
        // declaration names.
        InputStreamReader r = new InputStreamReader(in, "UTF-8");
        
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // AtomFeedParser matches on local names, which only a namespace-aware parser fills in.
        spf.setNamespaceAware(true);
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        try {
            // External entities are turned off where the parser supports it; otherwise the
            // exception is ignored and parsing goes ahead with the parser's defaults.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // the parser does not support these features
        }
        AtomFeedParser gdc = new AtomFeedParser(pc, url);  
        xr.setContentHandler(gdc);
        xr.parse(new InputSource(r));
    }
}
