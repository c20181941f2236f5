package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the menu bar of the maker's UI library nl.quarara.esp.uiobjects, which is not
 * published: it holds its menus and actions in the order they are added to getUIObjects().
 */
public class MenuBar {
	private List<Object> uiObjects = new ArrayList<Object>();

	public List<Object> getUIObjects() {
		return uiObjects;
	}
}
