package db2j.s;

import java.util.Vector;

/**
 * Keeps the history of the queries run on a connection, oldest first.
 */
public class HistoryManager
{
	private	Vector	entries = new Vector();

	public void add(db2j.ad.QueryHistoryEntry entry)
	{
		entries.addElement(entry);
	}

	public db2j.ad.QueryHistoryEntry get(int index)
	{
		return (db2j.ad.QueryHistoryEntry) entries.elementAt(index);
	}

	public int size()
	{
		return entries.size();
	}
}
