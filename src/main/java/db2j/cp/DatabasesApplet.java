/*
 * Starts a database-browsing UI, either standalone or inside a host applet. The constructor caches
 * the AppUI class and checks that Swing is present; if it is not, it shows an AWT error dialog and
 * may exit. It then sets the look and feel, sets the database-lock property and sends stderr to a
 * log. With no host it builds an f window and opens the given databases. With a host it stores the
 * host and connSource and runs init, which places a VisualDatabasePanel in the host. setDatabases
 * forwards to whichever of the two exists.
 */
package db2j.cp;

import com.ibm.db2j.tools.i18n.AppUI;


import db2j.ad.WindowUtil;
import db2j.c.ErrorDialogCloser;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class DatabasesApplet extends Applet {
  private static final String COPYRIGHT_NOTICE = "(c) Copyright Example Corp. 2001. All Rights Reserved.";
	BorderLayout borderLayoutApplet = null;
    f frame;
	VisualDatabasePanel visualDatabasePanel1;
	Applet applet = null;
	public Class appUIClass;
	boolean packFrame = false;
    g connSource;
    FlowLayout flowLayout1 = new FlowLayout();

    /**
     * Wrapper for System.exit allowing it to be turned off.
     *
     * @param exitCode exit code to return before exiting
     */
    public static void exit(int exitCode) {
        // Exits when the property is unset or parses as true, case-insensitively. Any other value,
        // such as false, skips System.exit.
        if (System.getProperty("SysVisual.systemExit") == null ||
            Boolean.getBoolean("SysVisual.systemExit") == true) {
            System.exit(exitCode);
        }
    }

    private void setForceDatabaseLock() {
        // A value the user already supplied wins, because the default is only added when the
        // property is absent.
        if (System.getProperty("db2j.database.forceDatabaseLock") == null) {
            Properties props = System.getProperties();
            props.put("db2j.database.forceDatabaseLock", "true");
            System.setProperties(props);
        }
    }

    public boolean swingInClasspath() {
        try {
            // Any Exception here counts as Swing being missing, not just ClassNotFoundException.
            Class.forName("javax.swing.UIManager");
            return true;
        } catch (Exception cnfe) {
            showAWTErrorDialog();
            return false;
        }
    }

    public void showAWTErrorDialog(){
      // Uses only AWT because Swing may be absent. The dialog is modal on a throwaway Frame, so
      // show() blocks until it is closed.
      Dialog errDialog = new Dialog(new Frame(),db2j.bx.h.STR_ERR,true);
      Label errText1 = new Label(AppUI.getTextMessage("CV_TheSwinJarFi"));
      Label errText2 = new Label(AppUI.getTextMessage("CV_ForHelpInFix"));
      TextField errURL = new TextField("http://www.vendor.example/support.html");
	    errDialog.setSize(400,150);
      errDialog.setLayout(new FlowLayout(FlowLayout.LEFT));
      errDialog.add(errText1);
      errDialog.add(errText2);
      errDialog.add(errURL);
      errDialog.addWindowListener(new ErrorDialogCloser());
      WindowUtil.centerOnScreen(errDialog);
      errDialog.show();
    }

    public void redirectSystemErrToLog(){
      try {
        // A failure opening the log is swallowed, so stderr keeps its previous target.
        System.setErr(new LogStream(Handler.logFileName()));
      } catch (Exception e) {
      }
    }

    public void setLookAndFeel(){
      try{
        // Upper-casing with Locale.ENGLISH keeps the match on WIN independent of the default
        // locale. Non-Windows systems, or any system with SysVisual.forceMetal=true, get Metal. If
        // setting the look and feel fails, the error is only printed.
        if (System.getProperty("os.name").toUpperCase(Locale.ENGLISH).
            indexOf("WIN") == -1 ||
            Boolean.getBoolean("SysVisual.forceMetal") == true) {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        } else {
          UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
      } catch(Exception e){
        e.printStackTrace();
      }
    }

	public void fixWindowsColorsBug(){
	  try {
        // Replace every light gray default with the system control color
        UIDefaults defaults = UIManager.getDefaults();
        Enumeration e = defaults.keys();
        while (e.hasMoreElements()) {
          String key = (String) e.nextElement();
          Object value = defaults.get(key);

          // Only values equal to Color.lightGray are swapped; every other default is left as is.
          if (value instanceof Color && value.equals(Color.lightGray))
            defaults.put(key, SystemColor.control);
        }
	  } catch( Exception e) { e.printStackTrace(); }
	}

    public static void main(String[] args) {
       // A null applet makes the constructor take the standalone path.
       new DatabasesApplet(null,new g(true),args);
    }

	public void setDatabases(Vector v) {
        // frame is set only on the standalone path, so embedded instances use the panel.
        if( frame != null)
			frame.setDatabases(v);
		else
			visualDatabasePanel1.setDatabases(v);
	}

    public void init() {
        try {
            // The first call uses this applet as host. Later calls clear the host's components
            // before rebuilding.
            if(applet == null)
		applet = this;
	    else {
		applet.removeAll();
		applet.invalidate();
	    }
            jbInit();
	    postInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public String getAppletInfo() {
        return "Databases";
    }

    public String[][] getParameterInfo() {
        return null;
    }

    public void jbInit() throws Exception {
        applet.setSize(new Dimension(650, 510));
		if( borderLayoutApplet == null)
			borderLayoutApplet = new BorderLayout();
        applet.setLayout( borderLayoutApplet );
        this.setLayout( flowLayout1 );
        applet.setBackground(SystemColor.control);

		// The panel is created once and reused across init calls, so its state survives a rebuild.
		if( visualDatabasePanel1 == null) {
            visualDatabasePanel1 = new VisualDatabasePanel(this, connSource);
        }

        visualDatabasePanel1.setBorder(BorderFactory.createRaisedBevelBorder());
        applet.add(visualDatabasePanel1, BorderLayout.CENTER);

		// Validating after the add lays out the new component.
		applet.validate();
		applet.repaint();
    }

    public void postInit() {
    }

    static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so callers need no try block.
			throw new NoClassDefFoundError(e.getMessage());
		}						
	}

    public DatabasesApplet() {
      this(null, new g(), null);
    }

    public DatabasesApplet(String args[]) {
      this(null, new g(), args);
    }

    static private Class cachedAppUIClass;

    public DatabasesApplet(Applet applet, g connSource, String args[]) {
		// The static cache means the lookup runs only on the first construction. Later instances
		// copy the cached class.
		if (cachedAppUIClass == null)
		{
			cachedAppUIClass = classForName("com.ibm.db2j.tools.i18n.AppUI");
			appUIClass = cachedAppUIClass;
		}
		else
			appUIClass = cachedAppUIClass;

      // If exit is turned off by the property, construction carries on without Swing.
      if (!swingInClasspath()) exit(0);
      setLookAndFeel();
      setForceDatabaseLock();
      // The redirect runs after setLookAndFeel, so look-and-feel errors still reach the original
      // stderr.
      redirectSystemErrToLog();
      if (applet == null) {
		frame = new f( connSource);
		// packFrame starts false, so validate() is the path taken unless the field changes.
		if (packFrame) {
			frame.pack();
		} else {
			frame.validate();
		}
        frame.setIconImage(WindowUtil.getSysVisualIcon());
	    frame.setVisible(true);
        frame.openDatabases(args);
	} else {
		// Both fields are stored before init(), because jbInit reads applet and connSource.
		this.applet = applet;
                this.connSource = connSource;
		init();
	}
    }		           
}
