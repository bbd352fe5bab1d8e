/*
 * Builds one group and one person by hand and runs the three search handlers on them. Person
 * search matches display names by prefix, or by suffix with a leading '*', ignoring case, and it
 * never matches groups or the middle of a name. Department search matches groups only. The
 * full-name handler compares case-sensitively: a key without '*' is a prefix, and a leading '*'
 * makes it a suffix. Data that is not a Map gives null rather than an empty array.
 */
package kr.lanvalia.emateon.org.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;

import org.junit.jupiter.api.Test;

class SearchRulesTest {
	private static final OrgBuddies TEAM = group("1210", "Software Team");
	private static final OrgBuddies HONG = person("20008", "Gildong Hong", "CN=Gildong Hong/OU=20008/O=Hanbit");
	/**
	 * Map.of fixes no iteration order, so the copy's order is arbitrary; each search here expects
	 * at most one hit.
	 */
	private static final Map DATA = new LinkedHashMap(Map.of("1210", TEAM, "20008", HONG));

	private static OrgBuddies person(String empNo, String name, String fullName) {
		Map fields = new LinkedHashMap();
		fields.put(EmateOnConstant.PERSON_EMPLOYEENO, empNo);
		fields.put(EmateOnConstant.PERSON_DISPLAYNAME, name);
		fields.put(EmateOnConstant.PERSON_FULLNAME, fullName);
		// Type "P" with the person fields; the two null arguments are left unset.
		return new OrgBuddies("P", true, false, fields, null, null);
	}

	private static OrgBuddies group(String code, String name) {
		Map fields = new LinkedHashMap();
		fields.put(EmateOnConstant.GROUP_CODE, code);
		fields.put(EmateOnConstant.GROUP_DISPLAYNAME, name);
		// Type "G", holding only a group code and display name.
		return new OrgBuddies("G", false, true, fields, null, null);
	}

	@Test
	void personSearchMatchesPeopleByNamePrefixOrSuffixIgnoringCase() {
		PersonSearchHandlerImp search = new PersonSearchHandlerImp();
		assertArrayEquals(new Object[] { HONG }, search.doSearch(DATA, "gildong"));
		assertArrayEquals(new Object[] { HONG }, search.doSearch(DATA, "*HONG"));
		// A key taken from the middle of the name, across the space, matches nothing.
		assertArrayEquals(new Object[0], search.doSearch(DATA, "dong H"));
		// The group's name does not match, because person search skips groups.
		assertArrayEquals(new Object[0], search.doSearch(DATA, "Software"));
		// A non-Map argument gives null instead of an empty array.
		assertNull(search.doSearch("not a map", "Gildong"));
	}

	@Test
	void deptSearchMatchesGroupsOnly() {
		DeptSearchHandlerImp search = new DeptSearchHandlerImp();
		assertArrayEquals(new Object[] { TEAM }, search.doSearch(DATA, "team"));
		// A person's name finds nothing in department search.
		assertArrayEquals(new Object[0], search.doSearch(DATA, "Hong"));
	}

	@Test
	void fullNameSearchIsAPrefixOrWithALeadingStarASuffix() {
		PeopleFullNameSearchHandler search = new PeopleFullNameSearchHandler();
		// No '*' in the key, so it becomes the key plus '*', and the full name starts with it.
		assertTrue(search.equals(HONG, "CN=Gildong"));
		// The leading '*' makes this a suffix test, and the full name ends in O=Hanbit.
		assertTrue(search.equals(HONG, "*O=Hanbit"));
		// The full name starts with CN=, so the bare first name is not a prefix.
		assertFalse(search.equals(HONG, "Gildong"));
		// The full name ends in O=Hanbit, so a first name used as a suffix fails.
		assertFalse(search.equals(HONG, "*Gildong"));
	}
}
