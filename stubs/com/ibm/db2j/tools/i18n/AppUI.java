// Stand-in for the database engine's localized message and console class (its own tools
// library, which cannot be had). Written from how this program calls it.
package com.ibm.db2j.tools.i18n;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages come from the resource bundle db2j.messages. A text given arguments goes through
 * MessageFormat ({0}, {1}, {2}; a quote is written ''); a text without arguments is returned as
 * written. An unknown key, or a missing bundle, gives the key itself.
 */
public class AppUI {
    public static PrintStream out = System.out;
    static ResourceBundle messages;

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static String getTextMessage(String key, Object... args) {
        String text;
        try {
            if (messages == null) {
                messages = ResourceBundle.getBundle("db2j.messages", getLocale());
            }
            text = messages.getString(key);
        } catch (MissingResourceException ex) {
            return key;
        }
        if (args.length == 0) {
            return text;
        }
        MessageFormat format = new MessageFormat(text, getLocale());
        return format.format(args);
    }

    public static String getNumberAsString(int number) {
        return NumberFormat.getInstance(getLocale()).format(number);
    }

    public static String getNumberAsString(double number) {
        return NumberFormat.getInstance(getLocale()).format(number);
    }
}
