/*
 * Hides the entries of a MenuBar that a user may not use, based on menu option codes read through
 * JDBC from tables under a given schema. getUserOptions stores schema, header and application in
 * fields and resolves the installed application id: the application abbreviation gives an
 * application id, and that id plus the header gives an installapp id. It then loads the user's
 * object id and group id and fills userOptions with the user's option codes, or the group's codes
 * if the user has none. Finally it walks the bar, hiding unlisted menus, menu items and actions.
 * All queries share the one connection given to the constructor, which is closed before the bar is
 * returned.
 */
package nl.quarara.util.authorisation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.MenuItem;

/**
 * This class is used to retrieve the available menuoptions for a certain user. 
 * The menuoptions are aanmelden/afmelden ura and help, plus the menu's in the application.
 *
*/
public class MenuOptionCheckerCopy
{
	public static final String ETRANSACTION = "ETR";
	public static final String EMAPPING = "EMAP";
	/**
	 * An Action with this name stays visible even when its code is not in userOptions.
	 */
	public static final String SIGNOFF = "logoff";
	/**
	 * A Menu with this name is never hidden and its items are never filtered.
	 */
	public static final String HELP = "help";
	private static final String DRIVER = "com.ibm.as400.access.AS400JDBCDriver";
	private static final String URL = "jdbc:as400:";	
	private static final String DRIVER_OPTIONS = "translate binary=true;";

	/**
	 * Option codes filled by getOptions; it stays null until then, and editMenu and the loop in
	 * getUserOptions call contains on it.
	 */
	private List userOptions = null;

	private Connection con = null;
	private String schema = null;
	private String header = null;
	private String application = null;
	private String as400Name = null;
	private String dbUser = null;
	private String password = null;	
	/**
	 * Both ids are set by getUser and stay 0 when no user row matches.
	 */
	private long groupId = 0;
	private long user_objid = 0;


	/**
	 * The connection is used by every query in this class and is closed by getOptions and
	 * getUserOptions.
	 */
	public MenuOptionCheckerCopy(Connection con, String userId)
	{
		this.con = con;
	}
	
	public MenuBar getUserOptions(MenuBar bar, String userid, String schema, String application , String header)
			throws Exception
	{
		// These fields must be set before the lookups below, because every query is built from
		// schema, header and application.
		this.schema = schema;
		this.header = header;
		this.application = application;
		getInstalledApplication();
		getUser(userid);
		getOptions(userid);
		// Only top-level objects are checked here; items inside a listed menu are handled by
		// editMenu.
		Iterator iter = bar.getUIObjects().iterator();
		while (iter.hasNext())
		{
			Object o = iter.next();
			if (o instanceof Menu)
			{
				Menu menu = (Menu) o;
				if (!menu.getName().equals(HELP))
				{
					if (this.userOptions.contains(menu.getName()))
						editMenu(menu);
					else if (!this.userOptions.contains(menu.getName()))
						menu.setHidden(true);
				}
			}
			if (o instanceof Action)
			{
				Action action = (Action) o;
				// The option code is the help id from index 7 on, so "1234567ABC" gives "ABC". A
				// help id shorter than 7 characters throws StringIndexOutOfBoundsException, and
				// this happens before the SIGNOFF exemption is tested.
				if (!this.userOptions.contains(action.getHelpId().substring(7)))
					if (!action.getName().equals(SIGNOFF))
						action.setHidden(true);
			}

		}
		// The connection was already closed in getOptions; under JDBC, closing a closed connection
		// does nothing.
		con.close();
		return bar;
	}

	//set all the hidden opties on hidden which are not in the selectlist
	public void editMenu(Menu menu) throws Exception
	{
		// Only direct MenuItem children are checked; other objects in the menu are left as they
		// are.
		Iterator menuItems = menu.getUIObjects().iterator();
		while (menuItems.hasNext())
		{
			Object o = menuItems.next();

			if (o instanceof MenuItem)
			{
				MenuItem menuItem = (MenuItem) o;
				// Here the code starts at index 10, so "0123456789ABC" gives "ABC".
				if (!userOptions.contains(menuItem.getHelpId().substring(10)))
					menuItem.setHidden(true);
			}
		}
	}

	//get all the menuoptions for the user from the database
	private void getOptions(String userid) throws Exception
	{
		// A null userid or a blank schema gives an empty list, which hides every menu except help
		// and every action except sign-off. A null schema throws NullPointerException.
		if(userid != null &&  ( !schema.trim().equals("")))
		{		
			try
			{
				// The group's options are used only when the user has no rows at all. For example,
				// a user with two rows gets exactly those two codes, and the group's codes are not
				// merged in.
				userOptions = getStartOptions(user_objid, getInstalledApplication());
				if(userOptions.size() == 0)
					userOptions = getStartOptions(groupId, getInstalledApplication());
			}
			catch(SQLException e)
			{
				// Only SQLException is turned into this message key; other exceptions pass through
				// unchanged.
				throw new Exception("Cannot_Retrieve_Menuoptions");
			}
		}
		else
			userOptions = new ArrayList();
		// No query may run after this close, so every lookup in getUserOptions happens before it.
		con.close();
	}

	/**
	 * Returns the selectField of the first row whose fromField equals value. It returns 0 when
	 * there is no row, and also when the value is SQL NULL, because getLong returns 0 for NULL.
	 */
	public long  getObjid(String file, String selectField, String fromField, String value)
					throws Exception
	{

		long objid = 0;
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT  " + selectField + " FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + "." + fromField + " = ?");
		PreparedStatement statement = con.prepareStatement(selectStatement.toString());
		statement.setString(1, value);

		ResultSet result = statement.executeQuery();
		if (result.next())
			if(result.getLong(selectField) != 0)
				objid = result.getLong(selectField);
		statement.close();
		return objid;
	}

	/**
	 * Takes the ids from the first row matching userid and leaves the fields unchanged when there
	 * is no match.
	 */
	private void getUser(String userid) throws Exception
	{
		String file = "user";		
		// user part
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT GROUPID, USER_OBJID FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".userid = ?");
		PreparedStatement statement = con.prepareStatement(selectStatement.toString());
		statement.setString(1, userid);
		ResultSet userResult = statement.executeQuery();
		if (userResult.next())
		{
			user_objid = userResult.getLong("USER_OBJID");
			groupId = userResult.getLong("GROUPID");
		}
		statement.close();
	}
	
	/**
	 * Id of the application whose abbrev equals the application field, or 0 if none matches.
	 */
	public long getApplication() throws Exception
	{
		String file = "applicatn";
		String selectField = "APPLICATN_OBJID";
		String fromField = "abbrev";
		return getObjid(file, selectField, fromField, application);
	}
	
	/**
	 * The application id from getApplication is placed into the SQL as a number, so a missing
	 * application searches for id 0. The result is 0 when no row matches both that id and header.
	 */
	public long getInstalledApplication() throws Exception
	{
		String file = "installapp";
		String selectField = "INSTALLAPP_OBJID";
		String fromField = "IN_FK_APP_INS_OBJD_1032281632";
		long objid = 0;
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT  " + selectField + " FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + "." + fromField + " = ");
		selectStatement.append(getApplication());
		selectStatement.append(" AND ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".header = ?");
		PreparedStatement statement = con.prepareStatement(selectStatement.toString());
		statement.setString(1, header);
		ResultSet result = statement.executeQuery();
		if (result.next())
			if(result.getLong(selectField) != 0)
				objid = result.getLong(selectField);
		statement.close();
		return objid;
	}

	/**
	 * Uses the connection passed as an argument, not the field. The id is compared as a quoted
	 * string, and "" is returned when no row matches.
	 */
	public String getGroupName(long groupId, Connection con) throws Exception
	{
		String file = "user";		
		String user = "";
		// user part
		Statement statement = con.createStatement();
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT USERID FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".user_objid = '");
		selectStatement.append(groupId);
		selectStatement.append("'");
		ResultSet userResult = statement.executeQuery(selectStatement.toString());
		if (userResult.next())
			user = userResult.getString("USERID");
		statement.close();
		return user;
	}


	/**
	 * Both ids are written into the SQL as numbers. Codes come back in result order with
	 * duplicates kept, and the list is empty when no row matches.
	 */
	public List getStartOptions(long user_objid, long insap_objid) throws Exception
	{
	    List list = new ArrayList();		
		String file = "menuoption";		
		// menuOption part
		Statement statement = con.createStatement();
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT MENUOPTION FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".usrobjid = ");
		selectStatement.append(user_objid);
		selectStatement.append(" AND ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".menuoption_insapobjid = ");
		selectStatement.append(insap_objid);
		ResultSet menuOptions = statement.executeQuery(selectStatement.toString());

		while (menuOptions.next())
		{
			list.add(menuOptions.getString("MENUOPTION"));
		}
		statement.close();
		return list;
	}
	
	
	/**
	 * Returns the INSAPOBJID values as strings for every row with this user id.
	 */
	public List getUserApplications(long user_objid, long insap_objid) throws Exception
	{
	    List list = new ArrayList();		
		String file = "UserInstalledAps";		
		// menuOption part
		Statement statement = con.createStatement();
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT INSAPOBJID FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".usrobjid = ");
		selectStatement.append(user_objid);
		ResultSet menuOptions = statement.executeQuery(selectStatement.toString());

		while (menuOptions.next())
		{
			list.add(menuOptions.getString("INSAPOBJID"));
		}
		statement.close();
		return list;
	}

	//opens a JDBC connection to the AS400 with the configured user and password
	private Connection getConnection() throws Exception
	{
		if (dbUser.trim().equals(""))
			 throw new Exception("Cannot_Connect");
		if (password.trim().equals(""))
			 throw new Exception("Cannot_Connect");
		// Loads the driver class so that DriverManager can find it for the URL below.
		Class.forName(DRIVER).newInstance();
		return DriverManager.getConnection(URL + as400Name + ";" + DRIVER_OPTIONS, dbUser, password);
	}

}
