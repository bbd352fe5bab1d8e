/*
 * Parses an XML stream and returns the text of every element with the given tag name, with newline
 * characters removed. One DocumentBuilder is set up on the first call and kept in a static field
 * for all later calls. Each call puts a new list in the static result field, so a list returned
 * earlier is not changed by a later parse.
 */
package kr.lanvalia.emateon.dispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OrgParser {
	private static List orgBuddies = null;
	private static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	private static DocumentBuilder builder = null;
	
	public static List parse(InputStream is, String tag) throws ParserConfigurationException, SAXException, IOException {
		orgBuddies = new ArrayList();
		
	    // The factory features are set only before the builder is created, because a builder takes
	    // the factory's settings when it is made. Here they turn off reading of external general
	    // and parameter entities and the expansion of entity references.
	    if (builder == null) {
	        // 외부 엔티티를 읽지 않도록 설정
	        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        factory.setExpandEntityReferences(false);
	        builder = factory.newDocumentBuilder();
	    }
	        
	    Document doc = builder.parse(is);
	    
	    NodeList childs = doc.getElementsByTagName(tag);
	    for(int i = 0; i < childs.getLength(); i++) {
	    	Node child = childs.item(i);
	    	if(tag.equals(child.getNodeName())) {
	    		// Only "\n" is removed, so "Kim\nLee" becomes "KimLee" while carriage returns and
	    		// spaces stay.
	    		orgBuddies.add(child.getTextContent().replaceAll("\n", ""));
	    	}
	    }

		return orgBuddies;
	}
}
