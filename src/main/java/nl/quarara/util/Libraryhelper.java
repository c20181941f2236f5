package nl.quarara.util;

import com.ibm.as400.access.ObjectDescription;

import nl.quarara.esp.uiobjects.InputComponent;

/**
 * Validates library names entered in an input component.
 */
public class Libraryhelper
{
	/**
	 * Returns null when the library exists. Otherwise it marks the component invalid and returns a
	 * message key or the lookup exception's message. library must not be null.
	 */
	public static String validateLibrary(String library, InputComponent ic, AS400Enhanced as400)
	throws Exception
	{
		String message = null;
		if (library.length() == 0)
		{
			message = "tmp-empty-mandatory";
			ic.setInvalidTag();
			return message;
		}

		boolean exists = false;
		try
		{
			exists = new ObjectDescription(as400, "/QSYS.LIB/" + library + ".LIB").exists();
		}
		catch (Exception e)
		{
			message = e.getMessage();
			ic.setInvalidTag();
			return message;
		}
		if (!exists)
		{
			message = "library_does_not_exist";
			ic.setInvalidTag();
			return message;
		}
		return message;
	}

	/**
	 * Valid only when the library holds program LCIMOD. An empty name is not checked separately.
	 */
	public static String validateLibrary(String library, InputComponent ic, AS400Enhanced as400, String object)
	throws Exception
	{
		String message = null;
		boolean exists = false;
		try
		{
			exists = new ObjectDescription(as400, "/QSYS.LIB/" + library + ".LIB/LCIMOD.PGM").exists();
		}
		catch (Exception e)
		{
			message = e.getMessage();
			ic.setInvalidTag();
			return message;
		}
		if (!exists)
		{
			message = "not_a_ valid_central_library";
			ic.setInvalidTag();
			return message;
		}
		return message;
	}
}
