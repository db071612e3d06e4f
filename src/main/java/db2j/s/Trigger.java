package db2j.s;

import java.util.Vector;

/**
 * A trigger. Its one alterable state is whether it is enabled.
 */
public class Trigger extends BaseDescriptor
{
	protected	boolean	enabled;

	/**
	 * A trigger read from the catalog (rows of "Triggers").
	 */
	public Trigger(db2j.ad.a row, Database db)
	{
		setParent(db);
		setFieldsFromQuery(row);
		setStatus(SAVED);
	}

	/**
	 * Takes the fields from a row of "Triggers" / "TriggerByTriggerName": domainid, name,
	 * schemaName, schemaid and state ('E' enabled, 'D' disabled).
	 */
	public void setFieldsFromQuery(db2j.ad.a row)
	{
		setId((String) row.getObject("domainid"));
		name = (String) row.getObject("name");
		setSchemaName((String) row.getObject("schemaName"));
		setSchemaId((String) row.getObject("schemaid"));
		enabled = "E".equals(row.getObject("state"));
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		setStatusChanged();
	}

	/**
	 * @return the statement that enables or disables the trigger as it is set now.
	 */
	public String getEnabledString()
	{
		return "ALTER TRIGGER " + getDelimitedNameWithSchema() + (enabled ? " ENABLE" : " DISABLE");
	}

	/**
	 * A changed trigger is saved by enabling or disabling it.
	 */
	protected void addOwnSaveStrings(Vector statements)
	{
		if (isChanged())
			statements.addElement(getEnabledString());
		else
			super.addOwnSaveStrings(statements);
	}

	public String getDropString()
	{
		if (getName() == null)
			return "";

		return "DROP TRIGGER " + getDelimitedNameWithSchema();
	}
}
