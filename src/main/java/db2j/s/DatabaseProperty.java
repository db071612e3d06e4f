package db2j.s;

/**
 * A database property: a name and its value. Saving sets the value with the engine's system
 * procedure.
 */
public class DatabaseProperty extends Descriptor
{
	/** Field code of the value. */
	public	static	final	int	fVALUE = Descriptor.newFieldCode();

	protected	String	value;

	/** The publication a publication-target property belongs to; null for the others. */
	protected	Publication	publication;

	public DatabaseProperty(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		recordOldValue(fVALUE, value);
		this.value = value;
	}

	public Publication getPublication()
	{
		return publication;
	}

	/**
	 * @return true when the property had a value before it was changed, which has to be removed
	 *			before the new one is set.
	 */
	public boolean needsDrop()
	{
		return isFieldChanged(fVALUE) && getOldValue(fVALUE) != null;
	}

	/**
	 * @return the statement that removes the property (sets it to NULL).
	 */
	public String getDropString()
	{
		return setPropertyStatement(null);
	}

	/**
	 * @return the statement that sets the property to its value; an empty value removes it.
	 */
	public String getQueryString()
	{
		if (value == null || value.length() == 0)
			return setPropertyStatement(null);

		return setPropertyStatement(value);
	}

	/**
	 * The caller runs the statement text as it is, so the name and the value are written as
	 * literals, with their single quotes doubled.
	 */
	private String setPropertyStatement(String newValue)
	{
		return "CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(" + literal(name) + ", " +
				(newValue == null ? "NULL" : literal(newValue)) + ")";
	}

	private static String literal(String text)
	{
		StringBuffer	result = new StringBuffer("'");

		for (int i = 0; i < text.length(); i++)
		{
			char	c = text.charAt(i);

			if (c == '\'')
				result.append('\'');
			result.append(c);
		}
		result.append('\'');

		return result.toString();
	}

	public Object getFieldByFieldCode(int fieldCode)
	{
		if (fieldCode == fVALUE)
			return value;

		return super.getFieldByFieldCode(fieldCode);
	}

	public void setFieldByFieldCode(int fieldCode, Object value)
	{
		if (fieldCode == fVALUE)
			this.value = (String) value;
		else
			super.setFieldByFieldCode(fieldCode, value);
	}
}
