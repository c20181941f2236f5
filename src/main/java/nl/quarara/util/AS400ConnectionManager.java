package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Pools AS400 connections per system/user/password. Returned connections are
 * kept in the pool for reuse and released by the idle time manager once they
 * have been idle for too long.
 */
public class AS400ConnectionManager {
	// This flag is used to set run the manager in debug mode
	// It will produce a lot of extra info on the console
	// every 5 minutes it will examine all currently leased objects: if a
	// connection has been
	// leased for more then 5 minutes it will spit a Warning message including a
	// callstack.
	private boolean debug = false;

	/**
	 * Maps a key built by createKey to a Vector of idle connections for that key. The idle time
	 * thread locks this same table.
	 */
	private Hashtable as400Connections = new Hashtable();

	private Hashtable leasedObjects = new Hashtable();

	private static AS400ConnectionManager singleton = null;

	
	/**
	 * Counts idle connections held in all pools together; leasedConnections counts the ones handed
	 * out.
	 */
	private int activeConnections = 0;
	/**
	 * Time in milliseconds that a connection is allowed to be idle If the
	 * connection has been idle for a longer time, the connection will be
	 * released.
	 */
	private long maximumIdleTime = 30 * 60 * 1000;

	/** Private single thread used to check the Idletime of all connections */
	private Thread idleTimeThread = null;

	/** The manager who checks the time of idle connections */
	private IdleTimeManager idleTimemanager = null;

	/** Allowed max number of connections */
	private int iMaxPoolsize = 20;

	private int leasedConnections = 0;

	/**
	 * Private constructor to limit the number of instances to 1
	 */
	private AS400ConnectionManager() {
		idleTimemanager = this.new IdleTimeManager();
		idleTimeThread = new Thread(idleTimemanager);
		// As a daemon thread, the idle checker does not keep the JVM alive.
		idleTimeThread.setDaemon(true);
		idleTimeThread.start();
	}

	/**
	 * The manager is a central point used to maintain all connections. It's
	 * allowed to create 1 instance only.
	 * 
	 */
	public static synchronized AS400ConnectionManager instance() {
		if (singleton == null) {
			singleton = new AS400ConnectionManager();
		}
		return singleton;
	}

	/**
	 * Always builds a new connection without credentials; it is never taken from a pool.
	 */
	public synchronized AS400Enhanced getConnection() {
		return new AS400Enhanced();
	}

	/**
	 * Used to return a connection from the pool.
	 * 
	 */
	public AS400Enhanced getConnection(String systemName, String userProfile,
			String passWord) {
		try {
			// Errors are printed and turned into a null return; use getNonNullConnection to get
			// the exception.
			return getNonNullConnection(systemName, userProfile, passWord);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return null;
	}

	public AS400Enhanced getNonNullConnection(String systemName,
			String userProfile, String password) throws Exception {
		String key = createKey(systemName, userProfile, password);
		AS400Enhanced as = null;
		Vector connectionPool = null;
		synchronized (as400Connections) {
			if (as400Connections.containsKey(key)) {
				connectionPool = (Vector) as400Connections.get(key);
				if (!connectionPool.isEmpty()) {
					// Check that the pooled connection is still alive; if not,
					// start with a fresh pool.
					try {
						// This is a liveness probe. Creating and deleting a data area in QTEMP
						// needs a working server round trip. If it fails, every connection in this
						// key's pool is disconnected and the pool is replaced by an empty one.
						AS400Enhanced ast = (AS400Enhanced) connectionPool
								.elementAt(0);
						CharacterDataArea da = new CharacterDataArea(ast,
								"/QSYS.LIB/QTEMP.LIB/CHKCONN.dtaara");
						da.create();
						da.delete();
					} catch (Exception e) {
						for (int i = 0; i < connectionPool.size(); i++)
							((AS400Enhanced) connectionPool.elementAt(i)).disconnectAllServices();
						connectionPool = new Vector();
						putAs400Connections(key, connectionPool);
					}
				}
			} else {
				connectionPool = new Vector();
				putAs400Connections(key, connectionPool);
			}
			// A new connection is created only when the pool for this key has no idle entry. Its
			// password is also put in the AS400 password cache.
			if (connectionPool.isEmpty()) {
				as = new AS400Enhanced(systemName, userProfile, password);
				AS400.addPasswordCacheEntry(systemName, userProfile, password.toCharArray());

			} else {
				as = (AS400Enhanced) connectionPool.elementAt(0);
				// Takes the longest-pooled connection, because connections are appended on return
				// and taken from the front.
				connectionPool.removeElement(as);
				activeConnections--;
				if (debug) {
					System.out
							.println("AS400ConnectionManager- Recycled connection for "
									+ systemName
									+ ","
									+ userProfile
									+ " ActiveConnections=" + activeConnections);
				}
			}
		}
		if (debug) {
			leasedObjects.put(as, new LeaseInformation(DetectCallerClass
					.detectCaller()));
		}
		leasedConnections++;

		return as;
	}

	/**
	 * Puts the connection back into the pool.
	 */
	public void returnConnection(String systemName, String userProfile,
			String passWord, AS400Enhanced connection) {
		String key = createKey(systemName, userProfile, passWord);
		returnConnection(key, connection);
	}

	/**
	 * Puts the connection back into the pool. The password is unknown here,
	 * so the pool key uses '????' as password.
	 */
	public void returnConnection(AS400Enhanced connection) {
		// The key uses '????' instead of a password. Connections returned this way go to a
		// separate pool from those fetched with their real password.
		String key = createKey(connection, "????");
		returnConnection(key, connection);
	}

	public void returnConnection(AS400Enhanced connection, String password) {
		String key = createKey(connection, password);
		returnConnection(key, connection);
	}

	/**
	 * Private method called from all returnConnection.... methods.
	 */
	private void returnConnection(String key, AS400Enhanced connection) {
		leasedConnections--;
		if (debug) {
			leasedObjects.remove(connection);
		}

		// Drop the connection when the pool already holds more than the
		// maximum number of connections.
		if (activeConnections > iMaxPoolsize) {
			// The limit applies to idle connections across all keys, not per key. With the default
			// of 20, a connection returned while 21 are idle is disconnected instead of pooled.
			connection.disconnectAllServices();
			connection = null;
			return;
		}

		Vector connectionPool = null;
		synchronized (as400Connections) {
			if (as400Connections.containsKey(key)) {
				connectionPool = (Vector) as400Connections.get(key);
			} else {
				connectionPool = new Vector();
				putAs400Connections(key, connectionPool);
			}
			// The idle time manager measures idle time from this timestamp.
			connection.setStartIdleTime(System.currentTimeMillis());
			connectionPool.addElement(connection);
			activeConnections++;
		}
	}

	public void setMaxPoolsize(int iMaxPoolsize) {
		this.iMaxPoolsize = iMaxPoolsize;
	}

	private synchronized void putAs400Connections(String key,
			Vector connectionpool) {
		as400Connections.put(key, connectionpool);
	}

	private String createKey(AS400Enhanced connection, String password) {
		return createKey(connection.getSystemName(),
				connection.getUserId(), password);
	}

	/**
	 * Private method used to create a key for hashing the connections.
	 */
	private String createKey(String system, String userId, String password) {
		// Keys are trimmed and upper-cased, including the password. For example, " sys1", "user",
		// "pw" gives "SYS1;USER;PW", so passwords that differ only in case share a pool.
		return system.toUpperCase().trim() + ";"
				+ userId.toUpperCase().trim() + ";"
				+ password.toUpperCase().trim();
	}

	/**
	 * Get the time (ms) connections are allowed to remain inactive
	 * 
	 * @return long the maximum interval of idletime
	 */
	public long getMaximumIdleTime() {
		return maximumIdleTime;
	}

	/**
	 * Set the maximum time (ms) that connections are allowed to remain idle
	 * before they will be released by the idle time manager
	 * 
	 * @param maximumIdleTime The maximum time (ms) that connections may be inactive
	 */
	public void setMaximumIdleTime(long maximumIdleTime) {
		this.maximumIdleTime = maximumIdleTime;
	}

	/**
	 * Closes all connections when the manager is garbage collected.
	 */
	protected void finalize() throws Throwable {
		// This closes pooled connections only; leased connections are left alone.
		disconnectAll();
	}

	/*
	 * Disconnects all connections from the pool and stops the idle time
	 * manager.
	 */
	public void disconnectAll() {
		synchronized (as400Connections) {
			Iterator pools = as400Connections.entrySet().iterator();
			while (pools.hasNext()) {
				Map.Entry entry = (Map.Entry) pools.next();
				Vector pool = (Vector) entry.getValue();
				if (pool != null) {
					Iterator cons = pool.iterator();
					while (cons.hasNext()) {
						AS400Enhanced ast = (AS400Enhanced) cons.next();
						ast.disconnectAllServices();
						if (debug) {
							System.out.println("Disconnected: " + ast);
						}
					}
				}
			}
			as400Connections.clear();
		}
		// The idle thread stops only after its current sleep ends. instance() keeps returning this
		// same manager afterwards.
		idleTimemanager.shutDown();
	}

	/**
	 * The IdleTimeManager runs as a single thread that handles all idle time
	 * checking for connections that have been borrowed and returned to the
	 * connection pool.
	 */
	public class IdleTimeManager implements Runnable {
		// Default value is set to 5 minutes.
		long checkInterval = 5 /* min */* 60 /* sec */* 1000 /* msec */;

		private volatile boolean shutDown = false;

		public IdleTimeManager() {
		}

		public IdleTimeManager(long checkInterval) {
			this.checkInterval = checkInterval;
		}

		public void shutDown() {
			shutDown = true;
		}

		/**
		 * A main loop that is executed as a thread and will perform an idle
		 * time check each 'CheckInterval' milliseconds.
		 */
		public void run() {
			while (!shutDown) {
				try {
					// Each check runs after a full interval, so the first one happens 5 minutes
					// after start. An interrupted sleep just leads to an early check.
					Thread.sleep(checkInterval);
				} catch (Exception e) {
				}

				long currentTime = System.currentTimeMillis();
				// Note that the hashtable used here and the hastable for
				// retrieving/returning of a connection *is* the same!
				synchronized (as400Connections) {
					// Asking for the collection of connection pools.
					Enumeration pools = as400Connections.elements();
					int closedConnections = 0;
					while (pools.hasMoreElements()) {
						// all contains the connections of 1
						// system/userid/password.
						Vector all = (Vector) pools.nextElement();
						// asking for all Connections of this pool.
						Enumeration connections = ((Vector) all.clone()).elements();

						// The loop walks a clone, so removing from 'all' inside it does not
						// disturb the enumeration.
						while (connections.hasMoreElements()) {
							AS400Enhanced as400 = (AS400Enhanced) connections
									.nextElement();
							// With the defaults (30 min limit, 5 min interval), a connection is
							// disconnected between 30 and 35 minutes after its return.
							if (currentTime - as400.getStartIdleTime() > maximumIdleTime) {
								if (debug) {
									System.out
											.println(" ..connection removed by Idletime manager due to exceeding the Idle time limit."
													+ " Idle time was "
													+ (currentTime - as400
															.getStartIdleTime()));
								}
								all.removeElementAt(all.indexOf(as400));
								as400.disconnectAllServices();
								activeConnections--;
								closedConnections++;
							}
						}
					}
					if (debug) {
						System.out
								.println("IdleTimeManager has checked live connections:");
						System.out.println("         " + closedConnections
								+ " connections are closed.");
						System.out.println("         " + activeConnections
								+ " connections residing in the pool.");
						System.out
								.println("         "
										+ leasedConnections
										+ " connections are currently in use by applications.");
					}
				}
				if (debug) {
					System.out
							.println("Warning!!! AS400ConnectionManager is running in debug mode. This will slow down performance significant!!");
					synchronized (leasedObjects) {
						Enumeration lo = leasedObjects.elements();
						while (lo.hasMoreElements()) {
							LeaseInformation li = (LeaseInformation) lo
									.nextElement();

							// Assume that a connection leased longer
							// then 5 minutes is in-correctly used
							int minutes = 5;
							// 5 * 60 * 1000 = 300000 ms.
							if (currentTime - li.getLeaseStartTime() > minutes
									* 60 * 1000) {
								System.out
										.println("\n========= Warning! leased connection older than "
												+ minutes
												+ " minutes. Callstack was :"
												+ li.leaseStackInformation);
							}

						}
					}
				}
			}
		}

		protected void finalize() throws Throwable {
			System.out.println("Idletime manager is shutting down now.");
		}
	}

	/**
	 * LeaseInformation is a helper class used to log if and how the
	 * connectionmanager has leased a connection for a certain purpose. (used
	 * for debugging).
	 */
	public class LeaseInformation {
		long leaseStartTime = 0;
		String leaseStackInformation = null;

		public LeaseInformation(String leaseStackInformation) {
			this.leaseStackInformation = leaseStackInformation;
			this.leaseStartTime = System.currentTimeMillis();
		}

		public String getLeaseStackInformation() {
			return leaseStackInformation;
		}

		public long getLeaseStartTime() {
			return leaseStartTime;
		}

	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	private final static String LINESEPARATOR = System
			.getProperty("line.separator");

	/**
	 * Returnes a string containing a CSV-like collection of the all current
	 * joblog messages.
	 */
	public String getJobLogs(String systemName, String userProfile,
			String password) throws Exception {

		// The header has eight columns, each ending in ';', and the last one is followed by the
		// line separator.
		StringBuffer sb = new StringBuffer();
		sb.append("Id");
		sb.append(';');
		sb.append("Type");
		sb.append(';');
		sb.append("Severity");
		sb.append(';');
		sb.append("Time");
		sb.append(';');
		sb.append("FromProgram");
		sb.append(';');
		sb.append("Text");
		sb.append(';');
		sb.append("Help");
		sb.append(';');
		sb.append("SubstitutionData");
		sb.append(';');
		sb.append(LINESEPARATOR);

		// Only idle pooled connections are included; leased ones are not listed. If no pool exists
		// for the key, only the header is returned.
		Vector connections = getConnections(systemName, userProfile, password);

		if (connections != null) {
			for (int i = 0; i < connections.size(); i++) {
				AS400Enhanced as400 = (AS400Enhanced) connections.get(i);
				sb = as400.getJobMessages(sb);
			}
		}
		return sb.toString();
	}

	/**
	 * Return's a collection for all connections with the given system/user.
	 * 
	 */
	private Vector getConnections(String systemName, String userProfile,
			String password) throws Exception {
		String key = createKey(systemName, userProfile, password);
		if (as400Connections.containsKey(key)) {
			return (Vector) as400Connections.get(key);
		}
		return null;
	}
}
