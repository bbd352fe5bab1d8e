/*
 * Loads eight images from the classpath once, in a fixed order, into a static list shared by a
 * lazily created single instance, and named getters return each one by its position in that list.
 * The bounds of the first image loaded are kept as the default image size. close disposes the
 * loaded images and drops the list, so it belongs at the end of their use.
 */
package kr.lanvalia.emateon.org.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public class OrgImages {
	public static OrgImages INSTANCE = null;
	
	/**
	 * Position in this list is the lookup key, so the constructor's add order must match the index
	 * constants below.
	 */
	private static List images = new ArrayList();
	
	private static Rectangle defaultImageBound = null;
	
	/**
	 * Each index equals the position of the matching add in the constructor; for example
	 * PersonOn.png is the fifth add, so its index is 4.
	 */
	private final int IMAGE_INDEX_PERSON_OFF 		= 0;
	private final int IMAGE_INDEX_GROUP				= 1;
	private final int IMAGE_TREE_COLLAPSEALL		= 2;
	private final int IMAGE_TREE_EXPANDALL			= 3;
	private final int IMAGE_INDEX_PERSON_ON  		= 4;
	private final int IMAGE_INDEX_ORG_BG  	  		= 5;
	private final int IMAGE_INDEX_ORG_BTN  	  		= 6;
	private final int IMAGE_INDEX_ORG_SRCHICON		= 7;
	
	public static OrgImages getInstance() {
		// Images are loaded only on the first call, and later calls return the same object.
		if ( INSTANCE == null ) 
			INSTANCE  = new OrgImages();
		
		return INSTANCE;
	}
	
	private OrgImages() {
		images.add(getImage("images/PersonOff.png"));
		images.add(getImage("images/Group.png"));
		images.add(getImage("images/collapse_all.png"));
		images.add(getImage("images/expand_all.png"));
		images.add(getImage("images/PersonOn.png"));
		images.add(getImage("images/org_bg.png"));
		images.add(getImage("images/org_btn.png"));
		images.add(getImage("images/org_search.png"));
		
		// The default bound comes from the person-off image at index 0, so that image must be the
		// first one added.
		defaultImageBound = ( (Image)images.get(IMAGE_INDEX_PERSON_OFF) ).getBounds();
	}
	
	public Image getImage(int index) {
		return (Image)images.get(index);
	}
	
	
	public Image getImage(String fileLocation) {
		// The path is resolved against this class's class loader.
		URL url = getClass().getClassLoader().getResource(fileLocation);
		
		// A new Image is created on each call, and its holder must dispose it; close only disposes
		// the images held in the list.
		return ImageDescriptor.createFromURL(url).createImage();
	}
	
	
	public void close() {
		if ( images != null ) {
			for ( int i = 0 ; i< images.size() ; i++) {
				((Image)images.get(i)).dispose();
			}
			images.clear();
		}
		// Every getter reads this list, so none may be called after close.
		images = null;
	}
	
	
	public Rectangle getDefaultImageBound() {
		return defaultImageBound;
	}
	
	public Image getGroupImage() {
		return (Image)images.get(IMAGE_INDEX_GROUP);
	}
	
	public Image getPersonOnImage() {
		return (Image)images.get(IMAGE_INDEX_PERSON_ON);
	}

	public Image getPersonOffImage() {
		return (Image)images.get(IMAGE_INDEX_PERSON_OFF);
	}
	
	public Image getCollapseAllImage() {
		return (Image)images.get(IMAGE_TREE_COLLAPSEALL);
	}
	
	public Image getExpandAllImage() {
		return (Image)images.get(IMAGE_TREE_EXPANDALL);
	}
	
	public Image getOrgBGImage() {
		return (Image)images.get(IMAGE_INDEX_ORG_BG);
	}
	
	public Image getOrgBTNImage() {
		return (Image)images.get(IMAGE_INDEX_ORG_BTN);
	}
	
	public Image getSearchIconImage() {
		return (Image)images.get(IMAGE_INDEX_ORG_SRCHICON);
	}
}
