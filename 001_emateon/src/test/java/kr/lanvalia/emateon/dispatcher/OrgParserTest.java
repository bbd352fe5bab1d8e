package kr.lanvalia.emateon.dispatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrgParserTest {
	@Test
	void listsOnlyTheNamedTagWithItsNewlinesDropped() throws Exception {
		String xml = "<org><dept>D^1\n^A</dept><person>P</person><sub><dept>D^2</dept></sub></org>";
		List list = OrgParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "dept");
		assertEquals(List.of("D^1^A", "D^2"), list);
	}
}
