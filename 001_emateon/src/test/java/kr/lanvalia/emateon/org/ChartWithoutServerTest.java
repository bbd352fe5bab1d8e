package kr.lanvalia.emateon.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import standin.test.Ui;

class ChartWithoutServerTest {
	@Test
	void withoutTheOrgServerAReloadBeforeTheViewTheEmptyChartAndASearchGoThrough() throws Exception {
		Ui.proxy(1);
		AtomicReference<String> dialog = Ui.closeNextDialog();
		new ActionIcon().run();
		assertTrue(dialog.get().contains("조직도를 최신 정보로 다시 구성합니다."));

		Shell shell = OrgChartTest.openView();
		assertEquals(0, Ui.find(shell, Tree.class).get(0).getItemCount());

		Text text = Ui.find(shell, Text.class).get(0);
		text.setText("이");
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		dialog = Ui.closeNextDialog();
		text.notifyListeners(SWT.KeyUp, enter);
		assertTrue(dialog.get().contains("일치하는 사용자(부서)가 없습니다."));
	}
}
