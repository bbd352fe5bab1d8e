/*
 * With no org server started, the reload action still shows its notice. The view then opens with
 * an empty tree, and a name search answers with the no-match dialog instead of failing.
 */
package kr.lanvalia.emateon.org;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import standin.test.Ui;

class ChartWithoutServerTest {
	@Test
	void withoutTheOrgServerAReloadBeforeTheViewTheEmptyChartAndASearchGoThrough() throws Exception {
		Ui.proxy(1);
		// The reference is filled with the text of the next dialog, which is closed so that the
		// test can go on.
		AtomicReference<String> dialog = Ui.closeNextDialog();
		new ActionIcon().run();
		assertTrue(dialog.get().contains("조직도를 최신 정보로 다시 구성합니다."));

		Shell shell = OrgChartTest.openView();
		assertEquals(0, Ui.find(shell, Tree.class).get(0).getItemCount());

		dialog = Ui.closeNextDialog();
		OrgChartTest.search(shell, "이름", "이");
		assertTrue(dialog.get().contains("일치하는 사용자(부서)가 없습니다."));
	}
}
