package nl.quarara.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class can be used to invoke methods by reflection, with a cache of the methods found.
 * Be carefull, it is a singleton and it is not thread safe. So: don't use this method "alot" in 
 * your classes!
 */
public class MethodInvoker{
	
	private static MethodInvoker mi = null;
	/**
	 * Maps each class name to a map of method name to the Methods found. It is keyed by name, not
	 * by Class object.
	 */
	private HashMap classes = null;
	
	private MethodInvoker(){
		classes = new HashMap();
	}
	
    public static MethodInvoker getInstance(){
        if (mi == null)
            mi = new MethodInvoker();
        return mi;
    }
    
    /**
     * Here you can invoke any method from any class.
     * Even private methods or methods from superclasses.
     * @param object the object to use
     * @param methodName the method to call
     * @param arguments the arguments for the method
     * @param argumentTypes the types of the arguments that are provided
     * @return the return value
     * @throws Exception if the method is not found
     */
    public static Object invoke(Object object, String methodName, Object[] arguments, Class[] argumentTypes) throws Exception{
        // object must not be null, because its runtime class is where the search starts. Argument
        // types must match the declared parameter types exactly. Exceptions of the invoked method
        // arrive wrapped in an InvocationTargetException.
        return getInstance().getSignature(object.getClass(), methodName, argumentTypes).invoke(object,arguments);
    }
    
    /**
     * Searches a method in the class and, recursively, in its superclasses.
     * The method found is made accessible, so private methods can be invoked too.
     * 
     * @param theClass the class to start searching in
     * @param methodName the methodName
     * @param argumentTypes the types of the arguments that are provided
     * @return the found java.reflect.Method
     * @throws Exception if the method is not found
     */
    public static Method getMethod(Class theClass, String methodName,Class[] argumentTypes) throws Exception {
        // Reaching null means the whole superclass chain was searched without a match. Interfaces
        // are not searched.
        if (theClass == null) 
            throw new Exception("Method "+methodName+" not found!");
        try{
            // The first declaration found from the subclass upward wins, so an override hides the
            // superclass method.
            Method method = theClass.getDeclaredMethod(methodName,argumentTypes);
            //this bypasses the access checks of the language
            method.setAccessible(true);
            return method;
        }catch (NoSuchMethodException nm){
                  return (getMethod(theClass.getSuperclass(),methodName,argumentTypes));
        }
    }
    
    private HashMap getCachedClassMethods(Class theClass) throws Exception {
        if (classes.containsKey(theClass.getName())){
            return (HashMap)classes.get(theClass.getName());
        }    
        else{
            // The entry is created on the first lookup, so a lookup that fails still leaves an
            // empty map behind.
            HashMap methods = new HashMap();
            classes.put(theClass.getName(),methods);
            return methods;
        }    
    }
    
    private ArrayList getCachedMethods(Class theClass, String methodName) throws Exception {
        HashMap cachedClassMethods = getCachedClassMethods(theClass);
        if (cachedClassMethods.containsKey(methodName)){
            return (ArrayList)cachedClassMethods.get(methodName);
        }    
        else{
            ArrayList signatures = new ArrayList();
            cachedClassMethods.put(methodName,signatures);
            return signatures;
        }    
    }    
    
    /**
     * @param theClass the class
     * @param methodName the method name
     * @param types the argument types
     * @return the found java.reflect.Method
     * @throws Exception if the method is not found
     */
    public Method getSignature(Class theClass, String methodName, Class[] types) throws Exception {
        ArrayList signatures = getCachedMethods(theClass,methodName);
        Method m = null;
        int typesLength = 0;
        if (types != null)
            typesLength = types.length;
        for (int i = 0; i < signatures.size(); i++) {
            m = (Method)signatures.get(i);
            Class[] mTypes = m.getParameterTypes();
            // A null types array counts as no parameters, so the inner loop never reads it.
            if (mTypes.length==typesLength) {
                boolean match = true;
                for (int x=0; x < mTypes.length; x++) {
                    if (!mTypes[x].equals(types[x])) {
                        match = false;
                        break;
                    }
                }
                if (match)
                    return m;
            }    
        }
        //not in the cache yet: look it up and cache it
        m = getMethod(theClass,methodName,types);
        signatures.add(m);
        return m;
    }
    
}
