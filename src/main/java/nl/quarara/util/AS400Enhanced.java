package nl.quarara.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.SignonEvent;
import com.ibm.as400.access.SignonHandlerAdapter;

import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.Vector;

/**
 * AS400 connection that keeps track of its idle time and pools the user
 * spaces it hands out.
 * 
 */
public class AS400Enhanced extends AS400 {
	private static final long serialVersionUID = 8634764526722408145L;

	// Pool of reusable user spaces.
	private Vector<UserSpaceEnhanced> userSpaceCollection = new Vector<UserSpaceEnhanced>();

	// Name counter used for giving a next object a unique name;
	private int nameCounter = 0;

	// Start time the connection has been idle.
	private long startIdleTime = 0;

	// Zero-filled buffer used to clear a pooled user space.
	private byte[] initSpace = null;

	private int daysUntilExpiration;

	private MySignonHandler signonHandler = new MySignonHandler();

	/**
	 * Records the days until password expiry, and returns true so sign-on goes on without changing
	 * the password.
	 */
	private class MySignonHandler extends SignonHandlerAdapter implements
			Serializable {

		private static final long serialVersionUID = 5515222941215961695L;

		public boolean passwordAboutToExpire(SignonEvent event,
				int daysUntilExpiration) {
			AS400Enhanced.this.daysUntilExpiration = daysUntilExpiration;

			// Return "true" to indicate that the password will not be changed.
			return true;
		}
	}

	public AS400Enhanced(String systemName, String userProfile, String passWord) {
		super(systemName, userProfile, passWord.toCharArray());
		initialize();
	}

	public AS400Enhanced() {
		super();
		initialize();
	}

	/**
	 * Turns off GUI prompting and installs the signon handler.
	 */
	private void initialize() {
		try {
			// With the GUI off, sign-on problems raise errors instead of opening prompt windows
			// that nobody answers on a server.
			setGuiAvailable( false);
		} catch (PropertyVetoException pve) {
			System.err
					.print("ERROR: AS400 connection cannot set GUIAvailable to false!! This might cause problems due "
							+ "to (error)prompt windows that are not mionitored on consoles!");
			pve.printStackTrace();
		}
		setSignonHandler(signonHandler);
	}

	/**
	 * Synchronized method to control the issuing of UserSpaces. Whenever
	 * possible, the UserSpace will be taken from the reusable collection,
	 * otherwise it will be created.
	 */
	public synchronized UserSpaceEnhanced getUserSpace() {
		UserSpaceEnhanced space = null;

		if (userSpaceCollection.isEmpty()) {
			space = createNewUserSpace();
		} else {
			space = getPooledUserSpace();
			// The pool can still yield null when none of its spaces could be cleared; a new space
			// is created then.
			if (space == null) {
				space = createNewUserSpace();
			}
		}
		return space;
	}

	/**
	 * Synchronized method used to create a baseline for a UserSpace.
	 */
	private synchronized UserSpaceEnhanced createNewUserSpace() {

		UserSpaceEnhanced space = null;
		// Names run IBS0, IBS1, … per connection object. Because the library is QTEMP, a name only
		// has to be unique within the connection's job.
		String spaceName = "IBS" + (nameCounter++);
		String libraryName = "QTEMP";

		try {
			space = new UserSpaceEnhanced(this, spaceName, libraryName);
			space.setAutoExtendible(true);
		} catch (Exception e) {
			System.out
					.println("AS400Enhanced::getUserSpace- Error while creating UserSpace. Error="
							+ e.getMessage());
		}
		return space;
	}

	/**
	 * Synchronized method used to initialize and retrieve a baseline of a
	 * UserSpace.
	 */
	private synchronized UserSpaceEnhanced getPooledUserSpace() {
		UserSpaceEnhanced space = null;

		// Fetch a value which is not null
		while (userSpaceCollection.size() > 0 && space == null) {
			space = userSpaceCollection.firstElement();
			userSpaceCollection.removeElementAt(0);

			try {
				if (initSpace == null) {
					// The buffer is sized once, from the first pooled space, and reused for every
					// later space whatever that space's length is.
					initSpace = new byte[(int) space.getLength()];
				}
				space.write(initSpace, 0);
			} catch (Exception e) {
				// A space that cannot be cleared is dropped, and the loop tries the next one.
				space = null;
			}
		}
		return space;
	}

	/**
	 * Returns a UserSpace object to the pool of reusable userspaces
	 * 
	 * @param us
	 *            UserSpace The user space to return
	 */
	public synchronized void returnUserSpace(UserSpaceEnhanced us) {
		try {
			// Pooled spaces are shrunk to 1 byte. If this fails, the failure is logged and the
			// space is pooled anyway.
			us.setLength(1);
		} catch (Exception e) {
			System.out
					.println("AS400Enhanced::returnUserSpace- Error while setting UserSpace aatribute Autoextendible. Error="
							+ e.getMessage());
		}

		userSpaceCollection.addElement(us);
	}

	/**
	 * Returns the time the connection became idle.
	 */
	public long getStartIdleTime() {
		return startIdleTime;
	}

	/**
	 * Sets the time the connection became idle.
	 */
	public void setStartIdleTime(long startIdleTime) {
		this.startIdleTime = startIdleTime;
	}

	public int getDaysUntilExpiration() {
		return daysUntilExpiration;
	}

	/**
	 * Returnes a string containing a CSV-like collection of the all current
	 * joblog messages.

	 */
	public StringBuffer getJobMessages (StringBuffer sb) throws Exception{

		ProgramCall pc = new ProgramCall (this);
		// Both job methods use the same thread-safe setting, so they report the same server job.
		pc.setThreadSafe(true);
		JobMessageHelper.getJobMessages(pc.getServerJob(), sb);
		return sb;
	}
	
	
	public String getJobID() throws Exception{

		ProgramCall pc = new ProgramCall (this);
		pc.setThreadSafe(true);
		return pc.getServerJob().toString();
		
	}

}
