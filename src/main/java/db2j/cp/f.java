package db2j.cp;

import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.ui.panel.CustomGlassPane;

import db2j.ad.WindowUtil;
import db2j.p.AboutDialog;
import db2j.p.MessageBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
	This class is the main frame for the SysVisual application. It also
	acts as the controller for MVC design. From here all system wide
	events (e.g., menu items) are decomposed and distributed to other
	classes.
 */
public class f extends JFrame implements ActionListener, ItemListener, WindowListener {

	private static final String copyright = "(c) Copyright Sample Corp. 2001. All Rights Reserved.";

	// global Javahelp stuff
	protected	static HelpSet helpSet;			// JavaHelp help set (help topic references)
	protected	static HelpBroker helpBroker;	// JavaHelp help broker (maintains help state)

	public static final String HELPSET = "com/ibm/db2j/ui/help/cvonlinehelp";
	private static Hashtable helpKeyComponents = new Hashtable();

	private static Class mainFrameClass;
	private static Class strUtilClass;

	static {
		try {
			// get JavaHelp help set; do it once for entire application
			ClassLoader classLoader = ((mainFrameClass != null) ? mainFrameClass : (mainFrameClass = classForName("db2j.cp.f"))).getClassLoader();
			Locale locale = AppUI.getLocale();
			URL url = HelpSet.findHelpSet(classLoader, HELPSET, locale);
			helpSet = new HelpSet(null, url);
			// The constructor either returns an object or throws, so this test only matters as a
			// guard for the broker call below.
			if (helpSet != null)
				helpBroker = helpSet.createHelpBroker();
		} catch (Throwable t) {
			AppUI.out.println("Error loading JavaHelp: " + t.getMessage());
		}
		// This sits outside the try, so a missing db2j.bx.h class fails class initialization with
		// NoClassDefFoundError. The lookup result is cached in strUtilClass.
		strUtil = (strUtilClass != null) ? strUtilClass : (strUtilClass = classForName("db2j.bx.h"));
	}

	/**
	 * Each component is registered at most once, and the first help ID is kept for it. The method
	 * does nothing when no help set was loaded.
	 */
	public static void enableHelpKey(Component comp, String anID) {

		// no help set, no enabling of help keys
		if (helpSet == null) return;

		// if we've already enabled this comp, don't do it again
		if (helpKeyComponents.containsKey(comp))
			return;

		// enable help if help key is pressed when component has focus
		helpBroker.enableHelpKey(comp, anID, helpSet);

		// remember that this component has help enabled
		helpKeyComponents.put(comp, anID);
	}

	public static boolean isJavaHelpEnabled() {
		return helpBroker != null;
	}

	/**
	 * Assumes helpSet was loaded. Callers check isJavaHelpEnabled first.
	 */
	public static boolean isHelpID(String id) {
		return helpSet.getCombinedMap().isValidID(id,helpSet);
	}

   // end of Javahelp section

	String product = Handler.getSysVisualProductName();

/**
	Current text component to which edit menu items translate.
 */
	JTextComponent textComponent;

/**
  A borderless emptyBorder that is applied to the menu bar.
 */
	EmptyBorder emptyBorder = new EmptyBorder( 0, 0, 0, 0 );

/**
 * The layout manager for the content pane.
 */
	BorderLayout borderLayout1 = new BorderLayout();

/**
 * The panel located in the center of the content pane. Actual data display happens here.
 */
	public VisualDatabasePanel visualDatabasePanel1;

/**
 * The menu bar for the frame.
 */
	JMenuBar menuBar1 = new JMenuBar();

/**
 * The file menu.
 */
	JMenu menuFile = new JMenu( AppUI.getTextMessage("CV_File_0") );

/**
 * The exit item.
 */
	JMenuItem menuExit = new JMenuItem( AppUI.getTextMessage("CV_Exit") );

/**
 * The edit menu.
 */
	JMenu editMenu = new JMenu( AppUI.getTextMessage("CV_Edit") );

/**
 * The cut item.
 */
	JMenuItem cutMenu = new JMenuItem( AppUI.getTextMessage("CV_Cut") );

/**
 * The help menu.
 */
	JMenu menuHelp = new JMenu( AppUI.getTextMessage("CV_Help") );

/**
 * The About item.
 */
	JMenuItem menuAbout = new JMenuItem( AppUI.getTextMessage("CV_Abou0",product ) );

/**
 * The open item.
 */
	JMenuItem menuOpen = new JMenuItem( AppUI.getTextMessage("CV_Open_0") );

/**
 * The open by name item.
 */
	JMenuItem menuOpenURL = new JMenuItem( AppUI.getTextMessage("CV_OpenByName_0") );

/**
 * The view menu.
 */
	JMenu menuView = new JMenu( AppUI.getTextMessage("CV_View_0") );

/**
 * The system tables item.
 */
	JCheckBoxMenuItem menuSystemTables = new JCheckBoxMenuItem( AppUI.getTextMessage("CV_SystTabl") );

/**
 * The system stored statements item.
 */
	JCheckBoxMenuItem menuSystemStoredStatements = new JCheckBoxMenuItem( AppUI.getTextMessage("CV_SystStorStat") );

/**
 * The localized data representation item.
 */
	JCheckBoxMenuItem menuLocalizedDataRepresentation = new JCheckBoxMenuItem( AppUI.getTextMessage("CV_LocaDataRepr") );

/**
 * The SysVisual help item.
 */
	JMenuItem menuSysVisualDocs = new JMenuItem( AppUI.getTextMessage("CV_Help_11",product ) );
    
/**
 * The copy item.
 */
	JMenuItem copyMenu = new JMenuItem( AppUI.getTextMessage("CV_Copy") );

/**
 * The paste item.
 */
	JMenuItem pasteMenu = new JMenuItem( AppUI.getTextMessage("CV_Past") );

/**
 * The delete item.
 */
	JMenuItem deleteMenu = new JMenuItem( AppUI.getTextMessage("CV_Delet") );

/**
 * The select all item.
 */
	JMenuItem selectAllMenu = new JMenuItem(AppUI.getTextMessage("CV_SeleAll") );

/**
 * The close item.
 */
	JMenuItem menuClose = new JMenuItem( AppUI.getTextMessage("CV_Clos") );

/**
 * The new menu.
 */
	JMenu menuNew = new JMenu( AppUI.getTextMessage("CV_New") );

/**
 * The new database menu.
 */
	JMenuItem menuNewDatabase = new JMenuItem( AppUI.getTextMessage("CV_Data") );

/**
 * The new window item.
 */
	JMenuItem menuNewWindow = new JMenuItem( AppUI.getTextMessage("CV_Wind") );

/**
 * A menu item for viewing details of a database.
 */
   JCheckBoxMenuItem menuViewDetails = new JCheckBoxMenuItem( AppUI.getTextMessage("CV_DetaOnly") );

/**
 * A menu item for viewing database schemas.
 */
   JCheckBoxMenuItem menuSchemas = new JCheckBoxMenuItem( AppUI.getTextMessage("CV_ShowSchemas") );

	JMenu menuCloudsyncEnterprise;
	JMenuItem menuNewPublisher;
	JMenuItem menuConnectPublisher;

	g connSource;
	Vector editMenuItems;

	public static int openWindows = 1;

	static boolean fileChooserStringsSet = false;

	CustomGlassPane glassPane = new CustomGlassPane();

	public static Class strUtil;

/*
 * Constructor
 * @param connSource the connection source
 * @see #jbInit
 * @see #completeInit()
 */
   public f(g connSource) {
	  super();
	  // Closing is routed through windowClosing and shutdownOnExit, so pending edits can veto the
	  // close.
	  setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
	  this.connSource = connSource;
	  visualDatabasePanel1 = new VisualDatabasePanel(connSource);
      // Initialization errors are printed and the frame is still returned, possibly only partly
      // built.
      try {
         jbInit();
         completeInit();
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }

/*
 * Component initialization
 */
	public void jbInit() throws Exception  {

		setGlassPane(glassPane);
		getContentPane().setLayout(borderLayout1);
		setSize(new Dimension(650, 510));
		setTitle(Handler.getSysVisualProductName());
		getContentPane().add(visualDatabasePanel1, "Center");
		// set menu bar border
		menuBar1.setBorder( emptyBorder );
		setJMenuBar(menuBar1);

		// add menu bar options
		menuBar1.add(menuFile);
		menuBar1.add(editMenu);
		menuBar1.add(menuView);
		menuBar1.add(menuHelp);

		// add edit menu items
		editMenu.add(cutMenu);
		editMenu.add(copyMenu);
		editMenu.add(pasteMenu);
		editMenu.add(deleteMenu);
		editMenu.add(selectAllMenu);

		// add help menu items
		menuHelp.add(menuSysVisualDocs);
		menuHelp.addSeparator();
		menuHelp.add(menuAbout);

		// add file menu items
		menuFile.add(menuNew);
		menuFile.add(menuOpen);
		menuFile.add(menuOpenURL);
		menuFile.add(menuClose);

		// add view menu items
		menuView.add(menuSystemTables);
		menuView.add(menuSystemStoredStatements);
		menuView.addSeparator();

		menuView.add(menuLocalizedDataRepresentation);
		menuView.addSeparator();
		menuView.add(menuSchemas);
		menuView.add(menuViewDetails);

		menuNew.add(menuNewDatabase);
		menuNew.add(menuNewWindow);
		// add the about menu action listener
		menuAbout.addActionListener(this);
		// add the close action event
		addWindowListener(this);
		// add the schemas action listener
	    menuSchemas.addActionListener(this);
		// add the menu exit action listener
	    menuExit.addActionListener(this);

	    cutMenu.addActionListener(this);

		menuOpenURL.addActionListener(this);

		copyMenu.addActionListener(this);

		pasteMenu.addActionListener(this);

		deleteMenu.addActionListener(this);

		selectAllMenu.addActionListener(this);

		menuNewDatabase.addActionListener(this);

		menuViewDetails.addItemListener(this);

		menuNewWindow.addActionListener(this);

		menuClose.addActionListener(this);

		// add the system tables item listener
		menuSystemTables.addItemListener(this);

		// add the stored statement item listener
		menuSystemStoredStatements.addItemListener(this);

		// add the localized data representation item listener
		menuLocalizedDataRepresentation.addItemListener(this);

	    menuOpen.addActionListener(this);

		menuSysVisualDocs.addActionListener(this);

		// setting accelerators for the menu items
		KeyStroke k;
		k = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.ALT_MASK);
		menuClose.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.ALT_MASK);
		menuNewDatabase.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK);
		cutMenu.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK);
		copyMenu.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK);
		pasteMenu.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, ActionEvent.CTRL_MASK);
		deleteMenu.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK);
		selectAllMenu.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.ALT_MASK);
		menuNewWindow.setAccelerator(k);

		k = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.ALT_MASK);
		menuExit.setAccelerator(k);

	}

/**
 * Opens a database from the specified directory name.
 */
	public void openFromDirectory() {
		if (abortIfEditsPending()) return;
		visualDatabasePanel1.openFromDirectory();
		finishMenuBarAction();
	}

 /**
  *  Return whether the dbviewer should abort some action because there are pending edits.
  *	@return	true if the action should be aborted
  */
	private boolean abortIfEditsPending() {
	  	// Any running query is stopped before pending edits are finished. Returns true, meaning
	  	// abort, when the edits could not be finished.
	  	visualDatabasePanel1.stopCurrentlyExecutingQuery();
		return !visualDatabasePanel1.finishEdits();
	}

/**
 * Opens a list of databases, each given by its name.
 * autostart supports one level of embedded publication.  publisher info is delimited by | from additional databases
 * delimited by ^
 * @param dbNames An array of <code>String</code> objects containing the names of the databases to open.
 */
	public void openDatabases(String[] dbNames) {
		for(int i=0;i<dbNames.length;i++)
			openDatabase(dbNames[i]);
	}

/**
 * Opens a database using the given database name.
 * @param dbName  A <code>String</code> containing the database name.
 */
	public void openDatabase(String dbName) {
		// dbName must not be null. Its length is taken before any edit check.
		int len = dbName.length();
		StringTokenizer entries;
		// Check whether edit active or not, if so try to complete
		if(abortIfEditsPending()) return;
		boolean publisher = false;
		String startNames = Handler.getStartNames();
		entries = new StringTokenizer(startNames,"^");
		while ( entries.hasMoreElements() )
		{
			String entry = (String) entries.nextElement();
			// Compares the whole of dbName with the start of the entry. For an entry "abc|u|d"
			// and dbName "abc", "abc" is compared. A start name shorter than len never
			// matches, and the first matching entry ends the loop.
			if (dbName.regionMatches(0,entry,0,len))
			{
				// An entry is a publisher entry only when the character right after the name is
				// '|'. Its fields are name|url|driver.
				if (entry.length() > len && entry.charAt(len) == '|') {
					publisher = true;
					StringTokenizer fields = new StringTokenizer(entry,"|");
					// Holds exactly three fields. A publisher entry with more than three
					// '|'-separated parts throws ArrayIndexOutOfBoundsException, and one with
					// fewer leaves nulls that are then saved.
					String[] publisherFields = new String[3];
					int i = 0;
					while ( fields.hasMoreTokens() ) {
						publisherFields[i] = (String) fields.nextElement();
						i++;
					}
					// save away persisted values of dburl, dbdriver.
					Handler.savePublisherDB(publisherFields[0]);
					Handler.saveSourceUrl(publisherFields[1]);
					Handler.saveSourceDriver(publisherFields[2]);
					
				}
				break;
			}
		}
		// A publisher entry connects through connectPublisher and never opens dbName directly.
		if (publisher == true) {
			connectPublisher();
		} else {
			visualDatabasePanel1.openDatabase(dbName,"");
		}
		finishMenuBarAction();
	}
	
/**
* Restores the menu bar items.
*/
	public void finishMenuBarAction() {
		addAllMenuItems();
	}

/**
 * Delegates call to VisualDatabasePanel to close a database.
 * @see db2j.cp.VisualDatabasePanel#closeDatabase
 */
	public void closeDatabase() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.closeDatabase();
		finishMenuBarAction();
	}

/**
 * Delegates call to VisualDatabasePanel to refresh all databases.
 * @see db2j.cp.VisualDatabasePanel#refreshAllDatabases
 */
	public void refreshAllDatabases() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.refreshAllDatabases();
		finishMenuBarAction();
	}

/**
 * Opens a database from the specified name.
 */
	public void openFromURL() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.openFromURL();
		finishMenuBarAction();
	}

/**
 * Creates a new tree entry and adds to all data sources in the tree panel.
 */

	public void newDatabase() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.newDatabase();
		finishMenuBarAction();
	}

/**
 * Opens a new instance of SysVisual.
 *
 * @see db2j.cp.NewWindow#main
 * @see db2j.cp.VisualDatabasePanel#updateMenuBar
 */
	private void openNewWindow() {
		if(abortIfEditsPending()) return;
		// The counter is raised before the new window exists, and it is shared by all frames.
		// shutdownOnExit relies on it to decide between disposing this frame and exiting the JVM.
		openWindows++;
		// Waits for prepares first, so the database names handed to the new window reflect
		// completed work.
		visualDatabasePanel1.waitForPreparesToFinish();
		NewWindow.main(visualDatabasePanel1.getDatabaseNames());
		visualDatabasePanel1.updateMenuBar();
  	}

/**
 * Redistribute database list if necessary.
 * @param databases  A <CODE>Vector</CODE> of the <CODE>String</CODE> objects to set the tree with.
 */
	public void setDatabases(Vector databases) {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.setDatabases(databases);
		finishMenuBarAction();
	}

/**
 * Tells VisualDatabasePanel to apply the system tables setting to its trees.
 */
	private void applySystemTablesSetting() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.setShowSystemTables(menuSystemTables.getState());
		finishMenuBarAction();
	}

/**
 * Tells VisualDatabasePanel to apply the system storedstatement setting to its trees.
 */
	private void applySystemStoredStatementsSetting() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.setShowSystemStoredStatements(menuSystemStoredStatements.getState());
		finishMenuBarAction();
	}

/**
 * Tells VisualDatabasePanel to apply the localized data setting to its trees.
 */
	private void applyLocalizedDataSetting() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.setShowLocalizedDataRepresentation(menuLocalizedDataRepresentation.getState());
		finishMenuBarAction();
	}

/**
 * Tells VisualDatabasePanel to apply the schemas setting to its trees.
 */
	private void applySchemasSetting() {
		if(abortIfEditsPending()) return;
		visualDatabasePanel1.setShowSchemas(menuSchemas.getState());
		finishMenuBarAction();
	}

/**
 * display the Java help default topic
 */
	private void showDefaultHelp() {

    try {
      if (!isJavaHelpEnabled()) {
       MessageBox.showMessage(this, AppUI.getTextMessage("CV_JHelpNtAvail"));

      } else {
       helpBroker.setCurrentID("Default");
       helpBroker.setDisplayed(true);
      }
    } catch (Exception e) { e.printStackTrace(); MessageBox.showMessage(this, "Help ID: Default not found."); }

	  finishMenuBarAction();
	}

/**
 * display the Java help topic for a help context ID, instance method.
 */
	public void showHelpContext(String helpID) {
    showHelpContext( this, helpID );
  }

/**
 * show the Java help topic for a help context ID; need to pass in either this if JFrame, or
 * a new Frame.
 */
	public static void showHelpContext(Window parent, String helpID) {

		try {

			// if JavaHelp isn't enabled, complain and exit
			if (!isJavaHelpEnabled()) {

				// A non-Frame parent gets a fresh Frame only to own the message dialog.
				Frame owner;
				if (parent instanceof Frame) { owner = (Frame)parent;}
				else { owner = new Frame(); }

				MessageBox.showMessage(owner, AppUI.getTextMessage("CV_JHelpNtAvail"));

				// else if the help context topic id isn't found, default to main topic
			} else if (isHelpID(helpID)) {
 				helpBroker.setCurrentID(helpID);

       ( (DefaultHelpBroker)helpBroker ).setActivationWindow( parent );

 				helpBroker.setDisplayed(true);

			} else {
				// When the system property SysVisual.showHelpContext is "true", an unknown help ID
				// is reported to the user instead of falling back silently to the Default topic.
				if (Boolean.getBoolean("SysVisual.showHelpContext"))
				{
					Frame owner;
					if (parent instanceof Frame) { owner = (Frame)parent;}
					else { owner = new Frame(); }
					MessageBox.showMessage(owner,"Help ID: "+helpID+" not found.");
				}
				else
 				{
 					helpBroker.setCurrentID("Default");

         ( (DefaultHelpBroker)helpBroker ).setActivationWindow( parent );
 					helpBroker.setDisplayed(true);
				}

			}

		} catch (Exception e) {
			 e.printStackTrace();

				Frame owner;
				if (parent instanceof Frame) { owner = (Frame)parent;}
				else { owner = new Frame(); }
			 MessageBox.showMessage(owner,"Help ID: "+helpID+" not found.");
		}

	}

	private static void launchHelpFile(Frame owner, String runString, URL url) {
		String urlString = url.toString();
		// Drops the first five characters, which is the length of a "file:" scheme prefix, before
		// passing the path to the command.
		String shortHelpURL = urlString.substring(5,urlString.length());
		runCommand(owner,runString+" "+shortHelpURL);
    }

	public static void initFileChooserStrings() {
		// UIManager defaults are global, so the localized file chooser strings are installed only
		// once per JVM.
		if (!fileChooserStringsSet) {
			fileChooserStringsSet = true;
			UIManager.put("FileChooser.acceptAllFileFilterText", AppUI.getTextMessage("CV_acceptAllFileFilterText"));
			UIManager.put("FileChooser.newFolderErrorText", AppUI.getTextMessage("CV_newFolderErrorText"));
			UIManager.put("FileChooser.newFolderErrorSeparator", AppUI.getTextMessage("CV_newFolderErrorSeparator"));
			UIManager.put("FileChooser.fileDescriptionText", AppUI.getTextMessage("CV_fileDescriptionText"));
			UIManager.put("FileChooser.directoryDescriptionText",AppUI.getTextMessage("CV_directoryDescriptionText"));
			UIManager.put("FileChooser.saveButtonText",AppUI.getTextMessage("CV_saveButtonText"));
			UIManager.put("FileChooser.openButtonText",AppUI.getTextMessage("CV_openButtonText"));
			UIManager.put("FileChooser.cancelButtonText",AppUI.getTextMessage("CV_cancelButtonText"));
			UIManager.put("FileChooser.updateButtonText",AppUI.getTextMessage("CV_updateButtonText"));
			UIManager.put("FileChooser.helpButtonText",AppUI.getTextMessage("CV_helpButtonText"));
			UIManager.put("FileChooser.saveButtonMnemonic",AppUI.getTextMessage("CV_saveButtonMnemonic"));
			UIManager.put("FileChooser.openButtonMnemonic",AppUI.getTextMessage("CV_openButtonMnemonic"));
			UIManager.put("FileChooser.cancelButtonMnemonic",AppUI.getTextMessage("CV_cancelButtonMnemonic"));
			UIManager.put("FileChooser.updateButtonMnemonic",AppUI.getTextMessage("CV_updateButtonMnemonic"));
			UIManager.put("FileChooser.helpButtonMnemonic",AppUI.getTextMessage("CV_helpButtonMnemonic"));
			UIManager.put("FileChooser.saveButtonToolTipText",AppUI.getTextMessage("CV_saveButtonToolTipText"));
			UIManager.put("FileChooser.openButtonToolTipText",AppUI.getTextMessage("CV_openButtonToolTipText"));
			UIManager.put("FileChooser.cancelButtonToolTipText",AppUI.getTextMessage("CV_cancelButtonToolTipText"));
			UIManager.put("FileChooser.updateButtonToolTipText",AppUI.getTextMessage("CV_updateButtonToolTipText"));
			UIManager.put("FileChooser.helpButtonToolTipText",AppUI.getTextMessage("CV_helpButtonToolTipText"));
			UIManager.put("FileChooser.lookInLabelMnemonic",AppUI.getTextMessage("CV_lookInLabelMnemonic"));
			UIManager.put("FileChooser.lookInLabelText",AppUI.getTextMessage("CV_lookInLabelText"));
			UIManager.put("FileChooser.fileNameLabelMnemonic",AppUI.getTextMessage("CV_fileNameLabelMnemonic"));
			UIManager.put("FileChooser.fileNameLabelText",AppUI.getTextMessage("CV_fileNameLabelText"));
			UIManager.put("FileChooser.filesOfTypeLabelMnemonic",AppUI.getTextMessage("CV_filesOfTypeLabelMnemonic"));
			UIManager.put("FileChooser.filesOfTypeLabelText",AppUI.getTextMessage("CV_filesOfTypeLabelText"));
			UIManager.put("FileChooser.upFolderToolTipText",AppUI.getTextMessage("CV_upFolderToolTipText"));
			UIManager.put("FileChooser.upFolderAccessibleName",AppUI.getTextMessage("CV_upFolderAccessibleName"));
			UIManager.put("FileChooser.homeFolderToolTipText",AppUI.getTextMessage("CV_homeFolderToolTipText"));
			UIManager.put("FileChooser.homeFolderAccessibleName",AppUI.getTextMessage("CV_homeFolderAccessibleName"));
			UIManager.put("FileChooser.newFolderToolTipText",AppUI.getTextMessage("CV_newFolderToolTipText"));
			UIManager.put("FileChooser.newFolderAccessibleName",AppUI.getTextMessage("CV_newFolderAccessibleName"));
			UIManager.put("FileChooser.listViewButtonToolTipText",AppUI.getTextMessage("CV_listViewButtonToolTipText"));
			UIManager.put("FileChooser.listViewButtonAccessibleName",AppUI.getTextMessage("CV_listViewButtonAccessibleName"));
			UIManager.put("FileChooser.detailsViewButtonToolTipText",AppUI.getTextMessage("CV_detailsViewButtonToolTipText"));
			UIManager.put("FileChooser.detailsViewButtonAccessibleName",AppUI.getTextMessage("CV_detailsViewButtonAccessibleName"));
		}
	}

	private void completeInit() {

		// center the main frame
		WindowUtil.centerOnScreen(this);

		// The cached list of edit items must exist before createDefaultEditMenu reads it.
		initEditMenuItems();
		createDefaultEditMenu();
		updateFileMenu();
	}

/**
* Setup the edit menu items, so that we don't have to continually re-create them.
*/
	private void initEditMenuItems() {
		editMenuItems = new Vector();
		editMenuItems.addElement(cutMenu);
		editMenuItems.addElement(copyMenu);
		editMenuItems.addElement(pasteMenu);
		editMenuItems.addElement(deleteMenu);
		editMenuItems.addElement(selectAllMenu);
	}

	/**
	 * Repopulate the menu with the default menu items, and disable them...
	 */
	public void createDefaultEditMenu() {
		// The same cached item objects are re-added, all of them disabled until enableEditMenu is
		// called.
		editMenu.removeAll();
		Enumeration e = editMenuItems.elements();

		while(e.hasMoreElements()) {
			JMenuItem oneItem = (JMenuItem)e.nextElement();
			oneItem.setEnabled(false);
			editMenu.add(oneItem);
		}
	}

	/**
	 * Enable the entire edit menu because the focus component has enabled it.
	 */
	public void enableEditMenu(JTextComponent focusComponent) {
		textComponent = focusComponent;
		cutMenu.setEnabled(focusComponent.isEnabled());
		copyMenu.setEnabled(true);
		pasteMenu.setEnabled(focusComponent.isEnabled());
		deleteMenu.setEnabled(focusComponent.isEnabled());
		selectAllMenu.setEnabled(true);
	}

	/**
	 * Disable the entire edit menu because there is no longer a focus component.
	 */
	public void disableEditMenu() {
		textComponent = null;
		cutMenu.setEnabled(false);
		copyMenu.setEnabled(false);
		pasteMenu.setEnabled(false);
		deleteMenu.setEnabled(false);
		selectAllMenu.setEnabled(false);
	}

	/**
	 * Return the Edit menu
	 */
	public JMenu getEditMenu() {
		return editMenu;
	}

	/**
* Method to allow the edit menu to be manipulated by another class.
*/
	public Vector getEditMenuItems() {
		return editMenuItems;
	}

/**
 * Brings up the about dialog box.
 */
	public void showAbout() {
		if(abortIfEditsPending()) return;

		String product = Handler.getSysVisualProductName();

		AboutDialog db2jAbout = new AboutDialog(this, AppUI.getTextMessage("CV_Abou0_26",product), true);
		db2jAbout.setModal(true);
		Dimension frameSize = getSize();
		Dimension dialogSize = db2jAbout.getSize();
		// Centers the dialog over this frame. For a 650x510 frame and a 300x200 dialog, it is
		// placed 175 and 155 pixels in from the frame's left and top edges.
		db2jAbout.setLocation(getLocation().x + ((frameSize.width - dialogSize.width)/2),
                                    getLocation().y + ((frameSize.height - dialogSize.height)/2));
		db2jAbout.show();
		finishMenuBarAction();
		repaint();
    }

	Hashtable menus = new Hashtable();

	/**
	 * Strips every menu and parks its items in menus. While items are parked, repeated calls do
	 * nothing, so a second call cannot overwrite the saved items with empty lists.
	 */
	public void removeAllMenuItems() {
	    if (menus.size() > 0)
	    	return;
		for (int i = 0; i < menuBar1.getMenuCount(); i++) {
			JMenu menu = menuBar1.getMenu(i);
			Vector items = new Vector();
			for (int j = 0; j < menu.getItemCount(); j++)
				items.addElement(menu.getItem(j));
			menu.removeAll();
			menus.put(menu, items);
		}
	}

	/**
	 * Restores exactly what removeAllMenuItems saved and then clears the store. It assumes the set
	 * of menus on the bar has not changed in between, because a new menu would give null items
	 * here.
	 */
	public void addAllMenuItems() {
	    if (menus.size() == 0)
	    	return;
		for (int i = 0; i < menuBar1.getMenuCount(); i++) {
			JMenu menu = menuBar1.getMenu(i);
			Vector items = (Vector)menus.get(menu);
			for (int j = 0; j < items.size(); j++)
				menu.add((JMenuItem)items.elementAt(j));
		}
		menus = new Hashtable();

		// The File menu is rebuilt after the restore, because the recent-source list may have
		// changed while it was stripped.
		updateFileMenu();
	}

	public void viewDetails() {
		if (menuViewDetails.getState())
			visualDatabasePanel1.viewDetails();
		else
			visualDatabasePanel1.viewAll();
		
	}

	public boolean isPopupEnabled() {
		Component[] comps = this.getLayeredPane().getComponents();
		boolean found = false;
		for (int i=0; i < comps.length; i++) {
	   		// Matches the popup by its internal Swing class name, so only that exact class name is
	   		// detected.
	   		if ( comps[i].getClass().getName().equals("javax.swing.JPopupMenu$JPanelPopup")) {
				found = true;
   			}
		}
		return found;
	}
	
/**
 * Update the File menu with the list of recently opened data sources.
 */
	public void updateFileMenu() {
		// Rebuilds from scratch every time, so repeated calls never duplicate entries.
		menuFile.removeAll();
		menuFile.add(menuNew);
		menuFile.add(menuOpen);
		menuFile.add(menuOpenURL);
		menuFile.add(menuClose);
		menuClose.setEnabled(!visualDatabasePanel1.isSystemSelected());
		JMenuItem recentFile = null;
		menuFile.addSeparator();
		try {
			Vector states = Handler.restoreState();
			Enumeration e = states.elements();
			while(e.hasMoreElements()) {
				String fileName = (String)e.nextElement();
				int separator = fileName.indexOf("|");
				// For a stored state such as "name|url", only "name" is shown. A '|' at index 0
				// keeps the whole string.
				if (separator > 0) {
					String dsName = fileName.substring(0,separator);
					recentFile = new JMenuItem(dsName);
				} else {
					recentFile = new JMenuItem(fileName);
				}
				menuFile.add(recentFile);
				// add the action listener for the menu item
				recentFile.addActionListener(new RecentDatabaseListener(this));
			}
			// The trailing separator is only added when there are recent entries, to avoid two
			// separators in a row.
			if (states.size() > 0)
				menuFile.addSeparator();
			// If restoreState throws, the Exit item is never added back to the File menu.
			menuFile.add(menuExit);
		} catch (Exception e) { e.printStackTrace(); }
		return;
	}

 /**
   *	Run the passed command. If an error occurs, pops up show message.
   *
   *	@param  command the string command
   */
   private static void runCommand(Frame owner, String command) {
	  try {
	  	Runtime.getRuntime().exec(command);
	  }
	  catch(Exception e) {
		 MessageBox.showMessage(owner, AppUI.getTextMessage("CV_NotAvai"), AppUI.getTextMessage("CV_Message"));
		 return;
	  }
   }

 /**
  * Reopen any database the user has recently opened.
  */
   void menuPastOpen_actionPerformed(ActionEvent e) {
   	// the action command is the name of the database to open
   	openDatabase(e.getActionCommand());
   }
	public void actionPerformed(ActionEvent e) {
		Object sourceObj = e.getSource();
		if (sourceObj == menuExit) {
			shutdownOnExit();
		}
		else if (sourceObj == menuAbout) {
			showAbout();
		}
		else if (sourceObj == menuOpen) {
			openFromDirectory();
		}
		else if (sourceObj == menuOpenURL) {
			openFromURL();
		}
		else if (sourceObj == menuSysVisualDocs) {
			showDefaultHelp();
		}
		else if (sourceObj == menuClose) {
			closeDatabase();
		}
		else if (sourceObj == menuNewWindow) {
			openNewWindow();
		}
		else if (sourceObj == menuNewDatabase) {
			newDatabase();
		}
		else if (sourceObj == cutMenu) {
			textComponent.cut();
		}
		else if (sourceObj == copyMenu) {
			textComponent.copy();
		}
		else if (sourceObj == pasteMenu) {
			textComponent.paste();
		}
		else if (sourceObj == deleteMenu) {
			textComponent.replaceSelection("");
		}
		else if (sourceObj == selectAllMenu) {
			textComponent.selectAll();
		}
		else if (sourceObj == menuSchemas) {
			applySchemasSetting();
		}
		else if (sourceObj == menuNewPublisher) {
			newPublisher();
		}
		else if (sourceObj == menuConnectPublisher) {
			connectPublisher();
		}

	}

	private void newPublisher() {
		visualDatabasePanel1.newCSEApp();
	}

	private void connectPublisher() {
		visualDatabasePanel1.connectToCSE();
	}

	/**
	 * Checkbox/Menu checked listener.
	 *
	 * @param	e	An ItemEvent describing the nature of the event that triggered this listener.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object sourceObj = e.getSource();
		if (sourceObj == menuSystemTables) {
			applySystemTablesSetting();
		}
		else if (sourceObj == menuSystemStoredStatements) {
			applySystemStoredStatementsSetting();
		}
		else if (sourceObj == menuLocalizedDataRepresentation) {
			applyLocalizedDataSetting();
		}
		else if (sourceObj == menuViewDetails) {
            viewDetails();
		}

	}

	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowClosing(WindowEvent e) {
		shutdownOnExit();
	}
	public void windowClosed(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	 /**
	  * Close the frame, catching any exceptions.
	  */
   public void shutdownOnExit() {
	  try {
	  	if (abortIfEditsPending())
	  		return;
		// While other windows are still counted, only this frame closes and the process keeps
		// running.
		if (openWindows != 1) {
			openWindows--;
			this.dispose();
		}
		else if (System.getProperty("SysVisual.systemExit") == null || Boolean.getBoolean("SysVisual.systemExit")) {
	  		// The panel is shut down before System.exit, because exit skips any further cleanup of
	  		// the panel.
	  		visualDatabasePanel1.shutdownOnExit();
	  		System.exit(0);
	  	} else {
	  		visualDatabasePanel1.shutdownOnExit();
			this.dispose();
	  	}
	  }
	  catch(Exception e) {
		 e.printStackTrace();
	  }
   }

  /**
    *	Get a class based on its String name, turning a missing class into an error
    *
    *	@param  className  the string name
	*
    *	@return the Class for the name
    */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			// A missing class is turned into an Error, which the static initializer does not
			// catch.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

	
}
