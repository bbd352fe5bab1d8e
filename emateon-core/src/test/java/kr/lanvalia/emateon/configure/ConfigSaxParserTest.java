/*
 * Feeds XML strings to ConfigSaxParser. Only the element named config supplies settings, and an
 * attribute it lacks reads as null. Both malformed input and input without a config element give a
 * null map.
 */
package kr.lanvalia.emateon.configure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.Map;

import kr.lanvalia.emateon.configure.conf.ConfigSaxParser;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class ConfigSaxParserTest {
	private Map parse(String xml) {
		return new ConfigSaxParser().parse(new InputSource(new StringReader(xml)));
	}

	@Test
	void readsTheConfigElementsAttributesAndLeavesMissingOnesNull() {
		// The other element comes first and carries a host, but only the config element's value is
		// read.
		Map config = parse("<root><other host=\"no\"/><config host=\"h\"/></root>");
		assertEquals("h", config.get(ConfigSaxParser.HOST));
		assertNull(config.get(ConfigSaxParser.DOMAIN));
	}

	@Test
	void malformedOrEmptyInputGivesNoSettings() {
		// A complete config element followed by an unterminated one still gives null, because the
		// parse error discards everything.
		assertNull(parse("<config host=\"h\"/><config"));
		assertNull(parse("<root/>"));
	}
}
