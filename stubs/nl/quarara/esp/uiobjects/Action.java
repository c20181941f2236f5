package nl.quarara.esp.uiobjects;

/**
 * Stand-in for an action of the maker's UI library nl.quarara.esp.uiobjects, which is not
 * published: a named action with a help id, that can be hidden.
 */
public class Action {
	private String name;
	private String helpId;
	private boolean hidden = false;

	public Action(String name, String helpId) {
		this.name = name;
		this.helpId = helpId;
	}

	public String getName() {
		return name;
	}

	public String getHelpId() {
		return helpId;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
