package nl.quarara.util.authorisation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;

/**
 * Runs on H2 in DB2 mode, the stand-in for DB2 for i, with the shipped schema.
 */
class MenuOptionCheckerCopyTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the memory database alive between connections; NON_KEYWORDS=USER
	 * allows the table name user.
	 */
	private static final String URL = "jdbc:h2:mem:authorisation;MODE=DB2;NON_KEYWORDS=USER;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void loadSchema() throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			st.execute("CREATE SCHEMA AUT");
			// The script's tables land in AUT, the library name the tests pass.
			st.execute("SET SCHEMA AUT");
			st.execute("RUNSCRIPT FROM 'classpath:/authorisation.sql'");
			// Name, user id, group id: JAN and PIET are in group 200, STAFF.
			st.execute("INSERT INTO user VALUES ('JAN', 100, 200), ('PIET', 101, 200), ('STAFF', 200, 0)");
			st.execute("INSERT INTO applicatn VALUES (1, 'ESP'), (2, 'ETR')");
			st.execute("INSERT INTO installapp VALUES (10, 1, 'MAIN'), (11, 2, 'MAIN')");
			// Option, owner id, installation id; stock is JAN's only in installation 11, of ETR,
			// and the group's in 10.
			st.execute("INSERT INTO menuoption VALUES ('orders', 100, 10), ('ORDERLIST', 100, 10), ('PRINT', 100, 10),"
					+ " ('stock', 100, 11), ('stock', 200, 10)");
			// Only JAN, 100, has installation 10 of ESP among his applications.
			st.execute("INSERT INTO usrinstapp VALUES (10, 100)");
		}
	}

	private static Connection connect() throws Exception {
		return DriverManager.getConnection(URL);
	}

	private MenuBar menuBar() {
		MenuBar bar = new MenuBar();
		Menu orders = new Menu("orders");
		orders.getUIObjects().add(new MenuItem("menu_item.ORDERLIST"));
		orders.getUIObjects().add(new MenuItem("menu_item.ORDERDEL"));
		bar.getUIObjects().add(orders);
		bar.getUIObjects().add(new Menu("stock"));
		// HELP and SIGNOFF must stay visible whatever options the user has.
		bar.getUIObjects().add(new Menu(MenuOptionCheckerCopy.HELP));
		bar.getUIObjects().add(new Action("print", "action.PRINT"));
		bar.getUIObjects().add(new Action("export", "action.EXPORT"));
		bar.getUIObjects().add(new Action(MenuOptionCheckerCopy.SIGNOFF, "action.LOGOFF"));
		return bar;
	}

	/**
	 * Menu and Action share no type here, so each is cast on its own.
	 */
	private static boolean hidden(MenuBar bar, int i) {
		Object o = bar.getUIObjects().get(i);
		return o instanceof Menu ? ((Menu) o).isHidden() : ((Action) o).isHidden();
	}

	@Test
	void userKeepsOnlyHisOptionsOfTheApplicationAndHelpAndLogoff() throws Exception {
		MenuBar bar = new MenuOptionCheckerCopy(connect(), "JAN").getUserOptions(menuBar(), "JAN", "AUT", "ESP", "MAIN");
		Menu orders = (Menu) bar.getUIObjects().get(0);
		assertFalse(orders.isHidden());
		assertFalse(((MenuItem) orders.getUIObjects().get(0)).isHidden());
		assertTrue(((MenuItem) orders.getUIObjects().get(1)).isHidden());
		// stock is his option in another application only
		assertTrue(hidden(bar, 1));
		assertFalse(hidden(bar, 2));
		assertFalse(hidden(bar, 3));
		assertTrue(hidden(bar, 4));
		assertFalse(hidden(bar, 5));
	}

	@Test
	void userWithoutOptionsGetsTheOptionsOfHisGroup() throws Exception {
		// PIET has no option rows, so group 200's only option, stock, is shown.
		MenuBar bar = new MenuOptionCheckerCopy(connect(), "PIET").getUserOptions(menuBar(), "PIET", "AUT", "ESP", "MAIN");
		assertTrue(hidden(bar, 0));
		assertFalse(hidden(bar, 1));
		// print is hidden: the group has no PRINT option.
		assertTrue(hidden(bar, 3));
		assertFalse(hidden(bar, 5));
	}

	@Test
	void userAndUserApplicationReadTheSameData() throws Exception {
		try (Connection con = connect()) {
			User user = new User(con, "AUT", "JAN");
			assertEquals("JAN", user.getName());
			assertEquals(100, user.getUserObjectID());
			assertEquals(200, user.getGroupID());
			UserApplication applications = new UserApplication(con, "AUT");
			// Installation of application id 1, ESP, found through the foreign key column.
			long esp = applications.getObjid("installapp", "INSTALLAPP_OBJID", "IN_FK_APP_INS_OBJD_1032281632", "1");
			assertEquals(10, esp);
			assertTrue(applications.containsApplication(user.getUserObjectID(), esp));
			assertFalse(applications.containsApplication(user.getUserObjectID(), 11));
			// User 101 has no usrinstapp row.
			assertFalse(applications.containsApplication(101, esp));
		}
	}
}
