package nl.quarara.esp.uiobjects;

/**
 * Stand-in for an input component of the maker's UI library nl.quarara.esp.uiobjects, which is
 * not published: it remembers that its input was marked invalid.
 */
public class InputComponent {
	private boolean invalid = false;

	public void setInvalidTag() {
		invalid = true;
	}

	public boolean isInvalid() {
		return invalid;
	}
}
