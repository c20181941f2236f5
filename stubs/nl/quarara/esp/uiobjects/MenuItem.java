package nl.quarara.esp.uiobjects;

/**
 * Stand-in for a menu item of the maker's UI library nl.quarara.esp.uiobjects, which is not
 * published: a menu item with a help id, that can be hidden.
 */
public class MenuItem {
	private String helpId;
	private boolean hidden = false;

	public MenuItem(String helpId) {
		this.helpId = helpId;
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
