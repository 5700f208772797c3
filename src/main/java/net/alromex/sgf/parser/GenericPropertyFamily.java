package net.alromex.sgf.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;

/**
 * An interface defining a family of related properties which share
 * a common data object.
 *
 */
public interface GenericPropertyFamily extends PropertyConstants {
	
	/**
	 * The class of the data object used by this property family.
	 */
	public Class<? extends FamilyValue> getDataClass();

	/**
	 * Create an empty class of the data object used by this property family.
	 */	
	public FamilyValue createDataClass();

	
	
	/**
	 * Priority of the tree message slot for the data.
	 */
	public int getTreeMessagePriority(FamilyValue data);

	/**
	 * Add a property to the family.
	 */
	public void addProp(GenericProperty gp);

	public int getGroup();

	/**
	 * The priority can be changed later through setPriority.
	 */
	public int getPriority();
	
	/**
	 * Iterates the property words of this family. getProperty looks one up by word.
	 */
	public Iterator<String> getPropIterator();
	
	public GenericProperty getProperty(String word);

	/**
	 * Built from the family's data. Its slot priority comes from getTreeMessagePriority.
	 */
	public Object getTreeMessage(FamilyValue data);
	
	// Write SGF from node
	public void parseNode2SGF(Game g,Node n, NodeDataContainer cont);
	
	// passed the PropertyValues of each property; update the node data accordingly.
	public FamilyValue parseSGF2Node(Game g, Node n, HashMap<GenericProperty, ArrayList<PropertyValue>> propValues);

	public void setPriority(int priority);

	public boolean treeDataChanges();
	
}
