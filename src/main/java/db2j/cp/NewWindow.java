package db2j.cp;

/**
 * Opens another SysVisual window on the given databases. The frame that asks for it has
 * already counted the new window in f.openWindows, so closing either window leaves the
 * other one running.
 */
public class NewWindow {

	public static void main(String[] args) {
		DatabasesApplet.main(args);
	}
}
