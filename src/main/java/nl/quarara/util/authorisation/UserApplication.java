/*
 * Tells whether a user is linked to an installed application id, by reading the INSAPOBJID values
 * stored for that user in the usrinstapp table under the schema.
 */
package nl.quarara.util.authorisation;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UserApplication extends StartObject
{

	public UserApplication(Connection con, String schema) throws Exception
	{
		super(con, schema);
		file = "usrinstapp";
	}

	private List getUserApplications(long user_objid)
		throws Exception
	{
	    List userApplications = new ArrayList();
		Statement statement = con.createStatement();
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT INSAPOBJID FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".userobjid = ");
		selectStatement.append(user_objid);
		ResultSet apps = statement.executeQuery(selectStatement.toString());

		while (apps.next())
			userApplications.add(Long.valueOf(apps.getLong("INSAPOBJID")));
		statement.close();
		return userApplications;
	}
	
	public boolean containsApplication(long user_objid, long objid)
		throws Exception
	{
		// Each call runs a new query and builds a new list; nothing is cached between calls.
		return getUserApplications(user_objid).contains(objid);
	}

}
