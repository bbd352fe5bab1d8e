/*
 * Holds the plug-in's shared constants, such as attribute keys, tree image indexes, listener
 * codes, server paths and XML tag names, plus the HTTP login settings read at startup. The single
 * instance is created during class initialization. Its constructor downloads the configuration XML
 * over HTTPS from a fixed host, parses it with ConfigSaxParser and copies the values into instance
 * fields that the getters expose. If the download or parse fails, the failure is only printed and
 * the fields keep their defaults, so callers see an empty host, port 0, zero timeouts and SMS off.
 */
package kr.lanvalia.emateon.configure.conf;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.xml.sax.InputSource;

public class EmateOnConstant {

    /**
     * Built when the class is first initialized, before the static fields declared below it are
     * assigned. The constructor reads only CONFIG_XML, a compile-time constant that is inlined, so
     * it still sees the right path.
     */
    public static EmateOnConstant INSTANCE = new EmateOnConstant();

    public static final String LIVENAMES_CTX = "Org";
    
    public static final String PROPERTY_STATE_CONNECTE = "connect";
    public static final String PROPERTY_STATE_DISCONNECTE = "disconnect";
    public static final String PROPERTY_STATE_REFRESH = "refresh";
    public static final String PROPERTY_STATE_COUNTONLINEUSER = "onlineuser";
	
    public static final String SESSION_COOKIE_PREFIX = "DomAuthSessId=";
    
    /**
     * Public and non-final. It stays empty when no configuration was loaded and becomes null when
     * the config element lacks the certification attribute.
     */
    public String ORG_CERTIFICATE	= "";   
    public static final String ORG_CN = "CN=";
	public static final String ORG_OU = "OU=";
	public static final String ORG_O = "O=";
	
	public static final int DEFAULT_DELAY_TIME = 500;
	public static final int JOB_DELAY_TIME = 100;
	public static final int SEARCH_DELAY_TIME = 10000;
	
	/**
	 * new Integer creates a distinct object for each key, so comparing these keys with == matches
	 * only the same field, not another Integer holding the same number.
	 */
	public static final Integer PERSON_INSTANCE = new Integer(1000);
	public static final Integer PERSON_FULLNAME = new Integer(1001);
	public static final Integer PERSON_DISPLAYNAME = new Integer(1002);
	public static final Integer PERSON_EMPLOYEENO = new Integer(1003);
	public static final Integer PERSON_TELNUM = new Integer(1004);
	public static final Integer PERSON_GRADENAME = new Integer(1005);
	public static final Integer PERSON_GRADECODE = new Integer(1006);
	public static final Integer PERSON_LEVELNAME = new Integer(1007);
	public static final Integer PERSON_LEVELCODE = new Integer(1008);
	public static final Integer PERSON_POSITIONNAME = new Integer(1009);
	public static final Integer PERSON_POSITIONCODE = new Integer(1010);
	public static final Integer PERSON_DEPTCODE = new Integer(1011);
	public static final Integer PERSON_CONTRACTWORKER = new Integer(1012);
	public static final Integer PERSON_OFFICIALTITLE = new Integer(1013);
	public static final Integer PERSON_PHONE = new Integer(1014);
	public static final Integer PERSON_HOTLINE = new Integer(1015);
	public static final Integer PERSON_MOBILE = new Integer(1016);
	public static final Integer PERSON_EMAIL = new Integer(1017);
	public static final Integer PERSON_MAIL_SERVER = new	Integer(1018); 
	public static final Integer PERSON_APP_SERVER = new	Integer(1019);
	public static final Integer PERSON_BBS_SERVER = new	Integer(1020);
	public static final Integer PERSON_ST_SERVER = new Integer(1021);
	public static final Integer PERSON_OFFICIALTITLECODE = new Integer(1022);
	
	public static final Integer GROUP_INSTANCE = new Integer(2000);
	public static final Integer GROUP_FULLNAME = new Integer(2001);
	public static final Integer GROUP_DISPLAYNAME = new Integer(2002);
	public static final Integer GROUP_SHORTNAME = new Integer(2003);
	public static final Integer GROUP_CODE = new Integer(2004);
	public static final Integer GROUP_PARENTCODE = new Integer(2005);
	public static final Integer GROUP_PROXY = new Integer(2006);
	public static final Integer GROUP_RECEIPT = new Integer(2007);
	public static final String  GNP_G = "G";
	public static final String  GNP_P = "P";
	public static final String  OFFICIALTITLECODE_NONE = "99";
	
	public static final int GROUP_FLAG		= 4000;
	public static final int PERSON_FLAG		= 4100;
	
	// Tree
    public static final int IMAGE_PERSON_OFF		= 0;
    public static final int IMAGE_GROUP				= 1;
    public static final int IMAGE_COLLAPSEALL		= 2;
    public static final int IMAGE_EXPANDALL			= 3;
    public static final int IMAGE_PERSON_ON			= 4;
	
    
    // HTTP 서버정보
    private String LOGIN_HOST = "";
    private String LOGIN_DOMAIN = "";
    /**
     * Stays 0 until the constructor parses the port attribute.
     */
    private int LOGIN_PORT = 0;
    private String LOGIN_PROTOCOL = "";
    private int CONNECTION_TIMEOUT = 0;
    private int SOCKET_TIMEOUT = 0;
    private boolean IS_SMS = false;
    public final String DEFAULT_PROTOCOL = "http";
    
    
    
	public static final String LOGON_AUTH = "/names.nsf?Login";
	public static final String LOGON_ACTION = "/names.nsf?Login";

	public static final String CONFIG_XML = "/emateon/config.xml";
	public static final String XML_TAG_VIEWENTRIES = "viewentries";
	public static final String XML_TAG_VIEWENTRY = "viewentry";
	public static final String XML_TAG_ENTRYDATA = "entrydata";
	
	/**
	 * The category value is concatenated straight after the trailing '=', so callers must append
	 * it already URL-encoded.
	 */
	public static final String COP_COPLIST_XML = "/emate_app/coimng.nsf/vwJoinListSameTime?readviewentries&count=-1&RestrictToCategory=";
	public static final String COP_USERLIST_XML = "/emate_app/coimng.nsf/vwMemMgSameTime?readviewentries&count=-1&RestrictToCategory=";
	
	public static final String ORG_DEPT_XML = "/emateon/org_dept.xml";
	public static final String ORG_PERSON_XML = "/emateon/org_person.xml";
	public static final String ORG_DEPT_TAG = "dept";
	public static final String ORG_PERSON_TAG = "person";

	// Listners
	public static final int LISTENER_SELECTION = 5000;
	public static final int LISTENER_TREE = 5001;
	public static final int LISTENER_MOUSEDADAPTER = 5002;
	public static final int LISTENER_DISPOSE = 5003;
	public static final int LISTENER_MOUSETRACK = 5004;
	
	public static final Integer ORG_DATA_DEPT = new Integer(6000);
	public static final Integer ORG_DATA_PERSON = new Integer(6001);
	public static final Integer ORG_DATA_TREE = new Integer(6002);
	
	public static final String PERSON_DELIMITER = "::";
	
	// 리다이랙션 주소 정의
	public static final String REDIRECT_SERVER = "msg.company.example"; // 리다이랙션 서버
	public static final String URL_REDIRECT = "/safeidentity/redirect.jsp";
	
	
	private EmateOnConstant() {
		Map<String, String> config = null;
		InputStream is = null;
		try {
			Platform.getCommandLineArgs(); 
			String host = "msg.company.example";
			
			URL url = new URL("https://" + host + EmateOnConstant.CONFIG_XML);
            is = url.openConnection().getInputStream();
            InputSource inputSrc = new InputSource(is);
            ConfigSaxParser parser = new ConfigSaxParser();
            // Null here means either a failed parse or a reply without a config element; both lead
            // to the early return below.
            config = parser.parse(inputSrc);
		}
		catch(Exception ie) {
			ie.printStackTrace();			
		} finally {
			// Closing in finally releases the stream whether or not parsing threw. A close failure
			// is swallowed so it cannot replace the parse outcome.
			try {
				if(is!=null) {
					is.close();
				}
			} catch(Exception e) {
			}
		}
		
		if(config == null) {
			System.out.println("EmateOnConstant::config is null");
			return;
		}
		ORG_CERTIFICATE 	= config.get("certification");	    	
		LOGIN_HOST   		= config.get("host");
		LOGIN_DOMAIN		= config.get("domain");
		// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric port.
		// That exception leaves the constructor during class initialization, so the class fails to
		// initialize and every later use of EmateOnConstant throws an error. The same holds for
		// the two timeouts below.
		LOGIN_PORT 			= Integer.parseInt(config.get("port"));
		LOGIN_PROTOCOL 	= config.get("protocol");
		CONNECTION_TIMEOUT	= Integer.parseInt(config.get("connection_timeout"));
		SOCKET_TIMEOUT 		= Integer.parseInt(config.get("socket_timeout"));
    	// Only the exact lowercase "yes" enables SMS; "Yes", "true" or a missing attribute leave
    	// it false. Calling equals on the literal avoids a null check.
    	IS_SMS 				= "yes".equals(config.get("sms"));
	}
	
	/**
	 * Returns the instance built at class initialization. The configuration is read once per class
	 * load and never refreshed.
	 */
	public static EmateOnConstant getInstance() {
		return EmateOnConstant.INSTANCE;
	}

	public int getCONNECTION_TIMEOUT() {
		return CONNECTION_TIMEOUT;
	}

	public String getLOGIN_PROTOCOL() {
		return LOGIN_PROTOCOL;
	}

	public String getLOGIN_HOST() {
		return LOGIN_HOST;
	}

	public String getLOGIN_DOMAIN() {
		return LOGIN_DOMAIN;
	}

	public int getLOGIN_PORT() {
		return LOGIN_PORT;
	}

	public String getORG_CERTIFICATE() {
		return ORG_CERTIFICATE;
	}

	public int getSOCKET_TIMEOUT() {
		return SOCKET_TIMEOUT;
	}

	public boolean isSMS() {
		return IS_SMS;
	}
	
	//--Commane line args
	static String parseArg(String[] args, String name) {
		// Returns the value that follows the first occurrence of name. For args {"-host", "a",
		// "-port"}, "-host" gives "a", while "-port" gives null because nothing follows it.
		for (int i=0; i<args.length; i++)
			if (args[i].equals(name) && i < args.length - 1)
				return args[i + 1];
		return null;
	}
}
