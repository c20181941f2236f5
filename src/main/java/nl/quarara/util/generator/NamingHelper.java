package nl.quarara.util.generator;

import java.util.StringTokenizer;

/**
 * This class is used to determine and return various forms of an object's name. Currently it handles the
 * generation of Java-compliant "setXXXX()" and "getXXXX()" methods.</P>
 * For example: an NamingHelper instance set to receive the parameter "Customer" will provide the method
 * names "setCustomer()" and "getCustomer()".

 */
public class NamingHelper {
    /**
     * Default used by the one-argument constructor. Each character of the delimiter string
     * separates words, since StringTokenizer treats them one by one.
     */
    private String delim = " ";
    private StringBuffer validName = null;
    public NamingHelper(String name, String delimiter) {
        // The delimiter must be set before makeValidName runs, because tokenizing reads this
        // field.
        delim = delimiter;
        validName = makeValidName(name);
    }

    public NamingHelper(String name) {
        validName = makeValidName(name);
    }

	public StringBuffer makeValidName(String name) {
		StringBuffer sb = new StringBuffer();
		// A null name throws NullPointerException. StringTokenizer never returns empty tokens, so
		// substring(0, 1) below always has a character to take.
		StringTokenizer st = new StringTokenizer(name.trim(), delim);
		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			// Each word is capitalised and the words are joined, e.g. "customer order" becomes
			// "CustomerOrder".
			sb.append(s.substring(0, 1).toUpperCase());
			sb.append(s.substring(1));
		}
		
		// Each disallowed character is swapped for exactly one "_", so the length stays l. For
		// example, "order-id" becomes "Order_id".
		int l = sb.length();
		for (int i = 0; i < l; i++) {
			if (!Character.isJavaIdentifierPart(sb.charAt(i)))
				sb.replace(i, i + 1, "_");
		}

		return sb;
	}
    

   
    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant name for
     * use as a parameter's name in a method declaration.
     * @return   The argument name prefixed by "arg"
     */
    public String getArgumentName() {
        return "arg"+validName.toString();
    }

    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant name for
     * use as an entity name.
     * @return  the name prefixed by "entity"
     */
    public String getEntityName() {
        return "entity"+validName.toString();
    }

    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant name for
     * use as a Java class name.
     * @return  the name as a valid Java class name
     */
    public String getAsClassName() {
        // Returns validName unchanged, so a leading digit is kept.
        return validName.toString();
    }

    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant identifier name for
     * use as a Java variable name.
     * @return  the name as a valid Java identifier
     */
    public String getIdentifierName() {
        // Throws StringIndexOutOfBoundsException when the name was empty or only delimiters. Only
        // this getter checks the first character, and it replaces the character rather than adding
        // a prefix: "1st" becomes "_st".
        char c = Character.toLowerCase(validName.charAt(0));
        if (!Character.isJavaIdentifierStart(c)) c = '_';
        return c + validName.substring(1);
    }

    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant getter name for
     * use as part of a Java method declaration.
     * @return  the name as a get-method
     */
    public String getGetMethodName() {
        return "get" + validName.toString();
    }
    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant find
     * method name for use as part of a Java method declaration.
     * @return  the name as a find-method specification
     */
    public String getFindMethodName() {
        return "find" + validName.toString();
    }
    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant findBy
     * method name for use as part of a Java method declaration.
     * @return  the name as a findBy-method specification
     */
    public String getFindByMethodName() {
        return "findBy"  + validName.toString();
    }
    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant select
     * method name for use as part of a Java method declaration.
     * @return  the name as a select-method specification
     */
    public String getSelectMethodName() {
        return "select"  + validName.toString();
    }

    /**
     * Returns the internal name provided in any call to the appropriate Java-compliant setter name for
     * use as part of a Java method declaration.
     * @return the name as a set-method
     */
    public String getSetMethodName() {
        return "set" + validName.toString();
    }


    public static void main(String args[]) {
        if (args.length == 0) {
            System.out.println("Usage:  java  NamingHelper yourName");
            System.out.println("   or   java  NamingHelper yourName yourSeperatorChar");
            System.exit(0);
        }

        NamingHelper nh = null;
        if (args.length < 2 || args[1] == null)
            nh = new NamingHelper(args[0]);
        else
            nh = new NamingHelper(args[0],args[1]);

        System.out.println("Original name   : "+args[0]);
        // With no second argument, the constructor used is the one that keeps the default " "
        // delimiter.
        System.out.println("Seperator char  : "+(args.length < 2 ? " " : args[1]));
        System.out.println("ClassName       : "+nh.getAsClassName());
        System.out.println("IdentifierName  : "+nh.getIdentifierName());
        System.out.println("GetMethodName   : "+nh.getGetMethodName());
        System.out.println("SetMethodName   : "+nh.getSetMethodName());
        System.out.println("ArgumentName    : "+nh.getArgumentName());
        System.out.println("FindByMethodName: "+nh.getFindByMethodName());
        System.out.println("FindMethodName  : "+nh.getFindMethodName());
        System.out.println("SelectMethodName: "+nh.getSelectMethodName());
        System.out.println("EntityName      : "+nh.getEntityName());
    }
}
