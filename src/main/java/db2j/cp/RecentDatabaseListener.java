package db2j.cp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The action of a recent database item of the File menu: the frame opens the database
 * named by the item's action command.
 */
public class RecentDatabaseListener implements ActionListener {

	f frame;

	public RecentDatabaseListener(f frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		frame.menuPastOpen_actionPerformed(e);
	}
}
