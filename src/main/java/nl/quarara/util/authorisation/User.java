/*
 * Loads one user row by userid when constructed and exposes its group id, object id and stored
 * userid. The getters only return fields filled by that single query.
 */
package nl.quarara.util.authorisation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class User extends StartObject
{
	private long groupId = 0;
	private long user_objid = 0;
	private String name;
	private String userid;

	public User(Connection con, String schema, String userid)
			throws Exception
	{
		super(con, schema);
		this.userid = userid;
		file = "user";
		// The lookup runs once, here. Without a matching row, name stays null and both ids stay 0.
		getUser(userid);
	}

	private void getUser(String userid) throws Exception
	{
		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("SELECT GROUPID, USER_OBJID, USERID FROM ");
		selectStatement.append(schema);
		selectStatement.append("." + file);
		selectStatement.append("  WHERE ");
		selectStatement.append(schema);
		selectStatement.append("." + file + ".userid = ?");
		PreparedStatement statement = con.prepareStatement(selectStatement
				.toString());
		statement.setString(1, userid);
		ResultSet userResult = statement.executeQuery();
		if (userResult.next())
		{
			user_objid = userResult.getLong("USER_OBJID");
			groupId = userResult.getLong("GROUPID");
			// name is the USERID column as stored, not the constructor argument.
			name = userResult.getString("USERID");
		}
	}

	public String getName() throws Exception
	{
		return this.name;
	}

	public long getGroupID() throws Exception
	{
		return this.groupId;
	}

	public long getUserObjectID() throws Exception
	{
		return this.user_objid;
	}

}
