// Stand-in for the host messaging client: one Person per name and community, and conversations.
package com.ibm.collaboration.realtime.people;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class PeopleService {
	public static final String SERVICE_TYPE = "com.ibm.collaboration.realtime.people.PeopleService";
	private static final String DELIMITER = "::";

	private final Map<String, Person> people = new HashMap<>();

	/**
	 * The host resolves the name on its server, at once when block is set; this stand-in has the
	 * answer at once either way.
	 */
	public synchronized Person getPerson(String name, String communityId, boolean block) {
		return people.computeIfAbsent(name + DELIMITER + communityId, Person::new);
	}

	public Person getPersonById(String id) {
		int cut = id.lastIndexOf(DELIMITER);
		return getPerson(id.substring(0, cut), id.substring(cut + DELIMITER.length()), true);
	}

	public void createConversation(Person person) {
		System.out.println("Conversation started with " + person.getId());
	}

	public void createNwayInvite(Person[] persons) {
		System.out.println("N-way invite sent to " + Arrays.stream(persons).map(Person::getId).collect(Collectors.joining(", ")));
	}
}
