/*
 * Opens OrgView in a plain Shell against the test server's org files and drives it through SWT
 * events. The tests check labels and icons, watching people on expand and collapse, double-click,
 * search, conversations, the hover card, the context menu, presence updates and closing. One view
 * serves the whole class: fields are set once, and before each test every person is unwatched.
 * Only the first and last tests are ordered, so each other test opens the nodes it needs itself.
 */
package kr.lanvalia.emateon.org;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.ibm.collaboration.realtime.messages.im.ImPersonStatusMessage;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import kr.lanvalia.emateon.configure.conf.EmateOnConstant;
import kr.lanvalia.emateon.dispatcher.Broker;
import kr.lanvalia.emateon.dispatcher.IOrgBuddiesListener;
import kr.lanvalia.emateon.dispatcher.OrgBuddies;
import kr.lanvalia.emateon.org.ui.OrgImages;
import kr.lanvalia.emateon.org.ui.OrgTreeControl;
import kr.lanvalia.emateon.util.Util;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import standin.test.Ui;

/** One view for the class, as the search keeps its viewer: the chart is checked first, the closing last. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OrgChartTest {
	private Shell shell;
	private TreeViewer viewer;
	private Tree tree;
	/**
	 * Broker's map from key to node: a code such as 1000 for groups and an employee number such as
	 * 20001 for people.
	 */
	private Map chart;
	/**
	 * The host's watch list, which the view fills as people are shown.
	 */
	private LiveNameResolver resolver;

	/** Opens the view as the host does, on the stand-in server's org files. */
	static Shell openView() throws Exception {
		Ui.out();
		Shell shell = new Shell();
		shell.setLayout(new FillLayout());
		OrgView view = new OrgView();
		// The IViewSite proxy answers every call with null, which is enough for init here.
		view.init((IViewSite) Proxy.newProxyInstance(OrgChartTest.class.getClassLoader(), new Class<?>[] { IViewSite.class },
				(proxy, method, arguments) -> null));
		view.createPartControl(new Composite(shell, SWT.NONE));
		shell.setSize(400, 700);
		// Setting a size and opening the shell lay out the tree, so its items have real bounds for
		// the events that fire sends.
		shell.open();
		return shell;
	}

	@BeforeAll
	void openTheView() throws Exception {
		// The server must run before the view opens, because the view loads the org files when it
		// is created.
		Ui.startServer(Path.of("stubs/data"));
		shell = openView();
		viewer = Ui.find(shell, OrgTreeControl.class).get(0).getTreeViewer();
		tree = viewer.getTree();
		// Read after the view has opened, so this is the map the view was built from.
		chart = Broker.getInstance().getOrgBuddies();
		resolver = ((LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE)).getLiveNameResolver();
	}

	/** Each test starts with the host watching nobody, so that only its own steps watch. */
	@BeforeEach
	void watchNobody() {
		// ignore is called for every node, groups included, with community "default".
		chart.values().forEach(org -> resolver.ignore(((OrgBuddies) org).getFieldsValue(EmateOnConstant.PERSON_FULLNAME), "default"));
	}

	private OrgBuddies org(String key) {
		return (OrgBuddies) chart.get(key);
	}

	private TreeItem item(String key) {
		// The item exists only once its parent has been opened, so tests open each ancestor in
		// turn, as in 1000, then 1100, then 1110.
		return (TreeItem) viewer.testFindItem(org(key));
	}

	private boolean watched(String key) {
		return resolver.isWatched(org(key).getFieldsValue(EmateOnConstant.PERSON_FULLNAME), "default");
	}

	/** The host's Person for that key: the one the program attaches when it shows the person. */
	private Person host(String key) {
		return Util.getPerson(org(key).getFieldsValue(EmateOnConstant.PERSON_FULLNAME), "default", true);
	}

	/** What a click on the item's arrow does: the Expand event, the item opens, and the tree is drawn again. */
	private void open(String key) {
		TreeItem item = item(key);
		// The Expand event goes first so that the view's listener runs, because setExpanded alone
		// sends no event.
		fire(SWT.Expand, item);
		item.setExpanded(true);
		// readAndDispatch returns false once the event queue is empty, so this waits for the
		// view's queued work.
		Ui.spinUntil(() -> !Display.getDefault().readAndDispatch());
	}

	private void fire(int type, TreeItem item) {
		Event event = new Event();
		event.item = item;
		Rectangle bounds = item.getBounds();
		event.x = bounds.x + bounds.width / 2;
		// The event points at the item's centre, so that a listener which locates the item by
		// position finds this item.
		event.y = bounds.y + bounds.height / 2;
		tree.notifyListeners(type, event);
	}

	/** Types the key in the view's search field under that category and presses Enter. */
	static void search(Shell shell, String category, String key) {
		Combo combo = Ui.find(shell, Combo.class).get(0);
		// The category is chosen by its visible text; a missing category gives -1, which Combo
		// ignores.
		combo.select(Arrays.asList(combo.getItems()).indexOf(category));
		Text text = Ui.find(shell, Text.class).get(0);
		text.setText(key);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// The view searches on the key-up of Enter, so only keyCode is set.
		text.notifyListeners(SWT.KeyUp, enter);
	}

	private boolean selectedAndBold(TreeItem item) {
		// A hit counts only if it is the first selected item and its font has the bold bit.
		return tree.getSelection()[0] == item && (item.getFont().getFontData()[0].getStyle() & SWT.BOLD) != 0;
	}

	@Test
	@Order(1)
	void chartShowsTheRootOpenedToLevelTwoWithPersonLabelsAndIcons() {
		TreeItem root = tree.getItem(0);
		assertEquals("한빛전자", root.getText());
		// The root starts open, so its first level shows without any clicks.
		assertTrue(root.getExpanded());
		// A person's label is name, title and the phone in parentheses, while a group's label is
		// just its name.
		assertEquals("김대표 대표이사 (02-100-0001)", root.getItem(0).getText());
		assertEquals("경영지원본부", root.getItem(1).getText());
		assertEquals("기술연구소", root.getItem(2).getText());

		ILabelProvider labels = (ILabelProvider) viewer.getLabelProvider();
		// Node 20006 has no title, which leaves two spaces.
		assertEquals("이가람  (02-100-1122)", labels.getText(org("20006")));
		// Node 20009 has no phone, which leaves a trailing space and no parentheses.
		assertEquals("강하늘 선임연구원 ", labels.getText(org("20009")));
		assertSame(OrgImages.getInstance().getGroupImage(), labels.getImage(org("1000")));
		// Nobody is online yet, so the person gets the offline image.
		assertSame(OrgImages.getInstance().getPersonOffImage(), labels.getImage(org("20009")));
	}

	@Test
	void openingADepartmentWatchesItsPeopleAndCountsThoseOnline() {
		// The status is set before the group is opened, so the count taken on opening sees this
		// person online.
		host("20003").setStatus(1);
		open("1000");
		open("1100");
		open("1110");
		assertTrue(watched("20003"));
		assertTrue(watched("20004"));
		assertEquals(1, org("1110").getOnlineCount());

		// A Collapse event alone unwatches the group's people, without collapsing the widget.
		fire(SWT.Collapse, item("1110"));
		assertFalse(watched("20003"));
	}

	@Test
	void doubleClickOnAGroupOpensItAndWatchesItsPeopleThenClosesIt() {
		open("1000");
		open("1100");
		// Double-click acts on the selection, so the item is selected before each double-click.
		tree.setSelection(item("1120"));
		fire(SWT.MouseDoubleClick, item("1120"));
		assertTrue(item("1120").getExpanded());
		assertTrue(watched("20005"));

		tree.setSelection(item("1120"));
		fire(SWT.MouseDoubleClick, item("1120"));
		assertFalse(item("1120").getExpanded());
		assertFalse(watched("20005"));
	}

	@Test
	void nameSearchSelectsAndBoldsEachHitInTurn() {
		// A repeated search with the same key moves to the next hit: 20002 first, then 20006.
		search(shell, "이름", "이");
		assertTrue(selectedAndBold(item("20002")));
		assertTrue(watched("20002"));

		search(shell, "이름", "이");
		assertTrue(selectedAndBold(item("20006")));
		// The previous hit goes back to the normal font.
		assertEquals(SWT.NORMAL, item("20002").getFont().getFontData()[0].getStyle());
	}

	@Test
	void departmentSearchSelectsTheFirstDepartment() {
		search(shell, "부서", "팀");
		assertTrue(selectedAndBold(item("1110")));
	}

	@Test
	void blankInputAndNoMatchGiveTheirMessages() {
		AtomicReference<String> dialog = Ui.closeNextDialog();
		// Input of spaces only counts as blank.
		search(shell, "이름", "  ");
		assertTrue(dialog.get().contains("검색할 사용자(부서)를 입력하십시오."));

		dialog = Ui.closeNextDialog();
		search(shell, "이름", "없는사람");
		assertTrue(dialog.get().contains("일치하는 사용자(부서)가 없습니다."));
		assertFalse(tree.getItem(0).getExpanded());
	}

	@Test
	void doubleClickStartsAConversationOrAnInviteOrSaysThePersonIsAway() {
		open("1000");
		open("1200");
		host("20001").setStatus(1);
		host("20007").setStatus(1);
		viewer.setSelection(new StructuredSelection(org("20001")));
		tree.notifyListeners(SWT.DefaultSelection, new Event());
		// The conversation goes to the person's full name in community "default".
		assertTrue(Ui.out().contains("Conversation started with CN=김대표/OU=20001/O=Hanbit::default"));

		viewer.setSelection(new StructuredSelection(new Object[] { org("20001"), org("1200"), org("20007") }));
		tree.notifyListeners(SWT.DefaultSelection, new Event());
		// The group in the selection is skipped, and both online people go into one invite.
		assertTrue(Ui.out().contains("N-way invite sent to CN=김대표/OU=20001/O=Hanbit::default, CN=윤서준/OU=20007/O=Hanbit::default"));

		viewer.setSelection(new StructuredSelection(org("20004")));
		AtomicReference<String> dialog = Ui.closeNextDialog();
		tree.notifyListeners(SWT.DefaultSelection, new Event());
		// An offline person gets a dialog instead of a conversation.
		assertTrue(dialog.get().contains("최지은이(가) 현재 대화할 수 없습니다."));

		viewer.setSelection(StructuredSelection.EMPTY);
		// An empty selection gives an empty array rather than null.
		assertEquals(0, Ui.find(shell, OrgTreeControl.class).get(0).getSelectionPersonOnly().length);
	}

	@Test
	void hoverOverAPersonShowsTheBusinessCard() {
		open("1000");
		fire(SWT.MouseHover, item("20001"));
		// The business card is a separate shell that appears later, so the test spins until a
		// visible one shows a label with the full name.
		Ui.spinUntil(() -> Arrays.stream(Display.getDefault().getShells()).anyMatch(card -> card != shell && card.isVisible()
				&& Ui.find(card, Label.class).stream().anyMatch(label -> label.getText().startsWith("CN=김대표/OU=20001"))));
	}

	@Test
	void contextMenuHoldsTheHostsActionsForPeopleAndIsEmptiedForGroups() {
		viewer.setSelection(new StructuredSelection(org("20001")));
		Menu previous = tree.getMenu();
		viewer.setSelection(new StructuredSelection(org("20001")));
		Menu menu = tree.getMenu();
		// Every selection change replaces the tree's menu and disposes the old one, even when the
		// same node is selected again.
		assertTrue(previous.isDisposed());
		menu.notifyListeners(SWT.Show, new Event());
		// The menu is filled only when it is shown, with the host's actions.
		assertEquals("Start a conversation", menu.getItem(0).getText());

		viewer.setSelection(new StructuredSelection(org("1200")));
		// Selecting a group disposes the person menu.
		assertTrue(menu.isDisposed());
	}

	@Test
	void statusMessageTurnsAWatchedPersonOnlineAndRecountsItsGroup() {
		open("1000");
		open("1200");
		open("1210");
		assertTrue(watched("20008"));
		assertSame(OrgImages.getInstance().getPersonOffImage(), item("20008").getImage());

		Person hong = host("20008");
		hong.setStatus(1);
		// The message is applied asynchronously, so the test waits for both the new image and the
		// group's count of 1.
		new MessageHandlerAdapter().handleMessage(new ImPersonStatusMessage(hong));
		Ui.spinUntil(() -> item("20008").getImage() == OrgImages.getInstance().getPersonOnImage() && org("1210").getOnlineCount() == 1);

		// only the chart's node follows the person after the message
		List<OrgBuddies> refreshed = new ArrayList<>();
		IOrgBuddiesListener listener = (org, property) -> refreshed.add(org);
		OrgBuddies.addPropertyChangeListener(listener);
		hong.setStatus(0);
		OrgBuddies.removePropertyChangeListener(listener);
		// After the message, the chart's node follows this Person, so a later status change fires
		// one property change, for that node only.
		assertEquals(List.of(org("20008")), refreshed);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void closingTheViewWithTheFocusInTheSearchFieldThrowsNothingAndItHearsNoMoreEvents() {
		Text search = Ui.find(shell, Text.class).get(0);
		shell.forceActive();
		// Focus can arrive late, so the test spins until the search field holds it.
		Ui.spinUntil(() -> search.setFocus() && search.isFocusControl());
		assertDoesNotThrow(shell::dispose);
		// Disposing the view detaches its listener, so a later state event touches no disposed
		// widget.
		OrgView.getInstance().dispose();
		assertDoesNotThrow(OrgBuddies::firePropertyChangeConnectionState);
	}
}
