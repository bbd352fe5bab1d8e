/*
 * Downloads two caret-delimited organisation feeds, one for departments and one for people, parses
 * them with OrgParser, and builds one insertion-ordered map of OrgBuddies nodes. Departments are
 * keyed by department code and people by employee number. makeOrgBuddies first groups person lines
 * by their department code. It then walks the departments in feed order, adding each department
 * and then its members. A node is linked only to a parent that is already in the map when the node
 * is created. getOrgBuddies reuses the map once it is filled, and getRemakeOrgBuddies swaps in a
 * new map and rebuilds it.
 */
package kr.lanvalia.emateon.dispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.http.LoginMgr;

public class Broker {
	/**
	 * Holds the chart that getOrgBuddies reuses, with each department followed by its members.
	 * createOrgBuddies also reads it through getOrgBuddy to find a node's parent, so the order of
	 * insertion decides which nodes get linked.
	 */
	private Map OrgbuddyList = new LinkedHashMap();
	/**
	 * Created once, when the class is initialised, through the no-argument constructor.
	 */
	private static Broker INSTANCE = new Broker();

	/**
	 * The three arguments are not stored; construction only calls LoginMgr.getInstance().
	 */
	private Broker(String host, String username, String password) {
		 LoginMgr.getInstance();
	}

	private Broker() {
		this("", "", "");
	}

	public static Broker getInstance() { return INSTANCE; }
	//--------- 부서 정보 -----------
	public List makeDeptList() {
		InputStream        is = null;
		
		// Any failure in connecting, reading or parsing is printed and the method falls through to
		// return null, which makeOrgBuddies treats as no chart.
		try{
			URL url = new URL("https://msg.orgserver.example/emateon/org_dept.xml");
			URLConnection uc = url.openConnection();
			is = uc.getInputStream();

			return OrgParser.parse(is,"dept");

		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Closes the stream whether parsing succeeded or failed, and ignores errors from
			// close.
			try {
				if (is != null) is.close();
			} catch (IOException e) {}
		}
		return null;
	}
	//--------- 직원 정보 -----------
	public List makePersonList() {
		InputStream is = null;
		
		try{
			URL url = new URL("https://msg.orgserver.example/emateon/org_person.xml");
			URLConnection uc = url.openConnection();
			is = uc.getInputStream();

			return OrgParser.parse(is,"person");
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {}
		}
		return null;
	}
	//--------- 부서-개인 정보읽어서 Map 만들기 -----------
	public Map makeOrgBuddies(){
		
		Iterator ir  = null;
		List deptList = makeDeptList();
		List personList = makePersonList();
		// Without either file there is no chart: null, which the tree shows as empty.
		if (deptList == null || personList == null) return null;
		
		ir = deptList.iterator();
		
		Iterator personIr = null;
		
		personIr = personList.iterator();
		
		// Maps each department code to the list of raw person lines that belong to it.
		HashMap membersByDept = new HashMap();
		String hashKey  = null;
		
		//================= 임시 Map 작업 =====================

		  while (ir.hasNext()) {
			  // Field 1 of a department line is its code; for a line such as "x^D10^Sales^D01" the
			  // key is "D10".
			  hashKey = ir.next().toString().split("\\^")[1];
			  // Each department starts with no list; the person loop below creates the list when
			  // the department's first member arrives.
			  membersByDept.put(hashKey,null);
		  }
	
		  String personLine  = null;
		  List   deptMembers = null;
		  List   newMembers  = null;

		//========== 부서 별로 개인들 소속 만들기===========
		  while (personIr.hasNext()) {
			  personLine = personIr.next().toString();
			  // Field 5 of a person line is the code of the person's department.
			  hashKey = personLine.split("\\^")[5];
			  deptMembers = (List) membersByDept.get(hashKey);

			  // No list yet, either because the code was seeded with null or because it is not a
			  // known department, so a new list holding this line is stored.
			  if(deptMembers == null){
				  newMembers = new ArrayList();
				    newMembers.add(personLine);
				  membersByDept.put(hashKey, newMembers);
			  }else{
				  deptMembers.add(personLine);
				  membersByDept.put(hashKey,deptMembers);
			  }
		  }
		  
		  //========= single Map 만들기 ===========

		
		ir = deptList.iterator();
		OrgBuddies ob;
		String deptLine;
		List   members = null;
	    Iterator memberIr = null;
		// The second pass runs over departments in feed order, so a department's own node is in
		// the map before its members look it up as their parent.
		while (ir.hasNext()) {
			deptLine = ir.next().toString();

			ob = createOrgBuddies(deptLine,EmateOnConstant.GROUP_FLAG);
			// Department codes and employee numbers share one key space, and an equal key replaces
			// the earlier node while keeping its first position.
			OrgbuddyList.put(ob.getCurrentKey(), ob);
			
			// Only the members of listed departments are read here, so people whose department
			// code appears in no department line are left out of the chart.
			members = (List)(membersByDept.get(deptLine.split("\\^")[1]));
			
			if(members != null ){
				memberIr = members.iterator();

				while(memberIr.hasNext()){
				   ob = createOrgBuddies(memberIr.next(),EmateOnConstant.PERSON_FLAG);
				   OrgbuddyList.put(ob.getCurrentKey(), ob);
				}
			}
		}
		return OrgbuddyList;
	}
	//--------- 조직도 정보가 비어 있을 경우 생성하고 뿌리기 -----------
	public Map getOrgBuddies() {
		// The map is only filled after both feeds have loaded, so a failed build leaves it empty
		// and the next call tries again.
		if(OrgbuddyList.isEmpty()){
			return this.makeOrgBuddies();
		}else{
			return OrgbuddyList;
		}
	}
	
	public Map getRemakeOrgBuddies() {
		// A new map is created instead of clearing the old one, so callers that still hold the
		// previous map keep its contents.
		OrgbuddyList = new LinkedHashMap();
		return this.makeOrgBuddies();
	}
	//--------- 부서(4000) 또는 개인(4100) 한 줄로 OrgBuddies 만들고 상위 부서에 붙이기 -----------
	private OrgBuddies createOrgBuddies(Object item, int flag) {
	    String info = (String) item;
	    OrgBuddies parent = null;
	    GroupInfo gro  = null;
	    PersonInfo per = null;
	    OrgBuddies ob = null;
	    
	    if(EmateOnConstant.GROUP_FLAG==flag){
	    	gro = new GroupInfo(info);
		    // The parent is found only if its department was added earlier; for a top department,
		    // or one whose parent comes later in the feed, this is null.
		    parent = getOrgBuddy(gro.parentCode);
		    ob    = new OrgBuddies("G", false, true, gro.getFields(), parent, null);
		    // A node without a found parent still goes into the flat map, but it is not added to
		    // any node's children.
		    if(parent != null ){
		    	parent.addChild(ob);
		    }
		    return ob;
	    }else if(EmateOnConstant.PERSON_FLAG==flag){
	    	per = new PersonInfo(info);
	    	parent = getOrgBuddy(per.deptCode);
	    	ob    = new OrgBuddies("P", true, false, per.getFields(), parent, null);
		    if(parent != null ){
		      parent.addChild(ob);
		    }
		    return ob;
	    }
	    // Reached only for a flag that is neither the group flag nor the person flag.
	    return null;  
	}

	private OrgBuddies getOrgBuddy(String skey) {
		if (this.OrgbuddyList.containsKey(skey))
			return (OrgBuddies) this.OrgbuddyList.get(skey);
		return null;
	}
	//---------------- Close -------------------
	public static void close() {
		// Delegates closing to the LoginMgr singleton; nothing in this class is reset.
		LoginMgr.getInstance().close();
		
	}

	/**
	 * Wraps one department line and turns it into the field map that OrgBuddies reads for its key
	 * and parent key.
	 */
	class GroupInfo{
		private String deptCode;
		private String deptName;
		private String parentCode;
		private boolean isProxy = false;
		private boolean isReptDep = false;

		GroupInfo(String info){
			// The -1 limit keeps trailing empty fields, so index 3 exists even when the parent
			// code is blank; a line with fewer than four fields throws.
			String[] deptInfo = info.split("\\^", -1);
			deptCode = deptInfo[1];
			deptName = deptInfo[2];
			parentCode = deptInfo[3];
			// There is no feed column for these flags, so every department is stored as neither
			// proxy nor receipt.
			isProxy = false;
			isReptDep = false;
		}
		LinkedHashMap getFields(){
			LinkedHashMap groupinfo = new LinkedHashMap();

			// The wrapper is stored under the instance key next to its values.
			groupinfo.put(EmateOnConstant.GROUP_INSTANCE,this);
			groupinfo.put(EmateOnConstant.GROUP_CODE,deptCode);
			groupinfo.put(EmateOnConstant.GROUP_DISPLAYNAME,deptName);
			groupinfo.put(EmateOnConstant.GROUP_FULLNAME,deptName);
			// There is no short-name column, so this is always empty, and the full name repeats
			// the display name.
			groupinfo.put(EmateOnConstant.GROUP_SHORTNAME,"");
			groupinfo.put(EmateOnConstant.GROUP_PARENTCODE,parentCode);
			groupinfo.put(EmateOnConstant.GROUP_PROXY, new Boolean(isProxy));
			groupinfo.put(EmateOnConstant.GROUP_RECEIPT, new Boolean(isReptDep));
			return groupinfo;
		}
	}
	class PersonInfo{
		private String empNo = "";
		private String levelCode = "";
		private String name = "";
		private String fullName = "";
		private String levelName = "";
		private String deptCode = "";
		private String positionCode = "";
		private String positionName = "";
		private boolean isContractWorker = false;
		private String officialTitle = "";
		private String phone = "";
		private String hotLine = "";
		private String mobile = "";
		private String email = "";
		private String mailSrv = "";
		private String appSrv = "";
		private String bbslSrv = "";
		private String stSrv = "";
		private String officialTitleCode = "";

		PersonInfo(String info){
			// The -1 limit keeps trailing empty columns, so a line needs 20 fields, indices 0 to
			// 19, or the reads below throw.
			String[] personInfo = info.split("\\^", -1);
			empNo = personInfo[1];
			levelCode = personInfo[2];
			name = personInfo[3];
			levelName = personInfo[4];
			deptCode = personInfo[5];
			positionCode = personInfo[6];
			positionName = personInfo[7];
			// Only an exact "Y" marks a contract worker; any other value, including blank, leaves
			// it false.
			if("Y".equals(personInfo[8])){
				isContractWorker = true;
			}
			// null nullpointException 발생하므로 주의 
			if(personInfo[9]!= null)
			  officialTitle = personInfo[9];
			if(personInfo[10]!= null)
				phone = personInfo[10];
			if(personInfo[11]!= null)
				hotLine = personInfo[11];
			if(personInfo[12]!= null)
				mobile = personInfo[12];
			if(personInfo[13]!= null)
				email = personInfo[13];
			if(personInfo[14]!= null)
				mailSrv = personInfo[14];
			if(personInfo[15]!= null)
				appSrv = personInfo[15];
			if(personInfo[16]!= null)
				bbslSrv = personInfo[16];
			if(personInfo[17]!= null)
				stSrv = personInfo[17];
			//null 일경우 Exception 주의 
			if(personInfo[18]!= null)
				fullName = personInfo[18];

			if(personInfo[19]!= null)
				officialTitleCode = personInfo[19];
		}

		/**
		 * For a name N and employee number 123, this gives "CN=N/OU=123/O=" followed by the
		 * organisation certificate value from EmateOnConstant.
		 */
		String getCanonicalName() {
	        StringBuffer buffer = new StringBuffer();
	        
	        buffer.append("CN=").append(this.name).append("/");
	        buffer.append("OU=").append(this.empNo).append("/");
	        buffer.append("O=").append(EmateOnConstant.getInstance().getORG_CERTIFICATE());

	        return buffer.toString();
	    }
		LinkedHashMap getFields(){
			LinkedHashMap personinfo = new LinkedHashMap();
			
			personinfo.put(EmateOnConstant.PERSON_INSTANCE,this);
			personinfo.put(EmateOnConstant.PERSON_FULLNAME,fullName);
			personinfo.put(EmateOnConstant.PERSON_DISPLAYNAME,name);
			personinfo.put(EmateOnConstant.PERSON_EMPLOYEENO,empNo);
			// There are no feed columns for telephone number, grade name or grade code, so these
			// are always stored as empty strings.
			personinfo.put(EmateOnConstant.PERSON_TELNUM,"");
			personinfo.put(EmateOnConstant.PERSON_GRADENAME,"");
			personinfo.put(EmateOnConstant.PERSON_GRADECODE,"");
			personinfo.put(EmateOnConstant.PERSON_LEVELNAME,levelName);
			personinfo.put(EmateOnConstant.PERSON_LEVELCODE,levelCode);
			personinfo.put(EmateOnConstant.PERSON_POSITIONNAME,positionName);
			personinfo.put(EmateOnConstant.PERSON_POSITIONCODE,positionCode);
			personinfo.put(EmateOnConstant.PERSON_DEPTCODE,deptCode);
			personinfo.put(EmateOnConstant.PERSON_CONTRACTWORKER,new Boolean(isContractWorker));
			personinfo.put(EmateOnConstant.PERSON_OFFICIALTITLE,officialTitle);
			personinfo.put(EmateOnConstant.PERSON_PHONE,phone);
			
			personinfo.put(EmateOnConstant.PERSON_HOTLINE,hotLine);
			personinfo.put(EmateOnConstant.PERSON_MOBILE,mobile);
			personinfo.put(EmateOnConstant.PERSON_EMAIL,email);
			personinfo.put(EmateOnConstant.PERSON_MAIL_SERVER,mailSrv);
			personinfo.put(EmateOnConstant.PERSON_APP_SERVER,appSrv);
			personinfo.put(EmateOnConstant.PERSON_BBS_SERVER,bbslSrv);
			personinfo.put(EmateOnConstant.PERSON_ST_SERVER,stSrv);
			
			personinfo.put(EmateOnConstant.PERSON_OFFICIALTITLECODE,officialTitleCode);

			return personinfo;
		}
	}
}
