/*
 * Opens a JFace PreferenceDialog holding one EmateOnPreferencePage and checks that the page's
 * description label is shown. The test then presses OK and, on a second pass, Cancel, and expects
 * each press to close the dialog.
 */
package kr.lanvalia.emateon.configure;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

import standin.test.Ui;

class PreferencesTest {
	@Test
	void pageShowsItsDescriptionAndOkAndCancelCloseTheDialog() {
		// Each id gets a new manager, page and dialog, because the previous dialog has been
		// closed.
		for (int id : new int[] { IDialogConstants.OK_ID, IDialogConstants.CANCEL_ID }) {
			PreferenceManager pages = new PreferenceManager();
			EmateOnPreferencePage page = new EmateOnPreferencePage();
			page.setTitle("eMateOn");
			pages.addToRoot(new PreferenceNode("emateon", page));
			PreferenceDialog dialog = new PreferenceDialog(null, pages);
			// Without blocking, open returns at once, so the test can drive the dialog's widgets
			// itself.
			dialog.setBlockOnOpen(false);
			dialog.open();

			assertTrue(Ui.find(dialog.getShell(), Label.class).stream()
					.anyMatch(label -> label.getText().equals("트리를 펼처서 관련 환경설정을 편집하십시오.")));
			// JFace stores each dialog button's id as its data, so the button is found by id
			// rather than by its label.
			Ui.find(dialog.getShell(), Button.class).stream().filter(button -> Integer.valueOf(id).equals(button.getData()))
					.findFirst().get().notifyListeners(SWT.Selection, new Event());
			// Window.close sets the shell to null, so null here means the press closed the dialog.
			assertNull(dialog.getShell());
		}
	}
}
