/*
 * Copies the three org files into a temporary directory and serves them from there. It opens the
 * view, then changes one person's name in the person file. Running the reload action shows its
 * notice, and the tree is rebuilt asynchronously: the root opens again and its first child shows
 * the new name.
 */
package kr.lanvalia.emateon.org;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.test.Ui;

class ReloadTest {
	@Test
	void reloadTellsTheUserThenShowsTheChangedChart(@TempDir Path data) throws Exception {
		// Working on a copy keeps the edit out of stubs/data, which the other tests read.
		for (String file : new String[] { "config.xml", "org_dept.xml", "org_person.xml" })
			Files.copy(Path.of("stubs/data", file), data.resolve(file));
		Ui.startServer(data);
		Shell shell = OrgChartTest.openView();
		Path people = data.resolve("org_person.xml");
		// The file changes after the view has loaded it, so only a reload can show the new name.
		Files.writeString(people, Files.readString(people, StandardCharsets.UTF_8).replace("김대표", "김사장"), StandardCharsets.UTF_8);

		AtomicReference<String> dialog = Ui.closeNextDialog();
		new ActionIcon().run();
		assertTrue(dialog.get().contains("조직도를 최신 정보로 다시 구성합니다."));
		// The rebuild ends after run returns, so the test spins until the root is open again with
		// the changed label.
		Ui.spinUntil(() -> {
			TreeItem root = Ui.find(shell, Tree.class).get(0).getItem(0);
			return root.getExpanded() && root.getItem(0).getText().equals("김사장 대표이사 (02-100-0001)");
		});
	}
}
