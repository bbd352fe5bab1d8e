/*
 * Builds a search bar above the organization tree: an icon, a read-only category combo, a text
 * field and an image label that acts as the button. The constructor creates the widgets, lays them
 * out and attaches listeners, in that order, because layout and listeners refer to widgets that
 * must already exist. setInput stores the object to search. Pressing Enter or clicking the button
 * sends the text to searchHandler, which chooses a department or person handler from the combo
 * text and runs it on that object. On a person hit, each non-group sibling of the first result
 * gets a Person loaded if missing and is watched through the live name resolver, then the tree is
 * refreshed.
 */
package kr.lanvalia.emateon.org.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.Iterator;
import java.util.LinkedHashMap;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;
import kr.lanvalia.emateon.org.OrgView;
import kr.lanvalia.emateon.org.search.DeptTreeSearchHandlerImp;
import kr.lanvalia.emateon.org.search.ISearchHandler;
import kr.lanvalia.emateon.org.search.PersonTreeSearchHandlerImp;
import kr.lanvalia.emateon.util.Util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SearchControl extends Composite {

    private static final String SEARCH_TEXT_NAME = "이름";
    private static final String SEARCH_TEXT_DEPT = "부서";

    /**
     * These are keys for getStyle; the collapse and expand values are used only inside getStyle.
     */
    private final static int STYLE_COMBO_CATEGORY = 0;
    private final static int STYLE_TEXT_SEARCH = 1;
    private final static int STYLE_BUTTON_SEARCH = 2;

    private final static int STYLE_BUTTON_COLLAPSE = 3;
    private final static int STYLE_BUTTON_EXPAND = 4;
    private final static int STYLE_SEARCH_ICON = 5;

    private Composite composite = null;

    private Combo cate = null;
    private Text searchText = null;
    private Label searchBtn = null;
    private Label searchImg = null;
    
    /**
     * A new handler matching the selected category replaces this on every search.
     */
    private ISearchHandler searcher = null;

    /**
     * Set by setInput. searchHandler refuses to search while it is null and casts it to TreeViewer
     * when nothing matches, so it is expected to be the tree viewer.
     */
    private Object searchData = null;

    /**
     * Constructor of class
     */
    public SearchControl(Composite parent) {
        super(parent, SWT.NONE);

        // This aliases the instance so the helper methods can add children and a layout to it.
        composite = this;
        composite.setBackgroundImage(OrgImages.getInstance().getOrgBGImage());
        composite.getShell().setImeInputMode(SWT.NATIVE);

        createControl();
        applyLayout();
        applyListener();
    }

    private void createControl() {
    	searchImg           = new Label(composite, getStyle(STYLE_SEARCH_ICON));
    	searchImg.setImage(OrgImages.getInstance().getSearchIconImage());
        cate                = new Combo(composite, getStyle(STYLE_COMBO_CATEGORY));
        cate.setItems(new String[] { SEARCH_TEXT_NAME, SEARCH_TEXT_DEPT });
        // Index 0 is SEARCH_TEXT_NAME, so person search is the default category.
        cate.select(0);

        searchText          = new Text(composite, getStyle(STYLE_TEXT_SEARCH));
        // A plain Label with an image serves as the button, so clicks are handled by mouse
        // listeners rather than selection events.
        searchBtn           = new Label(composite, getStyle(STYLE_BUTTON_SEARCH));
        searchBtn.setImage(OrgImages.getInstance().getOrgBTNImage());
    }

    public void setInput(Object data){
        searchData = data;
    }

    private void applyLayout() {
        FormLayout formlayout = new FormLayout();
        formlayout.marginWidth = 5;
        formlayout.marginHeight = 5;
        formlayout.marginBottom = 10;

        composite.setLayout(formlayout);
        // Setting GridData means the parent is expected to use a GridLayout; the bar fills the
        // parent's width.
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        //<< Search image
        FormData fd = new FormData();
        fd.top = new FormAttachment(0,6);
        fd.left = new FormAttachment(0,15);
        searchImg.setLayoutData(fd);
        
        //<< search use directcombobox
        fd = new FormData();
        fd.top = new FormAttachment(0, 3);
        // Each widget attaches to the right edge of the previous one with a 5-pixel gap, chaining
        // icon, combo, text and button from left to right.
        fd.left = new FormAttachment(searchImg, 5);
        cate.setLayoutData(fd);

        //<< search text
        fd = new FormData();
        fd.top = new FormAttachment(0, 3);
        fd.left = new FormAttachment(cate, 5);
        // Stopping the text 50 pixels before the right edge leaves room for the button, which has
        // only top and left attachments.
        fd.right = new FormAttachment(100,-50);
        searchText.setLayoutData(fd);

        //<< search button
        fd = new FormData();
        fd.top = new FormAttachment(0, 3);
        fd.left = new FormAttachment(searchText, 5);

        searchBtn.setLayoutData(fd);
    }

    private void applyListener(){
        addSearchTextListener();
        addSearchBtnListener();
    }

    private void addSearchTextListener() {
        searchText.addKeyListener(new KeyAdapter(){
            public void keyReleased(KeyEvent event) {
                // Both the main Enter key and the keypad Enter key start a search.
                if(event.keyCode==SWT.CR || event.keyCode == SWT.KEYPAD_CR){
                    // Whitespace-only input is rejected with an info dialog; otherwise the
                    // untrimmed text is passed on.
                    if("".equals(searchText.getText().trim())){
                        MessageDialog.openInformation(null, "Info", "검색할 사용자(부서)를 입력하십시오.");
                    }else{
                        searchHandler(searchText.getText());
                    }
                }
            }
        });
    }

    private void addSearchBtnListener() {
        searchBtn.addMouseListener(new MouseAdapter(){
            public void mouseUp(MouseEvent e) {
                if("".equals(searchText.getText().trim())){
                    MessageDialog.openInformation(null, "Info", "검색할 사용자(부서)를 입력하십시오.");
                }else{
                    searchHandler(searchText.getText());
                }
            }
        });

        searchBtn.addMouseTrackListener(new MouseTrackListener(){
            public void mouseEnter(MouseEvent event) {
                // The cursor switches to a hand on enter and back to an arrow on exit, so the
                // label reads as clickable.
                searchBtn.setCursor(searchBtn.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
            }
            public void mouseExit(MouseEvent event) {
                searchBtn.setCursor(searchBtn.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
            }

            public void mouseHover(MouseEvent event) {
            }
        });
        
    }

    public void setVisible(final boolean isVisible){
        // Calls made before the widgets exist or after disposal are ignored.
        if(null == searchBtn || searchBtn.isDisposed()){
            return;
        }
        // The change is queued on the UI thread, so this can be called from other threads but
        // takes effect only after it returns. The search icon label is never hidden.
        searchBtn.getDisplay().asyncExec(new Runnable(){
            public void run() {
                cate.setVisible(isVisible);
                searchText.setVisible(isVisible);
                searchBtn.setVisible(isVisible);
            }
        });
    }

    public boolean isVisible(){
        // The combo's visibility stands for the whole bar. Because setVisible applies its change
        // later, a call made right after it may still see the old value.
        return !cate.isDisposed() && cate.getVisible();
    }

    private void searchHandler(String key) {
        if(null == searchData){
        	MessageDialog.openInformation(null, "INFO","검색할 데이타가 존재하지 않습니다.");
            return;
        }
        // Any combo text other than SEARCH_TEXT_DEPT, including the default name entry, selects
        // the person handler.
        String sCate = cate.getText();

        if(SEARCH_TEXT_DEPT.equals(sCate)){
            searcher = new DeptTreeSearchHandlerImp();
        }else{
        	searcher = new PersonTreeSearchHandlerImp();
        }

        // A null result and an empty array are both treated as no match: the tree is collapsed and
        // a dialog is shown.
        Object[] result = searcher.doSearch(searchData, key);

        if(null == result){
            ((TreeViewer)searchData).collapseAll();
            MessageDialog.openInformation(null, "사용자(부서 검색)","일치하는 사용자(부서)가 없습니다.");
		}else{
            if(result.length>=1){
                //<< 검색시 서버에 등록
                OrgBuddies org = (OrgBuddies)result[0];

                // If the first hit is a group, the method stops here without watching anyone or
                // refreshing the tree.
                if(org.isGroup()){
                    return;
                }
                
                // Only the first result's parent's children are processed, meaning the matched
                // person and their siblings.
                OrgBuddies parent = org.getParent();
                LinkedHashMap childs = parent.getChild();
                LiveNameService liveSvc = null;
                LiveNameResolver liveNameResolver = null;
                try {
					// A ServiceException here is only printed to standard output.
					liveSvc = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
					liveNameResolver = liveSvc.getLiveNameResolver();
				} catch (ServiceException se) {
					System.out.println(se.getMessage());
				}
                
                // One community id is used for every lookup and watch in the loop below.
                String comid = Util.getDefaultCommunityId();
                
                for(Iterator ir = childs.values().iterator();ir.hasNext();){
                    OrgBuddies child = (OrgBuddies)ir.next();
                    if(child.isGroup()){
                        continue;
                    }
                    
                    Person person = child.getPerson();
                    
                    String id = child.getFieldsValue(EmateOnConstant.PERSON_FULLNAME);
                    // A Person is fetched by the PERSON_FULLNAME field only when the node lacks
                    // one, and it is cached on the node for later searches.
                    if(null == person){
				    	person = Util.getPerson(id,comid,false);
				    	child.setPerson(person);
				    }
				    
				    // Each non-group child is watched, whether its Person was already cached or
				    // has just been fetched.
				    liveNameResolver.watch(id, comid);
                }
                
                // The tree is refreshed once, after all siblings have been updated, rather than
                // once per child.
                OrgView.refreshTree();
            }else{
            	((TreeViewer)searchData).collapseAll();
                MessageDialog.openInformation(null, "사용자(부서 검색)","일치하는 사용자(부서)가 없습니다.");
            }
        }
    }

    /**
	 * @param flag kind of control whose SWT style is returned
	 */
	private int getStyle(int flag) {
		// The initial -1 never escapes because the default branch always assigns a value. For
		// example, STYLE_COMBO_CATEGORY yields DROP_DOWN | READ_ONLY, so users can only pick the
		// two listed items. Unknown flags get SWT.NONE.
		int revalue = -1;
    	switch (flag){
	    	case STYLE_COMBO_CATEGORY:
	    		revalue = SWT.DROP_DOWN | SWT.READ_ONLY;
	    		break;
	    	case STYLE_TEXT_SEARCH:
	    		revalue = SWT.SINGLE | SWT.BORDER;
	    		break;
	    	case STYLE_BUTTON_SEARCH:
	    		revalue = SWT.NONE;
	    		break;
	    	case STYLE_BUTTON_COLLAPSE:
	    		revalue = SWT.PUSH;
	    		break;
	    	case STYLE_BUTTON_EXPAND:
	    		revalue = SWT.NONE;
	    		break;
	    	case STYLE_SEARCH_ICON:
	    		revalue = SWT.NONE;
	    		break;
	    	default:
	    		revalue = SWT.NONE;
	    		break;	
    	}
    	return revalue;
	}
}
