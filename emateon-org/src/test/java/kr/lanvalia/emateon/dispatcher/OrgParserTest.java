/*
 * OrgParser.parse collects the text of every element with a given tag, at any depth and with
 * newlines removed. Broker's GroupInfo and PersonInfo split '^'-separated records into field maps.
 * Empty fields at the end of a record still read as empty strings rather than going missing.
 */
package kr.lanvalia.emateon.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;

import org.junit.jupiter.api.Test;

import standin.test.Ui;

class OrgParserTest {
	@Test
	void listsOnlyTheNamedTagWithItsNewlinesDropped() throws Exception {
		String xml = "<org><dept>D^1\n^A</dept><person>P</person><sub><dept>D^2</dept></sub></org>";
		List list = OrgParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "dept");
		// The first text loses its newline to become D^1^A, the person element is skipped, and the
		// dept nested inside sub is still listed.
		assertEquals(List.of("D^1^A", "D^2"), list);
	}

	@Test
	void recordsWhoseLastFieldsAreEmptyAreRead() {
		Ui.proxy(1);
		Broker broker = Broker.getInstance();
		// The record ends in '^', so the parent code is the empty field after it.
		assertEquals("", broker.new GroupInfo("D^1000^Hanbit^").getFields().get(EmateOnConstant.GROUP_PARENTCODE));
		Map person = broker.new PersonInfo("P^20010^L5^Jung^Staff^1210^P07^Member^N^^^^^^^^^^^").getFields();
		assertEquals("Jung", person.get(EmateOnConstant.PERSON_DISPLAYNAME));
		// Every field after the ninth is empty, yet the full name reads as an empty string.
		assertEquals("", person.get(EmateOnConstant.PERSON_FULLNAME));
	}
}
