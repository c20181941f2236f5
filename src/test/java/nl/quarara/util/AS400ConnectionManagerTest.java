package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class AS400ConnectionManagerTest {

	@Test
	void aConnectionToAHostThatDoesNotAnswerIsNotHandedOutAgain() {
		// no IBM i listens on this machine
		AS400ConnectionManager manager = AS400ConnectionManager.instance();
		AS400Enhanced dead = new AS400Enhanced("localhost", "JAN", "SECRET");
		// Handed back under the same host, user and password that the get below asks for.
		manager.returnConnection("localhost", "JAN", "SECRET", dead);
		// the dead connection is dropped; a fresh one needs the host's sign-on, which fails here
		assertNull(manager.getConnection("localhost", "JAN", "SECRET"));
	}
}
