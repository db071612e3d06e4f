package db2j.bx;

import com.ibm.db2j.tools.i18n.AppUI;

/**
 * Shared strings, cached values and debug output.
 */
public class h {
    /** Localized "yes", as shown for nullable and primary key flags. */
    public static final String STR_YES = AppUI.getTextMessage("CV_Yes");
    /** Localized "no". */
    public static final String STR_NO = AppUI.getTextMessage("CV_No");
    /** Localized title of error messages. */
    public static final String STR_ERR = AppUI.getTextMessage("CV_Err");

    /**
     * Prints the text only when the system property SysVisual.debug is true.
     */
    public static void debug(String text) {
        if (Boolean.getBoolean("SysVisual.debug")) {
            AppUI.out.println(text);
        }
    }

    public static Boolean getBoolean(boolean value) {
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Integer.valueOf keeps one shared object for each small value.
     */
    public static Integer getCachedInt(int value) {
        return Integer.valueOf(value);
    }
}
