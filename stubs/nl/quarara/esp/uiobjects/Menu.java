package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a menu of the maker's UI library nl.quarara.esp.uiobjects, which is not
 * published: a named menu holding its menu items, that can be hidden.
 */
public class Menu {
	private String name;
	private boolean hidden = false;
	private List<Object> uiObjects = new ArrayList<Object>();

	public Menu(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Object> getUIObjects() {
		return uiObjects;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
