// Stand-in for the host messaging client: a person's status changed.
package com.ibm.collaboration.realtime.messages.im;

import com.ibm.collaboration.realtime.people.Person;

public class ImPersonStatusMessage extends ImMessage {
	private final Person person;

	public ImPersonStatusMessage(Person person) {
		this.person = person;
	}

	public Person getPerson() {
		return person;
	}
}
