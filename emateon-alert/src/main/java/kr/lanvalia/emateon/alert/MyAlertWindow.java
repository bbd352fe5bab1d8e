/*
 * Shows an incoming alert popup in one of two forms, chosen by the raw message text. buildContents
 * and buildTitleBar both test that text with isAlert. A message that starts "&from=" and carries
 * the to, msg, title and icon keys goes through aciConversion and URL decoding into key/value
 * pairs, which fill the public fields and draw a custom panel with join and close buttons. Any
 * other message keeps the superclass body and gets close and reply buttons under a fixed notice
 * title bar. Fonts and images made for either form are disposed with the composite that shows
 * them.
 */
package kr.lanvalia.emateon.alert;

import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.alerts.ui.DefaultAlertWindow;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kr.lanvalia.emateon.util.Util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MyAlertWindow extends DefaultAlertWindow {
	Color foreground;
	Color background;
	Color textground;
	Color border;
	
	private static final int BORDER = 5;
	/**
	 * Filled only by createAlert; the button handlers read these after the panel is built.
	 * _callfrom, _unid and _viewname are set only for some kinds and stay null otherwise.
	 */
	public String _from = null;
	public String _to = null;
	public String _kind = null;
	public String _message = null;
	public String _title = null;
	public String _popup = null; // 클릭시 열리는 팝업 url
	public String _callfrom = null; // callfrom = mail 일경오 아래를 매핑
	public String _icon = null;
	public String _unid = null;
	public String _viewname = null;
	public String _id = null;
	public String _name = null;
	public String _room_num = null;
	
	public MyAlertWindow() {
		super();
		
		setBorderWidth(1);
	}
	
	/*
	 * 가져온 alert string 을 변환시켜주는 메소드
	 */
	public static String aciConversion(String st) {
		// Walks the text one char at a time, copying plain chars and replacing known escapes.
		// "%uXXXX" reads four hex digits as one char, so "%u0041" gives "A", and i moves past all
		// six chars. A two-digit code not in the list, or in lower case, appends nothing and
		// leaves i in place, so its digits are copied as plain text: "%41" becomes "41". A "%"
		// with fewer than two chars after it makes substring throw
		// StringIndexOutOfBoundsException. A null argument fails on st.length().
		StringBuffer sb = new StringBuffer();

		String temp = st;
		char[] ch = null;
		int k = 0;

		for (int i = 0; i < st.length(); i++) {
			if (temp.substring(i, i + 1).equals("%")) {
				// Only a lower-case "u" marks the four-digit form.
				if (temp.substring(i + 1, i + 2).equals("u")) {
					ch = new char[1];

					k = i;
					k += 2;
					ch[0] = (char) Integer.parseInt(
							temp.substring(k, k + 4), 16);
					sb.append(ch);
					// Adding 5 here and 1 from the loop skips "%u" and the four digits.
					i += 5;
				} else if (temp.substring(i + 1, i + 3).equals("20")) {
					sb.append(" ");
					// Adding 2 here and 1 from the loop skips "%" and both hex digits.
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("21")) {
					sb.append("!");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("22")) {
					sb.append("\"");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("23")) {
					sb.append("#");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("24")) {
					sb.append("$");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("25")) {
					// %25, %26, %3C and %3E stay escaped so createAlert's split on "&" does not
					// cut values and URLDecoder still sees a valid "%25"; %2B too, as URLDecoder
					// turns a plain "+" into a space. Note that %26 is written twice, so one %26
					// decodes to "&&".
					sb.append("%25");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("26")) {
					sb.append("%26%26");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("27")) {
					sb.append("'");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("28")) {
					sb.append("(");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("29")) {
					sb.append(")");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("2A")) {
					sb.append("*");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("2B")) {
					sb.append("%2B");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("2C")) {
					sb.append(",");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("2D")) {
					sb.append("-");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("2E")) {
					sb.append(".");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("2F")) {
					sb.append("/");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("3A")) {
					sb.append(":");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("3B")) {
					sb.append(";");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("3C")) {
					sb.append("%3C");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("3D")) {
					sb.append("=");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("3E")) {
					sb.append("%3E");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("3F")) {
					sb.append("?");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("40")) {
					sb.append("@");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("5B")) {
					sb.append("[");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("5C")) {
					sb.append("\\");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("5D")) {
					sb.append("]");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("5E")) {
					sb.append("^");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("5F")) {
					sb.append("_");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("60")) {
					sb.append("`");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("7B")) {
					sb.append("{");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("7C")) {
					sb.append("|");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("7D")) {
					sb.append("}");
					i += 2;
				} else if (temp.substring(i + 1, i + 3).equals("7E")) {
					sb.append("~");
					i += 2;
				}
			} else {
				sb.append(temp.substring(i, i + 1));
			}
		}

		return sb.toString();
	}

	@Override
	protected Composite buildContents(Composite parent) {
		Composite comp = null;
		// The same test runs in buildTitleBar, so a message always gets a matching body and title
		// bar.
		if(isAlert(getAlertData().getMessage())) {
			comp = createAlert(parent); // middle
		} else {
			comp = createAnnouncement(parent); // middle
		}
		return comp;
	}
	
	private boolean isAlert(String strmsg) {

		/*
		 * alert 형식은 다음과 같다.
		 * &from=...&to=...&kind=...&msg=...&popupurl=...&title=...&icon=...
		 */		 
		if ( !strmsg.startsWith("&from=") || strmsg.indexOf("&to=") <= 0
			|| strmsg.indexOf("&msg=") <= 0 || strmsg.indexOf("&title=") <= 0
			|| strmsg.indexOf("&icon=") <= 0 ) {
				return false;
		}
		return true;
	}
	
	private Composite createAlert(Composite parent) {
		Map map = new HashMap();
		String _decMsg = aciConversion(getAlertData().getMessage());
		// The message starts with "&", so the first piece is always "". That is why the loop below
		// skips index 0 when it builds the map.
		String[] _tmpMsg = _decMsg.split("&");
		String [] _result = new String[_tmpMsg.length];

		for (int i = 0; i < _tmpMsg.length; i++) {
			try {
				// Runs on the text after aciConversion. Only the escapes it kept, such as %25 and
				// %2B, are left to decode, and any bare "+" becomes a space. An
				// UnsupportedEncodingException leaves that piece null.
				_result[i] = URLDecoder.decode(_tmpMsg[i], "euc-kr");
				if (i != 0) {
					// Splits at the first "=" only, so a value keeps its own "=" and an empty
					// value such as "&kind=" is "". A piece with no "=" has no index 1 and throws.
					// A repeated key keeps its last value.
					String [] keyValue = _result[i].split("=", 2);
					map.put(keyValue[0], keyValue[1]);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// isAlert checks that from, to, msg, title and icon are there; any other key that is
		// missing reads as empty. Key names are case sensitive.
		_from = map.get("from").toString();
		_to = map.get("to").toString();
		// Kind is compared case sensitively below, so "mail" matches none of the branches.
		_kind = map.getOrDefault("kind", "").toString();
		_message = map.get("msg").toString();
		_popup = map.getOrDefault("popupurl", "").toString();
		_title = map.get("title").toString();
		_icon = map.get("icon").toString();	
		_id = map.getOrDefault("id", "").toString();
		_name = map.getOrDefault("name", "").toString();
		_room_num = map.getOrDefault("room_num", "").toString();
		
		// MAIL also reads callfrom, APPR reads Unid, and REC reads Unid and Viewname.
		if (_kind.equals("MAIL")){			
		_callfrom = map.getOrDefault("callfrom", "").toString(); // callfrom = mail 일경오 아래를 매핑
		}
		
		else if (_kind.equals("APPR")){			
			_unid =map.getOrDefault("Unid", "").toString();
		}		
		else if (_kind.equals("REC")){
			_unid = map.getOrDefault("Unid", "").toString();
			_viewname = map.getOrDefault("Viewname", "").toString();
		}
		
		// These colours are made per alert and are not part of the dispose listener below.
		foreground = new Color(parent.getDisplay(), 234, 237, 242);
		background = new Color(parent.getDisplay(), 216, 222, 231);
		textground = new Color(parent.getDisplay(), 255, 255, 255);
		
		// 전체 Composite
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setBackground(background);
		comp.setLayout(new FormLayout());

		// Title bar
		Composite titleBar = new Composite(comp, SWT.NONE);
		titleBar.setBackground(foreground);
		FormLayout fl = new FormLayout();
		fl.marginHeight = 5;
		fl.marginWidth = 5;
		titleBar.setLayout(fl);
		
		// Title Image Setting
		final Label alertimg = new Label(titleBar, SWT.NONE);
		alertimg.setImage(createImage("images/st_i_toptitle.gif"));
		alertimg.setBackground(foreground);

		final Label titleLabel = new Label(titleBar, SWT.VERTICAL);
		// Copies the label's first font data and makes it bold. The new Font is disposed with
		// comp.
		final FontData fdata = titleLabel.getFont().getFontData()[0];
		fdata.setStyle(SWT.BOLD);
		titleLabel.setFont(new Font(titleBar.getDisplay(), fdata));
		titleLabel.setText(_title);
		titleLabel.setBackground(foreground);

		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, -1);
		fd.right = new FormAttachment(titleLabel);
		alertimg.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(0, 5);
		fd.left = new FormAttachment(alertimg);
		fd.right = new FormAttachment(100);
		titleLabel.setLayoutData(fd);

		// Body image setting and bodycontent setting
		StringBuffer bodycontent = new StringBuffer();
		// Cuts a message longer than 20 chars to its first 16 plus "....". A 25-char message shows
		// as 20 chars, and one of exactly 20 stays whole. The &lt; and &gt; entities are replaced
		// after the cut, so their full text counts toward the length.
		if (_message.length() > 20 ) _message = _message.substring(0, 16) + "....";
		bodycontent.append("제목 : " + _message.replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">"));
		bodycontent.append("\n");
		bodycontent.append("송신 : " + _from);
		
		// Body Composite
		Composite body = new Composite(comp, SWT.NONE);		
		body.setBackground(textground);
		// Uses the same layout settings as the title bar, giving a 5-pixel margin.
		body.setLayout(fl);
		
		// Body content + image 합치기
		final Label contents = new Label(body, SWT.NONE);
		contents.setText(bodycontent.toString());
		contents.setBackground(textground);
		final Label contentsimg = new Label(body, SWT.NONE);
		// The icon value is a file name looked up under the classpath "images/" folder.
		contentsimg.setImage(createImage("images/" + _icon));
		contentsimg.setBackground(textground);
	
		fd = new FormData();
		// Puts the text 5% down from the top of the body. The image hangs below it, pinned to the
		// body's right and bottom edges.
		fd.top = new FormAttachment(5, 0);
		contents.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(contents);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100);
		contentsimg.setLayoutData(fd);

		// title bar의 사이즈 및 위치
		fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100);
		titleBar.setLayoutData(fd);
		
		// content bar의 사이즈 및 위치
		fd = new FormData();
		fd.top = new FormAttachment(titleBar, 5);
		// Spans 5% to 95% of the width and ends at 80% of the height; the buttons go in the space
		// left below.
		fd.left = new FormAttachment(5);
		fd.right = new FormAttachment(95);
		fd.bottom = new FormAttachment(80);
		body.setLayoutData(fd);
		
		//버튼1 생성
		Button ok = new Button(comp, SWT.PUSH);
		//버튼2 생성
		Button cancel = new Button(comp, SWT.PUSH);

		ok.setText("회의참석");
		// Built before cancel, but laid out to its left, because ok's FormData attaches to
		// cancel's left edge.
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String cmd = _popup;

				// Values are URL-encoded in the alert's charset, giving
				// "<popupurl>?id=<id>&name=<name>&room_num=<room_num>".
				Charset euckr = Charset.forName("euc-kr");
				// With no popupurl key, _popup is "" and cmd starts with "?id=". isWebUrl then
				// rejects it, and the button only closes the alert.
				cmd += "?id="+ URLEncoder.encode(_id, euckr) + "&name=" + URLEncoder.encode(_name, euckr) + "&room_num=" + URLEncoder.encode(_room_num, euckr);

				System.out.println("cmd = " + cmd);
				// Only http or https URLs are opened. The alert closes either way.
				if (isWebUrl(cmd)) {
					Util.OpenBrowser(cmd);
				}
				closeAlert(); // 클릭시 alert 종료
			}
		});

		
		//버튼2 위치설정
		fd = new FormData();
		fd.top = new FormAttachment(body, 5);
		fd.right = new FormAttachment(95);
		cancel.setLayoutData(fd);
		cancel.setText("닫기");
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				closeAlert();
			}
		});
		fd = new FormData();
		fd.top = new FormAttachment(body, 5);
		fd.right = new FormAttachment(cancel, -5);
		ok.setLayoutData(fd);
		
		// The bold font and the images made here go with the alert.
		comp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				titleLabel.getFont().dispose();
				alertimg.getImage().dispose();
				contentsimg.getImage().dispose();
			}
		});
		return comp;
	}
	
	private Composite createAnnouncement(Composite parent) {
		// Keeps the superclass body and swaps its layout for a FormLayout, so the buttons can be
		// pinned to its bottom-right corner.
		Composite comp = super.buildContents(parent);
		
		final FormLayout formlayout = new FormLayout();
		formlayout.marginWidth = 0;
		formlayout.marginHeight = 0;
		formlayout.marginBottom = 15;
		comp.setLayout(formlayout);

		final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);
		
		Button cancel = new Button(comp, SWT.PUSH);
		cancel.setText("닫기");
		FormData fd = new FormData();
		// An offset of 12 below the 100% edge puts the buttons in the 15-pixel bottom margin set
		// above.
		fd.bottom = new FormAttachment(100, 12);
		fd.right = new FormAttachment(100, 0);
		cancel.setLayoutData(fd);

		cancel.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				closeAlert();
			}

		});
		
		Button reply = new Button(comp, SWT.PUSH);
		reply.setText("응답");
		fd = new FormData();
		fd.bottom = new FormAttachment(100, 12);
		// Sits 5 pixels left of the close button.
		fd.right = new FormAttachment(cancel, -5);
		reply.setLayoutData(fd);

		reply.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					PeopleService peopleSvc = (PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE);
					// Opens a chat with the alert's sender through the platform people service.
					// The alert closes only if the lookup and chat start succeed; on a
					// ServiceException the trace is printed and the alert stays open.
					Person person = peopleSvc.getPersonById(getAlertData().getSenderId());
					peopleSvc.createConversation(person);
					
					closeAlert();
					
				} catch (ServiceException se) {
					se.printStackTrace();
				}
			}

		});
		
		return comp;
	}

	/**
	 * alert 형식이면 제목줄을 두지 않고, 공지사항이면 자체 제목줄을 만든다.
	 */
	@Override
	protected Composite buildTitleBar(Composite parent) {
		
		// An alert-form message gets no title bar from here, because createAlert draws its own
		// inside the body.
		if(isAlert(getAlertData().getMessage())) {
			return null;
		} else {
			Composite comp = new Composite(parent, SWT.NO_BACKGROUND);
			// Overwrites the background field; for a notice, createAlert never runs, so this is
			// the only value it gets.
			background = new Color(parent.getDisplay(), 193, 205, 219);
			comp.setBackground(background);
			comp.setLayout(new FormLayout());
		
			// Title bar
			Composite titleBar = new Composite(comp, SWT.NONE);
			titleBar.setBackground(background);
			FormLayout fl = new FormLayout();
			fl.marginHeight = 3;
			fl.marginWidth = 3;
			titleBar.setLayout(fl);
		
			// Title Image Setting
			final Label alertimg = new Label(titleBar, SWT.NONE);
			alertimg.setImage(createImage("images/st_i_toptitle.gif"));
		
			alertimg.setBackground(background);

			final Label titleLabel = new Label(titleBar, SWT.VERTICAL);
			final FontData fdata = titleLabel.getFont().getFontData()[0];
			fdata.setStyle(SWT.BOLD);
			titleLabel.setFont(new Font(titleBar.getDisplay(), fdata));
			// The title is fixed text; the notice's own content is drawn by the superclass body.
			titleLabel.setText("공지사항");
			titleLabel.setBackground(background);

			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, -1);
			fd.right = new FormAttachment(titleLabel);
			alertimg.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(0, 5);
			fd.left = new FormAttachment(alertimg);
			fd.right = new FormAttachment(100);
			titleLabel.setLayoutData(fd);
			
			// The bold font and the image made here go with the title bar.
			comp.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					titleLabel.getFont().dispose();
					alertimg.getImage().dispose();
				}
			});
			return comp;
		}
	}
	
	@Override
	protected void buildShellRegion() {
	}

	@Override
	protected Composite buildHandleBar(final Composite parent) {
		// Returns null for the handle bar, as it does below for the toolbar.
		return null;
	}

	@Override
	protected Control buildToolBar(Composite compEye) {
		return null;
	}
	
	private static boolean isWebUrl(String url) {
		// Any string that java.net.URL cannot parse, including one with no scheme, counts as not a
		// web URL.
		try {
			String protocol = new URL(url).getProtocol();
			return "http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol);
		} catch (MalformedURLException e) {
			return false;
		}
	}

	public Image createImage(String path){
        // Resolves the path from the classpath root through this class's loader. Each call makes a
        // new Image, which the caller must dispose; the dispose listeners above do that.
        URL url = getClass().getClassLoader().getResource(path);
        return ImageDescriptor.createFromURL(url).createImage();
 }
}
