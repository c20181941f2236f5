package nl.quarara.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import nl.quarara.esp.uiobjects.InputComponent;

class LibraryhelperTest {

	@Test
	void anEmptyLibraryIsMandatory() throws Exception {
		InputComponent input = new InputComponent();
		// The null third argument is allowed here; the key is returned and the input marked
		// invalid.
		assertEquals("tmp-empty-mandatory", Libraryhelper.validateLibrary("", input, null));
		assertTrue(input.isInvalid());
	}
}
