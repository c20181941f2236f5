/*
 * Base class that holds a JDBC connection and schema for subclasses. Subclasses set file to the
 * table they query with schema-qualified SQL.
 */
package nl.quarara.util.authorisation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StartObject
{
	protected Connection con = null;
	protected String file = null;
	protected String schema = null;
	
	public StartObject(Connection con, String schema)
	{
		this.con = con;
		this.schema = schema;
	}
	
	/**
	 * Returns the selectField of the first row whose fromField equals value, or 0 when no row
	 * matches or the value is SQL NULL. The statement is not closed here.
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
		return objid;
	}

}
