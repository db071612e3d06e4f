package db2j.cp;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The log stream that System.err is sent to: it appends to the log file, so a
 * second window of the same process keeps what the first one wrote.
 */
public class LogStream extends PrintStream {

	public LogStream(String fileName) throws Exception {
		super(new FileOutputStream(fileName, true), true);
	}
}
