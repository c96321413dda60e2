/*
 * Robolectric sends the three android.util.Xml.parse overloads here. Each one wraps its input in
 * an InputSource, and the string form goes through the Reader form. The event stream goes straight
 * to the caller's handler, with nothing kept between calls.
 */
package bpower.test;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Test shadow: the host has no Expat (Android's native SAX parser behind android.util.Xml.parse),
 * so these parse with the JDK's parser, namespace-aware as Expat is (handlers read localName).
 * Registered in robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXmlParse {

	/**
	 * Builds a new factory and reader on every call, so parses share no parser state.
	 */
	private static XMLReader reader(ContentHandler cHandler) throws SAXException {
		SAXParserFactory cFactory = SAXParserFactory.newDefaultInstance();
		cFactory.setNamespaceAware(true);
		try {
			XMLReader r = cFactory.newSAXParser().getXMLReader();
			r.setContentHandler(cHandler);
			return r;
		} catch (ParserConfigurationException e) {
			// The shadowed Android methods declare only IOException and SAXException, so a
			// configuration failure is rethrown as SAXException.
			throw new SAXException(e);
		}
	}

	@Implementation
	protected static void parse(InputStream in, Xml.Encoding cEncoding, ContentHandler cHandler)
			throws IOException, SAXException {
		InputSource cSource = new InputSource(in);
		// With a null encoding, the parser works out the encoding from the stream itself. Enum
		// names use underscores, so UTF_8 becomes "UTF-8" and ISO_8859_1 becomes "ISO-8859-1".
		if (cEncoding != null)
			cSource.setEncoding(cEncoding.name().replace('_', '-'));
		reader(cHandler).parse(cSource);
	}

	@Implementation
	protected static void parse(Reader in, ContentHandler cHandler) throws IOException, SAXException {
		reader(cHandler).parse(new InputSource(in));
	}

	@Implementation
	protected static void parse(String sXml, ContentHandler cHandler) throws SAXException {
		try {
			// A StringReader won't fail on I/O, but this signature declares only SAXException, so
			// an IOException is wrapped.
			parse(new java.io.StringReader(sXml), cHandler);
		} catch (IOException e) {
			throw new SAXException(e);
		}
	}
}
