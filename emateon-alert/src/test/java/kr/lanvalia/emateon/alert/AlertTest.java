/*
 * Opens the alert window on a message and checks what the window shows and what its buttons do. A
 * message made of &key=value pairs becomes a titled alert that shows a shortened msg and the from
 * value. Its join button prints a command built from popupurl, id, name and room_num. Plain text
 * becomes a notice, and its reply button starts a conversation with the AlertData sender.
 */
package kr.lanvalia.emateon.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import com.ibm.rcp.realtime.alerts.ui.AlertData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import standin.test.Ui;

class AlertTest {
	private Shell open(String message) {
		new MyAlertWindow().open(new AlertData(message, "hong::default"));
		Shell[] shells = Display.getDefault().getShells();
		// The alert's shell is taken to be the newest shell on the default display, so no other
		// window may open in between.
		return shells[shells.length - 1];
	}

	private List<String> labels(Shell shell) {
		return Ui.find(shell, Label.class).stream().map(Label::getText).collect(Collectors.toList());
	}

	private void press(Shell shell, String text) {
		// The first button whose text matches exactly is pressed; if none matches, get() throws
		// and the test fails there.
		Ui.find(shell, Button.class).stream().filter(button -> button.getText().equals(text)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void alertShowsTitleShortMessageAndSenderAndJoinOpensTheMeetingPage() {
		Ui.out();
		Shell shell = open("&from=홍길동&to=김대표&kind=CONF&msg=주간회의 안건 검토 및 일정 확정 회의"
				+ "&popupurl=http://msg.company.example/conf&title=회의 알림&icon=none.gif&id=7&name=weekly&room_num=3");
		assertTrue(labels(shell).contains("회의 알림"));
		// The msg value here is 21 characters long; the label keeps the first 16 and adds four
		// dots, then a second line holds the from value.
		assertTrue(labels(shell).contains("제목 : 주간회의 안건 검토 및 일정 ....\n송신 : 홍길동"));

		press(shell, "회의참석");
		assertTrue(Ui.out().contains("cmd = http://msg.company.example/conf?id=7&name=weekly&room_num=3"));
		assertTrue(shell.isDisposed());
	}

	@Test
	void aValueKeepsItsEqualsSignsAndAnEmptyOrMissingKeyReadsAsEmpty() {
		Ui.out();
		Shell shell = open("&from=홍길동&to=김대표&kind=&msg=점검&popupurl=http://msg.company.example/conf?room=3&title=알림&icon=none.gif");
		assertTrue(labels(shell).contains("알림"));
		press(shell, "회의참석");
		// popupurl is split only at its first '=', so its own query survives; the absent id, name
		// and room_num read as empty, and the command still appends them after a '?'.
		assertTrue(Ui.out().contains("cmd = http://msg.company.example/conf?room=3?id=&name=&room_num="));
	}

	@Test
	void announcementShowsItsTitleAndReplyStartsAConversationWithTheSender() {
		Ui.out();
		Shell shell = open("내일 10시 전체 회의가 있습니다");
		assertTrue(labels(shell).contains("공지사항"));
		assertTrue(labels(shell).contains("내일 10시 전체 회의가 있습니다"));

		press(shell, "응답");
		assertTrue(Ui.out().contains("Conversation started with hong::default"));
		assertTrue(shell.isDisposed());
	}

	@Test
	void aciConversionDecodesUnicodeAndListedEscapesAndKeepsTheRest() {
		assertEquals("한 !", MyAlertWindow.aciConversion("%uD55C%20%21"));
		assertEquals("%26%26%25%3C", MyAlertWindow.aciConversion("%26%25%3C"));
		// %uXXXX, %20 and %21 are decoded, while an escape outside that set, such as %41, keeps
		// its digits but loses the percent sign.
		assertEquals("41B", MyAlertWindow.aciConversion("%41B"));
	}
}
