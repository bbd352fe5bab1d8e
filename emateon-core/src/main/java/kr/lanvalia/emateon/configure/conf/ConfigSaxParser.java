/*
 * Reads the server's configuration XML with SAX and turns the attributes of its config element
 * into a map keyed by the public attribute-name constants. startElement passes each element whose
 * qualified name is config to handleElement, which copies all eight attributes. If a document has
 * several config elements, the last one's values win. The map is an instance field that is never
 * cleared, so each document needs a new parser.
 */
package kr.lanvalia.emateon.configure.conf;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigSaxParser extends DefaultHandler {
	public static final String CERTIFICATION = "certification";
	public static final String PROTOCOL = "protocol";
	public static final String HOST = "host";
	public static final String DOMAIN = "domain";
	public static final String PORT = "port";
	public static final String CONNECTION_TIMEOUT = "connection_timeout";
	public static final String SOCKET_TIMEOUT = "socket_timeout";
	public static final String IS_SMS = "sms";

	
	private Map configs = new HashMap();
	
	public Map parse(InputSource inputSrc) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// the configuration is fetched remotely, so external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputSrc, this);
			
		} catch (Exception e) {
			// Any failure, whether a rejected parser feature, an I/O error or malformed XML, is
			// printed and reported as null, the same result as a document without a config
			// element.
			e.printStackTrace();
			return null;
		}
		// null, not an empty map, when the reply has no config element
		return configs.isEmpty() ? null : configs;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		// The match is on the qualified name, so a prefixed element such as cfg:config is not
		// picked up even though namespace awareness is on.
		if(qName.equals("config")) {
			handleElement(attrs);
		}
	}
	private void handleElement(final Attributes attrs) {
		String certification = attrs.getValue(CERTIFICATION);
		String protocol = attrs.getValue(PROTOCOL);
		String host  = attrs.getValue(HOST);
		String domain  = attrs.getValue(DOMAIN);
		String port = attrs.getValue(PORT);
		String ctimeout = attrs.getValue(CONNECTION_TIMEOUT);
		String stimeout = attrs.getValue(SOCKET_TIMEOUT);
		String sms = attrs.getValue(IS_SMS);
    
		// Every key is stored even when its attribute is absent. Once a config element is seen,
		// the map holds all eight keys, and missing attributes appear as null values.
		configs.put(CERTIFICATION, certification);
		configs.put(PROTOCOL, protocol);
		configs.put(HOST, host);
		configs.put(DOMAIN, domain);
		configs.put(PORT, port);
		configs.put(CONNECTION_TIMEOUT, ctimeout);
		configs.put(SOCKET_TIMEOUT, stimeout);
		configs.put(IS_SMS, sms);
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
	}

}
