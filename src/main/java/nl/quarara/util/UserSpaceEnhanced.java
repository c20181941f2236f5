package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.UserSpace;

/**
 * A user space in QSYS that is created, or replaced, as soon as it is constructed.
 */
public class UserSpaceEnhanced extends UserSpace
{
	private static final long serialVersionUID = 1L;

	private String spaceName = null;
	private String libraryName = null;

	/**
	 * Constructs a UserSpaceEnhanced object for this as400.
	 * 
	 * @param as
	 *          The AS/400 system object.
	 */
	public UserSpaceEnhanced(AS400 as, String name, String library) throws Exception 
	{
		super(as, "/QSYS.LIB/" + library + ".LIB/" + name +".USRSPC");
		spaceName = name;
		libraryName = library;
    setMustUseProgramCall(true);
    // Size 1, replace an existing space, initial byte 0, public authority *ALL.
    create(1, true, " ", (byte)0, "JAVA BAPI connection",  "*ALL");
  }
  
  public String getNameForAS400UserSpaceApi()
  {
  	// Builds the 20-character qualified name: the name padded to 10, then the library padded to
  	// 10. For example, SPC and LIB give "SPC       LIB       ". The name must be at most 10
  	// characters, or the library is inserted inside it.
  	StringBuffer pathName = new StringBuffer("                    ");
  	pathName.insert(0,spaceName);
  	pathName.insert(10, libraryName);
  	pathName.setLength(20);
  	return pathName.toString();
  }
  
	/**
	 * Returns the name of this user space object.
	 * 
	 * @return This user space object name.
	 */  
  public String getName()
  {
  	return spaceName;
  }
  
	/**
	 * Returns the library of this user space object.
	 * 
	 * @return This user space object library.
	 */  
  public String getLibrary()
  {
  	return libraryName;
  }
}
