/*
 * Holds one security label's name, its used secrecy and integrity categories, the defined
 * categories it does not use for each kind, and an edit state, and writes new or renamed labels
 * back through GamsBroker. Construction and the category setters query the broker and wrap each
 * returned name in a CategoryListNode. They then subtract used from defined, so each available
 * list holds only unused categories. setLabelName and the setters move the state away from
 * STATE_NONE, and save acts on that state and then resets it to STATE_NONE.
 */
package com.novell.admin.nmas;

import com.novell.emframe.dev.D;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/* This class stores the attributes of one label
*/
public class  LabelObject {
	
    /**
     * Edit states: setLabelName, the category setters and save read and change them, and save
     * returns every state to STATE_NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_RENAMED = 1;
    public static final int STATE_NEW = 2;
    public static final int STATE_DELETED = 3;
    public static final int STATE_MODIFIED = 4;

    private String strn_SecurityLabel;
	private ArrayList list_AvailableIntegrityCategories;
	private ArrayList list_AvailableSecrecyCategories;
	private ArrayList list_UsedIntegrityCategories;		
	private ArrayList list_UsedSecrecyCategories;
	private int state;
	/**
	 * Name the label had before its first rename in edit mode; save passes it to renameHRL as the
	 * source name.
	 */
	private String oldName;
	private GamsBroker m_gamsBroker;

	// Reads the used categories of the label from the directory
    LabelObject(TaskContext context, GamsBroker gamsBroker, String strn_SecurityLabel) {
		this.strn_SecurityLabel = strn_SecurityLabel;
		state = STATE_NONE;
		m_gamsBroker = gamsBroker;
		list_AvailableIntegrityCategories = new ArrayList(); 
        list_AvailableSecrecyCategories = new ArrayList();
        list_UsedIntegrityCategories = new ArrayList();		
        list_UsedSecrecyCategories = new ArrayList();
		D.log("LabelObject.LabelObject(), label: " + this.strn_SecurityLabel);
		readLabelCategories(context);
	}

	// Used categories are only read from the directory when the given state is STATE_NONE
    LabelObject(TaskContext context, GamsBroker gamsBroker, String strn_SecurityLabel, int state) {
		this.strn_SecurityLabel = strn_SecurityLabel;
		this.state = state;
		m_gamsBroker = gamsBroker;
		list_AvailableIntegrityCategories = new ArrayList(); 
        list_AvailableSecrecyCategories = new ArrayList();
        list_UsedIntegrityCategories = new ArrayList();		
        list_UsedSecrecyCategories = new ArrayList();
		// With a state other than STATE_NONE the used lists stay empty, so both available lists
		// hold every defined category.
		readLabelCategories(context);
	}


	private void readLabelCategories(TaskContext context) {
		D.log("readLabelCategories");
		
		if(state == STATE_NONE)
		{
			// Secrecy categories come from levels 2 and 6 and integrity from 3 and 7, for both the
			// used and the defined lists.
			readHRLCategories(context, list_UsedSecrecyCategories, 2);
			readHRLCategories(context, list_UsedSecrecyCategories, 6);		
			readHRLCategories(context, list_UsedIntegrityCategories, 3);
			readHRLCategories(context, list_UsedIntegrityCategories, 7);	
		}
		// Used categories must be loaded before this point because removeAll subtracts them, e.g.
		// defined secrecy A,B,C with used B leaves available A,C.
		readAllDefinedCategories(context, list_AvailableSecrecyCategories, 2);	
		readAllDefinedCategories(context, list_AvailableSecrecyCategories, 6);	
		// removeAll drops every available node whose name equals a used one, including both copies
		// when a category is returned for two levels.
		list_AvailableSecrecyCategories.removeAll(list_UsedSecrecyCategories);

		readAllDefinedCategories(context, list_AvailableIntegrityCategories, 3);	
		readAllDefinedCategories(context, list_AvailableIntegrityCategories, 7);	
		list_AvailableIntegrityCategories.removeAll(list_UsedIntegrityCategories);
	}
	
	/**
	 * Fetches the label's own categories at one level and appends them as type-0 nodes; the list
	 * is not cleared first, so the two calls per kind accumulate.
	 */
	private void readHRLCategories(TaskContext context, ArrayList categories, int level)
	{
		ArrayList tempCategories = m_gamsBroker.getHRLDefinition(context, strn_SecurityLabel, 0, level, false);
		for (int i=0;i< tempCategories.size();i++)
		{
			categories.add(new CategoryListNode((String)tempCategories.get(i), 0 /*CATEGORY*/));
		}
	}

	/**
	 * scanHRLs gets only the level, not the label name; results are appended as type-0 nodes
	 * without clearing the list.
	 */
	private void readAllDefinedCategories(TaskContext context, ArrayList categories, int level)
	{
		ArrayList tempCategories = m_gamsBroker.scanHRLs(context, level);
		for (int i=0;i< tempCategories.size();i++)
		{
			categories.add(new CategoryListNode((String)tempCategories.get(i), 0 /*CATEGORY*/));
		}
	}
	
	/**
	 * Returns true only when this object is in STATE_NONE, the names match, and both used lists
	 * match the other label's element by element in the same order and length. The flag starts as
	 * the state-and-name test and turns false at the first mismatch, which also stops the loops;
	 * order counts, so [A,B] against [B,A] gives false.
	 */
	public boolean equals(LabelObject newLabel)
	{
		boolean bHasUserIntegrityRightsChanged = true;
		Enumeration origUserIntegrity;
		Enumeration newUserIntegrity;
		
		if((state == STATE_NONE) && strn_SecurityLabel.equals(newLabel.getLabelName()))
			bHasUserIntegrityRightsChanged = true;
		else
			bHasUserIntegrityRightsChanged = false;
		
		//Check Secrecy Categories
		origUserIntegrity = Collections.enumeration(list_UsedSecrecyCategories);
		newUserIntegrity = Collections.enumeration(newLabel.getUsedSecrecyCategories());
		
		while((bHasUserIntegrityRightsChanged == true) && (origUserIntegrity.hasMoreElements()) && newUserIntegrity.hasMoreElements())
		{
			if((origUserIntegrity.nextElement()).equals(newUserIntegrity.nextElement()))
				bHasUserIntegrityRightsChanged = true;
			else
				bHasUserIntegrityRightsChanged = false;
		}
		
		// Elements left on either side mean the lengths differ, e.g. [A] against [A,B] gives
		// false.
		if((bHasUserIntegrityRightsChanged == true) && ((origUserIntegrity.hasMoreElements()) || (newUserIntegrity.hasMoreElements())))
			bHasUserIntegrityRightsChanged = false;
		
		
		//Check Integrity Categories
		origUserIntegrity = Collections.enumeration(list_UsedIntegrityCategories);
		newUserIntegrity = Collections.enumeration(newLabel.getUsedIntegrityCategories());
		
		while((bHasUserIntegrityRightsChanged == true) && (origUserIntegrity.hasMoreElements()) && newUserIntegrity.hasMoreElements())
		{
			if((origUserIntegrity.nextElement()).equals(newUserIntegrity.nextElement()))
				bHasUserIntegrityRightsChanged = true;
			else
				bHasUserIntegrityRightsChanged = false;
		}
		
		if((bHasUserIntegrityRightsChanged == true) && ((origUserIntegrity.hasMoreElements()) || newUserIntegrity.hasMoreElements()))
			bHasUserIntegrityRightsChanged = false;
		
		D.log("LabelObject.equals(), " + this.getLabelName() + bHasUserIntegrityRightsChanged + newLabel.getLabelName());
		return bHasUserIntegrityRightsChanged;
	}
	 
	protected String getLabelName()
	{
		return new String(strn_SecurityLabel);
	}

	protected void setLabelName(String strn)
	{
		
		// Only the first rename from STATE_NONE or STATE_MODIFIED records oldName; later renames
		// keep it, so renaming A to B then C makes save rename A to C. A STATE_NEW label just
		// takes the new name and stays new.
		if((state != STATE_RENAMED) && (state != STATE_NEW))
		{
			//You are in the edit mode
			oldName = strn_SecurityLabel;
			state = STATE_RENAMED;
		}
		this.strn_SecurityLabel = strn;
	}
	public void setState(int status)
	{
		state = status;
	}
	public int getState()
	{
		return state;
	}
	protected ArrayList getAvailableIntegrityCategories(){
		// ArrayList.clone is shallow: callers get their own list, but the nodes in it are shared
		// with this object.
		return (ArrayList)list_AvailableIntegrityCategories.clone();
	}
	
	protected ArrayList getAvailableSecrecyCategories(){
		return (ArrayList)list_AvailableSecrecyCategories.clone();
	}	
	
	protected ArrayList getUsedIntegrityCategories(){
		return (ArrayList)list_UsedIntegrityCategories.clone();
	}	

	protected ArrayList getUsedSecrecyCategories(){
		return (ArrayList)list_UsedSecrecyCategories.clone();
	}
	
	/**
	 * Converts the array to a list and delegates to the list overload, which re-queries the
	 * broker.
	 */
	public void setUsedSecrecyCategories(TaskContext context, String[] list) throws PageException
	{
		ArrayList arr = new ArrayList();
		for(int i = 0; i<list.length; i++)
		{
			arr.add(list[i]);
		}
		setUsedSecrecyCategories(context, arr);
		
	}
	public void setUsedIntegrityCategories(TaskContext context, String[] list) throws PageException
	{
		ArrayList arr = new ArrayList();
		for(int i = 0; i<list.length; i++)
		{
			arr.add(list[i]);
		}
		setUsedIntegrityCategories(context, arr);
		
	}
	
	/**
	 * Replaces the used list with nodes built from the given names, then re-queries every defined
	 * secrecy category and subtracts, so used and available stay disjoint; an empty list makes
	 * every defined category available.
	 */
	public void setUsedSecrecyCategories(TaskContext context, ArrayList strn_Categories) throws PageException
	{
		list_UsedSecrecyCategories.clear();
		list_AvailableSecrecyCategories.clear();
		for (int i = 0; i < strn_Categories.size(); i++) {
			list_UsedSecrecyCategories.add(new CategoryListNode((String)strn_Categories.get(i), 0));
		}
		readAllDefinedCategories(context, list_AvailableSecrecyCategories, 2);
		readAllDefinedCategories(context, list_AvailableSecrecyCategories, 6);
		list_AvailableSecrecyCategories.removeAll(list_UsedSecrecyCategories);
		
		// A NEW or RENAMED label keeps its state so save still creates or renames it; any other
		// state becomes STATE_MODIFIED.
		if((state != STATE_NEW) && (state != STATE_RENAMED))
		{
			//You are in the edit mode
			state = STATE_MODIFIED;
		}
	}
	
	/**
	 * Same rebuild as the secrecy setter, using integrity levels 3 and 7.
	 */
	public void setUsedIntegrityCategories(TaskContext context, ArrayList strn_Categories) throws PageException
	{
		list_UsedIntegrityCategories.clear();
		list_AvailableIntegrityCategories.clear();
		for (int i = 0; i < strn_Categories.size(); i++) {
			list_UsedIntegrityCategories.add(new CategoryListNode((String)strn_Categories.get(i), 0));
		}
		readAllDefinedCategories(context, list_AvailableIntegrityCategories, 3);
		readAllDefinedCategories(context, list_AvailableIntegrityCategories, 7);
		list_AvailableIntegrityCategories.removeAll(list_UsedIntegrityCategories);
		
		if((state != STATE_NEW) && (state != STATE_RENAMED))
		{
			//You are in the edit mode
			state = STATE_MODIFIED;
		}
	}	

	/**
	 * Writes to the directory only for STATE_NEW and STATE_RENAMED; any other state is just reset
	 * to STATE_NONE. The only return value is true.
	 */
	protected boolean save(TaskContext context)  throws PageException
	{
		if((getState() != STATE_NEW) && (getState() != STATE_RENAMED))
		{
		}
		if(getState() == STATE_NEW)
		{
			String strn_Secret= "";
			String strn_Integrity= "";
			// Joins the used secrecy names with commas inside braces, e.g. [S1,S2] gives {S1,S2}
			// and an empty list gives {}.
			if(list_UsedSecrecyCategories.size() >= 1)
			{
				for(int i = 0; i < list_UsedSecrecyCategories.size(); i++)
				{
					if(strn_Secret.length() > 0){
						strn_Secret = strn_Secret + "," + list_UsedSecrecyCategories.get(i).toString();
					}
					else{
						strn_Secret = list_UsedSecrecyCategories.get(i).toString();
					}
				}
			}
			String strn_SecretList = "{" + strn_Secret + "}";
			if(list_UsedIntegrityCategories.size() >= 1)
			{
				for(int i = 0; i < list_UsedIntegrityCategories.size(); i++)
				{
					if(strn_Integrity.length() > 0){
						strn_Integrity = strn_Integrity + "," + list_UsedIntegrityCategories.get(i).toString();
					}
					else{
						strn_Integrity = list_UsedIntegrityCategories.get(i).toString();
					}
				}
			}
			String strn_IntegrityList =  "{" + strn_Integrity + "}";
				
			// Secrecy set followed by integrity set, e.g. {S1,S2}{I1}.
			String labelString = strn_SecretList + strn_IntegrityList;
			D.log("labelString: " + labelString);
			m_gamsBroker.defineHRL(context,0, 0, strn_SecurityLabel, labelString);
		}
		if(getState() == STATE_RENAMED)
		{
			D.log("Renaming " + oldName + " to " + strn_SecurityLabel);
			m_gamsBroker.renameHRL(context, 0, oldName, strn_SecurityLabel);
		}
			
		// Runs even when neither write happened, so a STATE_MODIFIED label also ends as
		// STATE_NONE.
		setState(STATE_NONE);
		return true;
	}
	/**
	 * Category entry whose identity is its name; the type field is carried along but equality
	 * ignores it.
	 */
	public class CategoryListNode 
	{		
		private int m_type;
		private String m_name;

		protected CategoryListNode()
		{
			//Do nothing
		}
		
		/**
		 * Constructor for a category
		 * @param name category name
		 * @param in_type category or level
		 */
		CategoryListNode(String name, int in_type)
		{
			m_name = name;
			m_type = in_type;
		}
		
		/**
		 * Returns the type of the object
		 * @return category type or level type
		 */
		public int getType()
		{
			return m_type;
		}
		
		/**
		 * Returns the name of the category
		 * @return category name
		 */
		public String getName()
		{
			return m_name;
		}
		 /** 
		 * Check for name equality
		 */
		public boolean equals(Object o)
		{
			// Only names are compared, so removeAll and LabelObject.equals match nodes by name
			// whatever their type.
			CategoryListNode catnode = (CategoryListNode)o;
				 return (getName().equals(catnode.getName()));
		}
		
		/** 
		 * Returns the name of the category
		 */
		public String toString()
		{
				return getName();
		}

	}
}
