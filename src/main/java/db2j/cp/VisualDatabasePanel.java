package db2j.cp;

import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.ui.panel.DataPanel;

import db2j.ad.JdbcDomainConnection;
import db2j.ad.EngineDomainConnection;
import db2j.s.Descriptor;
import db2j.s.Database;
import db2j.s.BaseDescriptor;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
	The main panel of a window: the tree of the open databases and their objects on the left;
	on the right the details of the selected node above the data panel, which runs SQL against
	the database of that node. The frame hands its menu commands to this panel.
 */
public class VisualDatabasePanel extends JPanel implements TreeSelectionListener {

	g connSource;

/**
 * The invisible root of the tree. Its children are the open databases.
 */
	Descriptor root = new Descriptor();
	DefaultTreeModel treeModel = new DefaultTreeModel(root);
	JTree tree = new JTree(treeModel);
	JScrollPane treeScrollPane = new JScrollPane(tree);
	JPanel detailsPanel = new JPanel(new BorderLayout());
	DataPanel dataPanel = new DataPanel();
	JSplitPane rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, detailsPanel, dataPanel);
	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane, rightSplitPane);
	int dividerSize;

/**
 * For each open database, the name it was opened by (a name, a directory or a URL), so that
 * another window can open the same databases.
 */
	Hashtable openedAs = new Hashtable();

	boolean showSystemTables = false;
	boolean showSystemStoredStatements = false;
	boolean showSchemas = false;

/**
 * The panel inside an applet. It finds the window it is shown in through its parents, as it does
 * in a frame, so the applet itself is not kept.
 */
	public VisualDatabasePanel(Applet applet, g connSource) {
		this(connSource);
	}

	public VisualDatabasePanel(g connSource) {
		super(new BorderLayout());
		this.connSource = connSource;
		root.setTreeModel(treeModel);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.addTreeSelectionListener(this);
		splitPane.setDividerLocation(200);
		rightSplitPane.setDividerLocation(180);
		dividerSize = splitPane.getDividerSize();
		add(splitPane, BorderLayout.CENTER);
	}

/**
 * Returns the open databases, in tree order.
 */
	Vector getDatabases() {
		Vector dbs = new Vector();
		Enumeration children = root.children();
		while (children.hasMoreElements())
			dbs.addElement(children.nextElement());
		return dbs;
	}

	Descriptor getSelectedNode() {
		TreePath path = tree.getSelectionPath();
		if (path == null)
			return null;
		return (Descriptor)path.getLastPathComponent();
	}

/**
 * Returns the database the selected node belongs to, or null when no database is selected.
 */
	Database getSelectedDatabase() {
		Descriptor node = getSelectedNode();
		if (node == null)
			return null;
		return node.getDatabase();
	}

/**
 * True while no database is selected, only the system (the root) of all the open databases.
 */
	public boolean isSystemSelected() {
		return getSelectedDatabase() == null;
	}

	JdbcDomainConnection getConnection(Database db) {
		return (JdbcDomainConnection)db.getDomainConnection();
	}

/**
 * Shows the selected node's details and points the data panel at its database.
 */
	public void valueChanged(TreeSelectionEvent ev) {
		Descriptor node = getSelectedNode();
		detailsPanel.removeAll();
		if (node != null) {
			Component gui = node.getDomainGUI();
			if (gui == null)
				gui = new JLabel(node.getName());
			detailsPanel.add(gui, BorderLayout.CENTER);
		}
		detailsPanel.revalidate();
		detailsPanel.repaint();
		dataPanel.setDatabase(getSelectedDatabase());
		updateMenuBar();
	}

/**
 * Brings the frame's menus up to date with the panel: the Close item is enabled only while a
 * database is selected, and the recent list shows the databases opened so far.
 */
	public void updateMenuBar() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w instanceof f)
			((f)w).updateFileMenu();
	}

	Component getParentWindow() {
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w != null)
			return w;
		return this;
	}

	void showError(String message) {
		JOptionPane.showMessageDialog(getParentWindow(), message, AppUI.getTextMessage("CV_Err"), JOptionPane.ERROR_MESSAGE);
	}

/**
 * Opens a database and adds it to the tree. A name starting with "jdbc:" is a URL; otherwise
 * the URL is the connection source's base URL followed by the name, unless url gives one.
 */
	public void openDatabase(String name, String url) {
		String openName = name;
		g source = connSource;
		if (name.startsWith("jdbc:")) {
			url = name;
			name = getDatabaseName(url);
			if (url.startsWith(g.URL_PREFIX_CL_NET))
				source = getNetworkSource(url);
		}
		else if (url == null || url.length() == 0)
			url = connSource.getBaseURL() + name;
		open(name, url, source, openName);
	}

/**
 * Returns the network client source for a URL jdbc:db2j:net://host:port/"name": its base URL
 * is the URL up to the name.
 */
	static g getNetworkSource(String url) {
		return new g(url.substring(0, url.indexOf('/', g.URL_PREFIX_CL_NET.length() + 2) + 1), g.DRIVER_CL_NET);
	}

/**
 * Returns the database name of a URL: the part after "jdbc:subprotocol:" (after host and port
 * for a network URL), without quotes and attributes.
 */
	static String getDatabaseName(String url) {
		String name;
		if (url.startsWith(g.URL_PREFIX_CL_NET))
			name = url.substring(url.indexOf('/', g.URL_PREFIX_CL_NET.length() + 2) + 1);
		else
			name = url.substring(url.indexOf(':', "jdbc:".length()) + 1);
		if (name.startsWith("\"")) {
			name = name.substring(1);
			if (name.endsWith("\""))
				name = name.substring(0, name.length() - 1);
		}
		if (name.indexOf(';') != -1)
			name = name.substring(0, name.indexOf(';'));
		return name;
	}

/**
 * Connects to a database and adds it to the tree, selected. It is recorded in the recent list
 * under openName. An engine error is shown in a message box and leaves the tree unchanged;
 * false is returned then.
 */
	boolean open(String name, String url, g source, String openName) {
		Database db = new Database(name, source, url);
		try {
			EngineDomainConnection conn = new EngineDomainConnection();
			db.setDomainConnection(conn);
			conn.setSelectedDatabase(db);
		} catch (Exception ex) {
			showError(AppUI.getTextMessage("CV_CannotOpen01", name, ex.getMessage()));
			return false;
		}
		db.setShowSystemTables(showSystemTables);
		db.setShowSystemStoredStatements(showSystemStoredStatements);
		db.setShowingSchemas(showSchemas);
		root.addChild(db);
		root.fireNewDomain(db);
		openedAs.put(db, openName);
		Handler.addRecentDatabase(openName);
		tree.expandPath(new TreePath(root));
		tree.setSelectionPath(new TreePath(new Object[] { root, db }));
		return true;
	}

/**
 * Asks for a directory and opens the database stored in it.
 */
	public void openFromDirectory() {
		f.initFileChooserStrings();
		JFileChooser chooser = new JFileChooser(System.getProperty("db2j.system.home"));
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(getParentWindow()) != JFileChooser.APPROVE_OPTION)
			return;
		File dir = chooser.getSelectedFile();
		openDatabase(dir.getAbsolutePath(), "");
	}

/**
 * Asks for a database name or a jdbc:db2j: URL and opens it.
 */
	public void openFromURL() {
		String name = JOptionPane.showInputDialog(getParentWindow(), AppUI.getTextMessage("CV_OpenDataByName"));
		if (name == null || name.trim().length() == 0)
			return;
		openDatabase(name.trim(), "");
	}

/**
 * Asks for a name and creates a database of that name.
 */
	public void newDatabase() {
		String name = JOptionPane.showInputDialog(getParentWindow(), AppUI.getTextMessage("CV_NewDataName"));
		if (name == null || name.trim().length() == 0)
			return;
		name = name.trim();
		open(name, connSource.getBaseURL() + name + ";create=true", connSource, name);
	}

/**
 * Closes the database of the selected node and removes it from the tree.
 */
	public void closeDatabase() {
		Database db = getSelectedDatabase();
		if (db == null)
			return;
		db.close();
		removeDatabase(db);
	}

	void removeDatabase(Database db) {
		int index = root.getIndex(db);
		root.removeChild(db);
		root.fireDomainsRemoved(new int[] { index }, new Descriptor[] { db });
		openedAs.remove(db);
	}

/**
 * Rereads every open database from its catalog.
 */
	public void refreshAllDatabases() {
		Enumeration dbs = getDatabases().elements();
		while (dbs.hasMoreElements())
			((Database)dbs.nextElement()).refresh();
	}

/**
 * Returns the names the open databases were opened by.
 */
	public String[] getDatabaseNames() {
		Vector dbs = getDatabases();
		String[] names = new String[dbs.size()];
		for (int n = 0; n < names.length; n++)
			names[n] = (String)openedAs.get(dbs.elementAt(n));
		return names;
	}

/**
 * Makes the open databases those named in the vector: databases not named are closed, named
 * ones not yet open are opened.
 */
	public void setDatabases(Vector databases) {
		Vector dbs = getDatabases();
		Vector open = new Vector();
		for (int n = 0; n < dbs.size(); n++) {
			Database db = (Database)dbs.elementAt(n);
			String name = (String)openedAs.get(db);
			if (databases.contains(name))
				open.addElement(name);
			else {
				db.close();
				removeDatabase(db);
			}
		}
		for (int n = 0; n < databases.size(); n++) {
			String name = (String)databases.elementAt(n);
			if (!open.contains(name))
				openDatabase(name, "");
		}
	}

	public void setShowSystemTables(boolean show) {
		showSystemTables = show;
		Enumeration dbs = getDatabases().elements();
		while (dbs.hasMoreElements())
			((Database)dbs.nextElement()).setShowSystemTables(show);
	}

	public void setShowSystemStoredStatements(boolean show) {
		showSystemStoredStatements = show;
		Enumeration dbs = getDatabases().elements();
		while (dbs.hasMoreElements())
			((Database)dbs.nextElement()).setShowSystemStoredStatements(show);
	}

	public void setShowSchemas(boolean show) {
		showSchemas = show;
		Enumeration dbs = getDatabases().elements();
		while (dbs.hasMoreElements())
			((Database)dbs.nextElement()).setShowingSchemas(show);
	}

/**
 * Switches the grid between values shown in the user's locale and their plain text.
 */
	public void setShowLocalizedDataRepresentation(boolean show) {
		Handler.setShowLocalizedDataRepresentation(show);
		dataPanel.repaint();
	}

/**
 * Hides the tree, so only the details and the data panel show.
 */
	public void viewDetails() {
		treeScrollPane.setVisible(false);
		splitPane.setDividerSize(0);
		splitPane.revalidate();
	}

/**
 * Shows the tree again beside the details.
 */
	public void viewAll() {
		treeScrollPane.setVisible(true);
		splitPane.setDividerSize(dividerSize);
		splitPane.resetToPreferredSizes();
		splitPane.revalidate();
	}

/**
 * Stops the fetching of rows of any running query.
 */
	public void stopCurrentlyExecutingQuery() {
		Enumeration dbs = getDatabases().elements();
		while (dbs.hasMoreElements())
			getConnection((Database)dbs.nextElement()).stopDataThread();
	}

/**
 * Waits until the statements each open database prepares in the background are ready.
 */
	public void waitForPreparesToFinish() {
		Enumeration dbs = getDatabases().elements();
		while (dbs.hasMoreElements())
			getConnection((Database)dbs.nextElement()).waitForPreparesToFinish();
	}

/**
 * True when no loaded object holds unsaved edits. The objects loaded so far are the ones the
 * tree shows; a database object (a BaseDescriptor: table, column, key, ...) that is added or
 * changed has edits that were never saved. Databases and group nodes are not saved objects
 * themselves.
 */
	public boolean finishEdits() {
		for (int row = 0; row < tree.getRowCount(); row++) {
			Object node = tree.getPathForRow(row).getLastPathComponent();
			if (node instanceof BaseDescriptor && (((BaseDescriptor)node).isAdded() || ((BaseDescriptor)node).isChanged()))
				return false;
		}
		return true;
	}

/**
 * Stops a running query, closes every open database and shuts the engine down.
 */
	public void shutdownOnExit() {
		stopCurrentlyExecutingQuery();
		Enumeration dbs = getDatabases().elements();
		while (dbs.hasMoreElements())
			((Database)dbs.nextElement()).close();
		EngineDomainConnection.shutdown();
	}

/**
 * Tells the user that the connection to the database was lost, then ends the program.
 */
	public static void exitOnConnectionError(Database db) {
		JOptionPane.showMessageDialog(null, AppUI.getTextMessage("CV_ConnLost0", db.getName()), AppUI.getTextMessage("CV_Err"), JOptionPane.ERROR_MESSAGE);
		DatabasesApplet.exit(1);
	}

/**
 * Asks for a name, creates that database and keeps it as the publisher database, which
 * connectToCSE opens.
 */
	public void newCSEApp() {
		String name = JOptionPane.showInputDialog(getParentWindow(), AppUI.getTextMessage("CV_NewPublName"));
		if (name == null || name.trim().length() == 0)
			return;
		name = name.trim();
		String url = connSource.getBaseURL() + name;
		if (!open(name, url + ";create=true", connSource, name))
			return;
		Handler.savePublisherDB(name);
		Handler.saveSourceUrl(url);
		Handler.saveSourceDriver(connSource.getDriver());
	}

/**
 * Opens the publisher database saved in the settings, through its saved URL and driver.
 */
	public void connectToCSE() {
		String name = Handler.getPublisherDB();
		if (name == null || name.length() == 0)
			return;
		String url = Handler.getSourceUrl();
		if (url == null || url.length() == 0) {
			openDatabase(name, "");
			return;
		}
		g source = connSource;
		if (g.DRIVER_CL_NET.equals(Handler.getSourceDriver()))
			source = getNetworkSource(url);
		open(name, url, source, name);
	}
}
