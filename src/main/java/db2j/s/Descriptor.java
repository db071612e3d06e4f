package db2j.s;

import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Node of the model tree. Every object read from a database (database, schema, table, column,
 * key, ...) and every group node is a Descriptor. It keeps the name, the id, the save status and the
 * original values of the fields changed since the last save, and it writes the statements that
 * bring the database in line with it (addSaveStrings).
 *
 * The root of a window's tree is a plain Descriptor holding the open databases; it knows the tree
 * model, so any node can tell the tree about inserted and removed children.
 */
public class Descriptor implements TreeNode
{
	/** Save status: in line with the database. */
	public	static	final	int	SAVED = 1;
	/** Save status: new, not yet in the database. */
	public	static	final	int	ADDED = 2;
	/** Save status: in the database, with changes not yet saved. */
	public	static	final	int	CHANGED = 3;
	/** Save status: to be dropped from the database. */
	public	static	final	int	DELETED = 4;

	private	static	int	lastFieldCode = 0;

	/** Field code of the name. */
	public	static	final	int	fNAME = newFieldCode();

	/** The name. */
	protected	String	name;

	/** The id given by the database catalog. */
	protected	String	id;

	/** Load flags: one bit per list already loaded (see Table.KEYS ...). */
	protected	int	loadFlags;

	/** While false, changes are not recorded (see recordOldValue). */
	protected	boolean	recordChanges = true;

	protected	int	supportedFeatures;

	/** The child group nodes. */
	protected	Vector	childGroups;

	protected	Descriptor	parent;

	private	int	status;

	private	Hashtable	changeMap;

	private	Object	errInfo;

	private	boolean	published;

	/** The details component, made on first use by createDomainGUI(). */
	private	Component	domainGUI;

	/** Only set on the root of a window's tree. */
	private	DefaultTreeModel	treeModel;

	public Descriptor()
	{
		initNode();
	}

	/**
	 * Allocates a new field code, distinct from all codes given before.
	 */
	public static synchronized int newFieldCode()
	{
		return ++lastFieldCode;
	}

	/**
	 * Sets up a new node: status added and an empty change map. Called by the constructor.
	 */
	protected void initNode()
	{
		status = ADDED;
		changeMap = new Hashtable(5);
	}

	/**
	 * Forgets what was loaded, so that the next getters load it again.
	 */
	public void initialize()
	{
		loadFlags = 0;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String toString()
	{
		return getName();
	}

	//	Save status

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * The node is now in line with the database, so the recorded original values are dropped.
	 */
	public void setStatusSaved()
	{
		setStatus(SAVED);
		getChangeMap().clear();
	}

	public void setStatusAdded()
	{
		setStatus(ADDED);
	}

	/**
	 * Only a saved node becomes changed; an added or deleted one keeps its status.
	 */
	public void setStatusChanged()
	{
		if (status == SAVED)
			setStatus(CHANGED);
	}

	public void setStatusDeleted()
	{
		setStatus(DELETED);
	}

	public boolean isSaved()
	{
		return status == SAVED;
	}

	public boolean isAdded()
	{
		return status == ADDED;
	}

	public boolean isChanged()
	{
		return status == CHANGED;
	}

	public boolean isDeleted()
	{
		return status == DELETED;
	}

	public String getStatusString()
	{
		switch (status)
		{
			case SAVED:		return "Saved";
			case ADDED:		return "Added";
			case CHANGED:	return "Changed";
			case DELETED:	return "Deleted";
			default:		return "Unknown (" + status + ")";
		}
	}

	//	Change tracking

	/**
	 * Original values of the changed fields, keyed by db2j.bx.h.getCachedInt(field code).
	 */
	public Hashtable getChangeMap()
	{
		return changeMap;
	}

	/**
	 * Records that a field is about to get value. The first change of a field keeps the field's
	 * original value; setting a field back to its original value forgets the change again, and
	 * when no change is left the changed status is reverted.
	 */
	public void recordOldValue(int fieldCode, Object value)
	{
		if (!recordChanges)
			return;

		Object orig = getFieldByFieldCode(fieldCode);

		if (orig != null && orig.equals(value))
			return;

		if (isSaved())
			setStatusChanged();

		Object key = db2j.bx.h.getCachedInt(fieldCode);

		if (!getChangeMap().containsKey(key))
		{
			// A Hashtable holds no null, so a field without a value is not recorded.
			if (orig != null)
				getChangeMap().put(key, orig);
		}
		else if (getChangeMap().get(key).equals(value))
		{
			getChangeMap().remove(key);
			if (getChangeMap().isEmpty())
				revertChangedStatus();
		}
	}

	public boolean isFieldChanged(int fieldCode)
	{
		return getChangeMap().containsKey(db2j.bx.h.getCachedInt(fieldCode));
	}

	/**
	 * @return the value the field had before it was first changed, or its current value when it
	 *			is not changed.
	 */
	public Object getOldValue(int fieldCode)
	{
		Object key = db2j.bx.h.getCachedInt(fieldCode);

		if (getChangeMap().containsKey(key))
			return getChangeMap().get(key);

		return getFieldByFieldCode(fieldCode);
	}

	/**
	 * Ends the changed state: a changed node is saved again and its recorded values are dropped.
	 */
	public void revertChangedStatus()
	{
		getChangeMap().clear();

		if (status == CHANGED)
			status = SAVED;
	}

	/**
	 * Puts the recorded original values back into their fields; a changed node is saved again.
	 * The status is set here without setStatus or revertChangedStatus, whose overrides would mark
	 * saved, and so clear, the children that subclasses restore afterwards.
	 */
	public void restorePrevState()
	{
		Vector codes = new Vector(getChangeMap().size());
		Enumeration keys = getChangeMap().keys();

		while (keys.hasMoreElements())
			codes.addElement(keys.nextElement());

		for (int i = 0; i < codes.size(); i++)
		{
			Object key = codes.elementAt(i);
			setFieldByFieldCode(((Integer) key).intValue(), getChangeMap().get(key));
		}

		getChangeMap().clear();

		if (status == CHANGED)
			status = SAVED;
	}

	public void clearChangeCache()
	{
		getChangeMap().clear();
	}

	public Object getFieldByFieldCode(int fieldCode)
	{
		if (fieldCode == fNAME)
			return getName();

		return null;
	}

	public void setFieldByFieldCode(int fieldCode, Object value)
	{
		boolean	oldNotify = recordChanges;
		recordChanges = false;

		if (fieldCode == fNAME)
			setName((String) value);

		recordChanges = oldNotify;
	}

	//	Saving

	/**
	 * Adds the statements that save this node and then those of its children.
	 */
	public void addSaveStrings(Vector statements)
	{
		addOwnSaveStrings(statements);
		addChildrenSaveStrings(statements);
	}

	/**
	 * Adds the statements that save this node: its create statement when it is added, its drop
	 * statement when it is deleted, and when it is changed and has a create statement the drop
	 * of the old definition followed by the create of the new one (subclasses that can alter
	 * themselves override this).
	 */
	protected void addOwnSaveStrings(Vector statements)
	{
		if (isAdded())
			statements.addElement(getCreateString());
		else if (isDeleted())
			statements.addElement(getDropString());
		else if (isChanged() && getCreateString().length() > 0)
		{
			statements.addElement(getDropString());
			statements.addElement(getCreateString());
		}
	}

	public void addChildrenSaveStrings(Vector statements)
	{
		Vector children = getChildren();

		if (children == null)
			return;

		for (int i = 0; i < children.size(); i++)
			((Descriptor) children.elementAt(i)).addSaveStrings(statements);
	}

	/**
	 * @return the statement that creates this node; "" when there is none.
	 */
	public String getCreateString()
	{
		return "";
	}

	/**
	 * @return the statement that drops this node; "" when there is none.
	 */
	public String getDropString()
	{
		return "";
	}

	/**
	 * Takes the children marked deleted out of the children (called after a save).
	 */
	public void removeDeletedChildren()
	{
		Vector children = getChildren();

		if (children == null)
			return;

		for (int i = 0; i < children.size(); i++)
		{
			if (((Descriptor) children.elementAt(i)).isDeleted())
			{
				children.removeElementAt(i);
				i--;
			}
		}
	}

	//	Names in SQL

	/**
	 * @return the name quoted with the identifier quotes of the database's connection (a double
	 *			quote when there is no connection).
	 */
	public String getDelimitedName()
	{
		return quoteIdentifier(getName());
	}

	/**
	 * @return the name quoted with the identifier quotes of connection.
	 */
	public String getDelimitedName(db2j.ad.DomainConnection connection)
	{
		return quoteIdentifier(getName(), connection);
	}

	protected String quoteIdentifier(String name)
	{
		Database	database = getDatabase();

		if (database != null && database.getDomainConnection() != null)
			return quoteIdentifier(name, database.getDomainConnection());

		return quote(name, "\"", "\"");
	}

	protected static String quoteIdentifier(String name, db2j.ad.DomainConnection connection)
	{
		return quote(name, connection.getIdentifierQuoteString(true),
							connection.getIdentifierQuoteString(false));
	}

	/**
	 * Quotes name, doubling every closing quote inside it. Without quotes the name stays bare.
	 */
	private static String quote(String name, String open, String close)
	{
		if (name == null || open == null || close == null ||
			open.length() == 0 || close.length() == 0)
			return name;

		StringBuffer	result = new StringBuffer(open);
		int		from = 0;
		int		at;

		while ((at = name.indexOf(close, from)) != -1)
		{
			result.append(name.substring(from, at));
			result.append(close);
			result.append(close);
			from = at + close.length();
		}
		result.append(name.substring(from));
		result.append(close);

		return result.toString();
	}

	//	Reading rows

	/**
	 * @return the value of the column labelled columnName in row, or null.
	 */
	public Object getObject(db2j.ad.a row, String columnName)
	{
		return row.getObject(columnName);
	}

	/**
	 * Reads a column of the current row of rs by its name, falling back to its position.
	 *
	 * @return the value, or null when it is null or the column does not exist.
	 */
	public Object getObject(ResultSet rs, String columnName, int position)
	{
		try
		{
			return rs.getObject(columnName);
		}
		catch (SQLException ex)
		{
			try
			{
				return rs.getObject(position);
			}
			catch (SQLException ex2)
			{
				return null;
			}
		}
	}

	public Object getErrInfo()
	{
		return errInfo;
	}

	public void setErrInfo(Object info)
	{
		errInfo = info;
	}

	public boolean isFeatureSupported(int feature)
	{
		return (supportedFeatures & feature) == feature;
	}

	public void setLoadFlag(int flag)
	{
		loadFlags |= flag;
	}

	public void setPublishState(boolean state, Publication publicationGroup, PublicationItem publicationItem)
	{
		published = state;
	}

	//	Tree

	/**
	 * @return the database this node belongs to (the node itself for a database), or null.
	 */
	public Database getDatabase()
	{
		Descriptor	node = this;

		while (node != null && !(node instanceof Database))
			node = node.parent;

		return (Database) node;
	}

	public void setParent(Descriptor parent)
	{
		this.parent = parent;
	}

	public Descriptor getParent()
	{
		return parent;
	}

	/**
	 * @return the tree children of this node; by default the group nodes.
	 */
	public Vector getChildren()
	{
		return childGroups;
	}

	public void addChild(Descriptor child)
	{
		Vector	children = getChildren();

		if (children == null)
		{
			childGroups = new Vector(2, 1);
			children = childGroups;
		}
		children.addElement(child);
		child.setParent(this);
	}

	public void removeChild(Descriptor child)
	{
		Vector	children = getChildren();

		if (children != null)
			children.removeElement(child);
	}

	public void removeFromParent()
	{
		if (parent != null)
			parent.removeChild(this);
	}

	public TreeNode getChildAt(int index)
	{
		return (TreeNode) getChildren().elementAt(index);
	}

	public int getChildCount()
	{
		Vector	children = getChildren();

		return children == null ? 0 : children.size();
	}

	/**
	 * @return the position of node among the children, -1 if it is not one of them.
	 */
	public int getIndex(TreeNode node)
	{
		Vector	children = getChildren();

		return children == null ? -1 : children.indexOf(node);
	}

	public boolean getAllowsChildren()
	{
		return true;
	}

	public boolean isLeaf()
	{
		return getChildCount() == 0;
	}

	public Enumeration children()
	{
		Vector	children = getChildren();

		return children == null ? new Vector(0).elements() : children.elements();
	}

	/**
	 * Called on the root of a window's tree with the model that shows it.
	 */
	public void setTreeModel(DefaultTreeModel model)
	{
		treeModel = model;
	}

	/**
	 * @return the model of the tree showing this node (kept by the root), or null.
	 */
	protected DefaultTreeModel getTreeModel()
	{
		Descriptor	node = this;

		while (node.parent != null)
			node = node.parent;

		return node.treeModel;
	}

	/**
	 * Tells the tree that child was inserted under its parent (this node when it has none).
	 */
	public void fireNewDomain(Descriptor child)
	{
		DefaultTreeModel	model = getTreeModel();

		if (model == null)
			return;

		Descriptor		node = child.getParent() != null ? child.getParent() : this;
		int		index = node.getIndex(child);

		if (index != -1)
			model.nodesWereInserted(node, new int[] { index });
	}

	/**
	 * Tells the tree that children were removed at positions from their parent (this node when
	 * they have none).
	 */
	public void fireDomainsRemoved(int[] positions, Descriptor[] children)
	{
		DefaultTreeModel	model = getTreeModel();

		if (model == null || children.length == 0)
			return;

		Descriptor		node = children[0].getParent() != null ? children[0].getParent() : this;

		model.nodesWereRemoved(node, positions, children);
	}

	/**
	 * Tells the tree that everything below this node changed.
	 */
	public void fireStructureChanged()
	{
		DefaultTreeModel	model = getTreeModel();

		if (model != null)
			model.nodeStructureChanged(this);
	}

	/**
	 * @return the component showing the details of this node, or null when it has none.
	 */
	public Component getDomainGUI()
	{
		if (domainGUI == null)
			domainGUI = createDomainGUI();

		return domainGUI;
	}

	/**
	 * @return a new details component for this node; null by default.
	 */
	protected TableDomainGUI createDomainGUI()
	{
		return null;
	}

	/**
	 * Drops the details component, so the next getDomainGUI makes a new one.
	 */
	public void detachFromGUI()
	{
		domainGUI = null;
	}

	/**
	 * Detaches every node of nodes from the GUI.
	 */
	protected void detachAllFromGUI(Enumeration nodes)
	{
		while (nodes.hasMoreElements())
			((Descriptor) nodes.nextElement()).detachFromGUI();
	}
}
