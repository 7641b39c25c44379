/*
 * Runs a multi-step web task for deleting login method objects. On the first request it lists the
 * children of the security container whose object class is SAS:NMAS Login Method. It marks each
 * one as in use or unused by scanning the login sequence attribute of the first login policy, and
 * it publishes the list into the task properties. Later requests carry the chosen names and a
 * nextState value. The chosen names are split into unused methods, which may be deleted, and
 * in-use methods, which are reported with the sequences that name them. The vectors on the
 * instance carry this state between calls, so a listing must have run on the same object before
 * selections can be matched, and flushStaleData resets it.
 */
package com.novell.admin.nmas;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.FilterResultModifier;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.nds.NDSFilterResultModifier;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SelectLoginMethodTask extends Task
{
	/**
	 * One AvailableMethod per login method found by findAvailableLoginMethods, in the order the
	 * directory returned them; sortSelectedMethods matches selections against this list.
	 */
	protected Vector vAvailableLoginMethods = null;
	/**
	 * UsedMethod entries built by getMethodStatus, one for each listed method that appears in at
	 * least one login sequence.
	 */
	protected Vector vUsedLoginMethods = null;
	/**
	 * Unrooted DNs of selected methods whose status is UNUSED; these are the only entries
	 * deleteSelectedLoginMethods tries to delete.
	 */
	protected Vector vSelectedFreeLoginMethods = null;
	/**
	 * UsedMethod entries for selected methods that are not UNUSED; they are reported with their
	 * sequences instead of being deleted.
	 */
	protected Vector vSelectedUsedLoginMethods = null;
	/**
	 * RDNs of methods that no sequence names, filled as a side effect of getMethodStatus.
	 */
	protected Vector vFreeLoginMethods = null;
	/**
	 * RDNs unpacked from the SelectedMethods request parameter; kept until flushStaleData, so a
	 * later request does not unpack again.
	 */
	protected Vector vSelectedLoginMethods = null;
	/**
	 * DNs whose delete call returned without throwing.
	 */
	protected Vector vDeletedLoginMethods = null;
	/**
	 * DNs whose lookup or delete threw an SPIException or was vetoed.
	 */
	protected Vector vSkippedLoginMethods = null;

	/**
	 * Replaced on every execute call; the helpers read these fields instead of taking parameters,
	 * so they only work during or after an execute.
	 */
	protected Properties properties = null;
	protected TaskContext context = null;
	protected HttpServletRequest request = null;

	/**
	 * Prefixes of the property keys written by the report methods, for example
	 * AvailableMethods.0.rdn or DeletedMethods.length.
	 */
	private static String AVAILABLE_KEY = "AvailableMethods";
	private static String FREE_KEY = "FreeMethods";
	private static String USED_KEY = "UsedMethods";
	private static String DELETED_KEY = "DeletedMethods";
	private static String SKIPPED_KEY = "SkippedMethods";

	public SelectLoginMethodTask()
	{
		super();
		vAvailableLoginMethods = new Vector();
		vDeletedLoginMethods = new Vector();
		vFreeLoginMethods = new Vector();
		vSelectedFreeLoginMethods = new Vector();
		vSelectedLoginMethods = new Vector();
		vSelectedUsedLoginMethods = new Vector();
		vSkippedLoginMethods = new Vector();
		vUsedLoginMethods = new Vector();
	}		/* SelectLoginMethodTask */

	/*
	************************************************************
	*/
	public boolean execute( TaskContext _context, Properties props)
	{
		boolean rc = true;
		String nextState;

		this.context = _context;
		this.properties = props;
		this.request = context.getRequest();

		String selectedData = request.getParameter("SelectedMethods");
		// Only unpacks when nothing is selected yet, so a repeated parameter is ignored until
		// flushStaleData clears the list. Sorting depends on vAvailableLoginMethods having been
		// filled by an earlier listing on this object, and a name that matches nothing there is
		// dropped.
		if ((null != selectedData) &&
			(vSelectedLoginMethods.size() == 0))
		{
			String[] selectedMethods = eMFrameUtils.unpack( selectedData,context );
			for (int i=0; i<selectedMethods.length; ++i)
			{
				vSelectedLoginMethods.addElement( selectedMethods[i] );
			}	// for
			sortSelectedMethods();
		}	// if

		// A missing nextState, or any value other than the three below, falls through to the
		// listing branch.
		nextState = request.getParameter( "nextState" );
		if (null == nextState)
		{
			nextState = "initialState";
		}	// if


		if (nextState.equalsIgnoreCase( "allDeletable" ))
		{
			// Deletes only entries in vSelectedFreeLoginMethods, so in-use selections are never
			// deleted here, then publishes DeletedMethods and SkippedMethods.
			deleteSelectedLoginMethods();

			reportSimpleResult( vDeletedLoginMethods, DELETED_KEY );
			reportSimpleResult( vSkippedLoginMethods, SKIPPED_KEY );
			eMFrameUtils.setMergeTemplate(context,"NMAS.LMDeleteResults.jsp");
		}	// if
		else if (nextState.equalsIgnoreCase( "someDeletable" ))
		{
			// Publishes the deletable subset as FreeMethods.N and the in-use subset under
			// UsedMethods, so the page can show both.
			reportSimpleResult( vSelectedFreeLoginMethods, FREE_KEY );
			reportSelectedUsedLoginMethods();
			eMFrameUtils.setMergeTemplate(context,"NMAS.LMDeleteSubset.jsp");
		}	// if
		else if (nextState.equalsIgnoreCase( "noneDeletable" ))
		{
			reportSelectedUsedLoginMethods();
			eMFrameUtils.setMergeTemplate(context,"NMAS.LMCannotDelete.jsp");
		}	// if
		else
		{
			// Clearing first keeps a new listing from being appended to the lists of an earlier
			// one.
			flushStaleData();
			rc = findAvailableLoginMethods();
			reportAvailableLoginMethods();
			// execute returns true on this path whatever the lookup returned; a lookup failure
			// shows only through the error message it sets.
			rc = true;
		}	// most likely this (initialState)

		return (rc);
	}		/* execute */

	/*
	************************************************************
	* SelectLoginMethodTask:findAvailableLoginMethods
	*/
	private boolean findAvailableLoginMethods()
	{
		// Returns false and sets an error message when any step throws; entries added before the
		// failure stay in vAvailableLoginMethods.
		boolean rc = true;

		try
		{
			ObjectEntry root = (ObjectEntry) context.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
			NDSNamespace ndsNS = (NDSNamespace) root.getNamespace();

			ObjectEntry secParent = getSecurityOE( ndsNS, root );
			ObjectEntryEnumeration kids = null;
			FilterResultModifier.FilterItemGroup filterItemGroup1 = null;
			FilterResultModifier.Filter filter = null;
			FilterResultModifier.FilterItemGroup filterItemGroup2 = null;

			ObjectEntry curObj;
			filterItemGroup1 = new FilterResultModifier.FilterItemGroup();

			//Filter on type (object class)
			filterItemGroup1.addFilterItem("Object Class", "=", "SAS:NMAS Login Method", null);
			filter = new FilterResultModifier.Filter();
			filter.addFilterItemGroupPair (filterItemGroup1, filterItemGroup2);
			kids = ndsNS.getChildren (secParent,
								new NDSFilterResultModifier("", filter, true));

			// use this to determine whether the login method is
			// already included in the sequence.
			NDSObjectAttribute seqAttr = getLoginSequenceAttribute();

			// add each of the login methods to our label collection.
			while (kids.hasMoreElements() )
			{
				curObj = (ObjectEntry) kids.next();
				String rdn = curObj.getName();
				// getMethodStatus also files the RDN into vFreeLoginMethods or vUsedLoginMethods,
				// so status and those lists are built in one pass. The stored DN is the unrooted
				// name, the form later passed to getObjectEntry for deletion.
				vAvailableLoginMethods.addElement(new AvailableMethod(
							rdn,
							ndsNS.getUnrootedName( curObj ),
							getMethodStatus( rdn, seqAttr )));
			}	// while
		}	// try
		catch (Exception e)
		{
			rc = false;
			eMFrameUtils.setErrorMessage(e,context);
		}

		return( rc );
	}		/* findAvailableLoginMethods */

	/*
	************************************************************
	* SelectLoginMethodTask:deleteSelectedLoginMethods
	*/
	protected void deleteSelectedLoginMethods()
	{
		// Each DN ends up in exactly one of vDeletedLoginMethods or vSkippedLoginMethods. A lookup
		// failure skips the delete, and a delete failure or a snap-in veto also counts as skipped.
		// Exceptions of other types propagate to execute.
		ObjectEntry method;
		String prefixedName;

		ObjectEntry root = (ObjectEntry) context.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
		NDSNamespace ns = (NDSNamespace) root.getNamespace();
		Enumeration enum1 = vSelectedFreeLoginMethods.elements();
		while (enum1.hasMoreElements())
		{
			method = null;
			prefixedName = (String)enum1.nextElement();
			try
			{
				method = (ObjectEntry) ns.getObjectEntry( root, prefixedName );
			}	// try
			catch (SPIException spie1)
			{
				vSkippedLoginMethods.addElement( prefixedName );
				continue;
			}	// catch
			try
			{
				ns.delete( method );
				vDeletedLoginMethods.addElement( prefixedName );
			}	// try
			catch (SPIException spie2)
			{
				vSkippedLoginMethods.addElement( prefixedName );
			}	// catch
			catch (SnapinVetoException sve3)
			{
				vSkippedLoginMethods.addElement( prefixedName );
			}	// catch - vetoes
		}	// iterate through login methods.

		return;
	}		/* deleteSelectedLoginMethods */

	/**
	 * Returns the last child of the root whose object class is SAS:Security, because the loop
	 * keeps overwriting retval. Returns null when there is none, or when the search throws, in
	 * which case an error message is set.
	 */
	protected ObjectEntry getSecurityOE( NDSNamespace ndsNS, ObjectEntry rootOE )
	{
		ObjectEntry retval = null;

		try
		{
			FilterResultModifier.FilterItemGroup filterItemGroup1 = null;
			FilterResultModifier.Filter filter = null;
			FilterResultModifier.FilterItemGroup filterItemGroup2 = null;
			ObjectEntryEnumeration kids = null;
			filterItemGroup1 = new FilterResultModifier.FilterItemGroup();

			//Filter on type (object class)
			filterItemGroup1.addFilterItem("Object Class", "=", "SAS:Security", null);
			filter = new FilterResultModifier.Filter();
			filter.addFilterItemGroupPair (filterItemGroup1, filterItemGroup2);
			kids = ndsNS.getChildren (rootOE,
								new NDSFilterResultModifier("", filter, true));

			while (kids.hasMoreElements() )
			{
				retval = (ObjectEntry) kids.next();
			}
		}	// try
		catch (Exception noClue)
		{
			eMFrameUtils.setErrorMessage(noClue,this.context);
		}

		return( retval );
	}		/* getSecurityOE */

	/**
	 * Unlike getSecurityOE, this finds the security container by the name Security, then reads
	 * SAS:Login Sequence from the first SAS:Login Policy child only. Returns null when there is no
	 * policy child or an exception is caught; exceptions are swallowed without setting an error
	 * message.
	 */
	protected NDSObjectAttribute getLoginSequenceAttribute( )
	{
		Object[] replacementVals = {null,null,null,null};
		NDSObjectAttribute retval = null;

		try
		{
			ObjectEntry root = (ObjectEntry) context.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
			NDSNamespace ndsNS = (NDSNamespace) root.getNamespace();

			ObjectEntry secOE = (ObjectEntry)(ndsNS.getObjectEntry(root,"Security"));
			FilterResultModifier.FilterItemGroup filterItemGroup1 = null;
			FilterResultModifier.Filter filter = null;
			FilterResultModifier.FilterItemGroup filterItemGroup2 = null;
			ObjectEntryEnumeration kids = null;

			filterItemGroup1 = new FilterResultModifier.FilterItemGroup();
			filterItemGroup1.addFilterItem("Object Class", "=", "SAS:Login Policy", null);
			filter = new FilterResultModifier.Filter();
			filter.addFilterItemGroupPair (filterItemGroup1, filterItemGroup2);
			kids = ndsNS.getChildren (secOE,
								new NDSFilterResultModifier("", filter, true));

			ObjectEntry kid = null;
			NSObject loginPswdObj = null;
			if (true == kids.hasMoreElements())
			{
				kid = (ObjectEntry) kids.next();
				loginPswdObj = ndsNS.getDetails( kid );
			}

			if (null != loginPswdObj)
			{
				retval = (NDSObjectAttribute)loginPswdObj.getAttribute( "SAS:Login Sequence" );
			}
		}	// try
		catch (SPIException spie)
		{
			replacementVals[0] = spie.toString();
		}	// try
		catch (Exception noClue)
		{
			replacementVals[0] = noClue.toString();
		}

		return( retval );
	}		/* getLoginSequenceAttribute */

	/*
	************************************************************
	* SelectLoginMethodTask:getMethodStatus
	*/
	protected String getMethodStatus( String rdn, NDSObjectAttribute lsAttr )
	{
		// Each attribute value is read as a ';'-separated string. The first token is taken as the
		// sequence name, the second is skipped, and every later token is compared with rdn. For
		// the value "A;B;C;D" and rdn "C", the status is IN_USE and the sequence recorded is "A";
		// rdn "B" never matches because the second token is not compared. Values with fewer than
		// two tokens are skipped.
		String attrStr = null;
		StringTokenizer tokens = null;
		String token = null;
		String seq = null;
		UsedMethod usedMethod = null;
		Enumeration enum1 = null;
		String rc = AvailableMethod.UNUSED;

		enum1 = (null != lsAttr) ? lsAttr.getValueComponents() : null;
		while ((null != enum1) && enum1.hasMoreElements())
		{
			attrStr = enum1.nextElement().toString();
			tokens = new StringTokenizer( attrStr, ";", false );
			if (!tokens.hasMoreTokens()) continue;
			seq = tokens.nextToken();
			if (!tokens.hasMoreTokens()) continue;
			token = tokens.nextToken();
			while (tokens.hasMoreTokens())
			{
				token = tokens.nextToken();
				// Matches only when the token equals rdn. Token "ABC"
				// matches rdn "ABC", but not "ABCD" or "AB".
				if (token.equals( rdn ))
				{
					if (null == usedMethod)
					{
						// Created once per call, so one call yields one UsedMethod with every
						// matching sequence appended; a value naming rdn twice appends its
						// sequence twice.
						usedMethod = new UsedMethod( rdn );
						vUsedLoginMethods.addElement( usedMethod );
						rc = AvailableMethod.IN_USE;
					}	// if - lazy instantiation
					usedMethod.addSequence( seq );
				}	// if
			}	// while
		}	// enum1

		// UNUSED remains only when lsAttr is null or no value names rdn, and only then is the RDN
		// put into vFreeLoginMethods.
		if (rc.equals( AvailableMethod.UNUSED ))
		{
			vFreeLoginMethods.addElement( rdn );
		}	// if

		return( rc );
	}		/* getMethodStatus */

	/*
	************************************************************
	* SelectLoginMethodTask::sortSelectedMethods
	*/
	protected void sortSelectedMethods()
	{
		// Work grows as selections times available methods. For each selected RDN that matches an
		// available method, an UNUSED status adds that method's DN to the free list. Any other
		// status adds every UsedMethod with that name to the used list.
		Enumeration enum1 = vSelectedLoginMethods.elements();
		while (enum1.hasMoreElements())
		{
			String rdnStr = (String)enum1.nextElement();
			Enumeration enum2 = vAvailableLoginMethods.elements();
			while (enum2.hasMoreElements())
			{
				AvailableMethod method = (AvailableMethod)enum2.nextElement();
				if (rdnStr.equals( method.getRDN() ))
				{
					if (method.getStatus().equals( AvailableMethod.UNUSED ))
					{
						vSelectedFreeLoginMethods.addElement( method.getDN() );
					}	// if
					else
					{
						Enumeration enum3 = vUsedLoginMethods.elements();
						while (enum3.hasMoreElements())
						{
							UsedMethod usedMethod = (UsedMethod)enum3.nextElement();
							if (usedMethod.getName().equals( rdnStr ))
							{
								vSelectedUsedLoginMethods.addElement( usedMethod );
							}	// if
						}	// inner loop - loop three
					}	// else
				}	// if
			}	// inner loop - loop two
		}	// outer loop - loop one

		return;
	}		/* sortSelectedMethods */

	/*
	************************************************************
	* SelectLoginMethodTask:reportAvailableLoginMethods
	*/
	protected void reportAvailableLoginMethods()
	{
		AvailableMethod method;
		String prefix;
		int setCount = 0;

		// The length key is written as 0 before the loop and set to the real count after it. Two
		// methods produce AvailableMethods.0.rdn, .0.dn and .0.status, the same three keys for
		// index 1, and AvailableMethods.length = 2.
		prefix = new StringBuffer().append( AVAILABLE_KEY ).append( ".length" ).toString();
		properties.put( prefix, new Integer( 0 ).toString() );

		Enumeration enum1 = vAvailableLoginMethods.elements();
		while (enum1.hasMoreElements())
		{
			method = (AvailableMethod)enum1.nextElement();
			prefix = new StringBuffer().append( AVAILABLE_KEY ).append( "." ).append( setCount ).append( ".rdn" ).toString();
			properties.put( prefix, method.rdn );
			prefix = new StringBuffer().append( AVAILABLE_KEY ).append( "." ).append( setCount ).append( ".dn" ).toString();
			properties.put( prefix, method.dn );
			prefix = new StringBuffer().append( AVAILABLE_KEY ).append( "." ).append( setCount ).append( ".status" ).toString();
			properties.put( prefix, method.status );
			++setCount;
		}	// outer while loop

		prefix = new StringBuffer().append( AVAILABLE_KEY ).append( ".length" ).toString();
		properties.put( prefix, new Integer( vAvailableLoginMethods.size() ).toString() );

		return;
	}		/* reportAvailableLoginMethods */

	/*
	************************************************************
	* SelectLoginMethodTask::reportSelectedUsedLoginMethods
	*/
	protected void reportSelectedUsedLoginMethods()
	{
		UsedMethod method;
		String prefix;
		ListIterator seqIter;
		int setCount = 0;
		int seqCount = 0;
		int length = 0;		// number of used methods

		// A method named in sequences S1 and S2 at index 0 gives UsedMethods.0.name,
		// UsedMethods.0.sequences.0.name = S1, UsedMethods.0.sequences.1.name = S2,
		// UsedMethods.0.sequences.length = 2, and finally UsedMethods.length = 1.
		prefix = new StringBuffer().append( USED_KEY ).append( ".length" ).toString();
		properties.put( prefix, new Integer( length ).toString() );

		Enumeration enum1 = vSelectedUsedLoginMethods.elements();
		while (enum1.hasMoreElements())
		{
			method = (UsedMethod)enum1.nextElement();
			prefix = new StringBuffer().append( USED_KEY ).append( "." ).append( setCount ).append( ".name" ).toString();
			properties.put( prefix, method.getName() );
			seqCount = 0;

			// Sequences come out in the order getMethodStatus found them in the attribute values.
			seqIter = method.sequenceListIterator();
			while (seqIter.hasNext())
			{
				prefix = new StringBuffer().append( USED_KEY ).append( "." ).append( setCount ).append( ".sequences." ).append( seqCount ).append( ".name" ).toString();
				properties.put( prefix, seqIter.next() );
				++seqCount;
			}	// inner while loop - sequence list

			prefix = new StringBuffer().append( USED_KEY ).append( "." ).append( setCount ).append( ".sequences.length" ).toString();
			properties.put( prefix, new Integer( seqCount ).toString() );
			++setCount;
		}	// outer while loop

		prefix = new StringBuffer().append( USED_KEY ).append( ".length" ).toString();
		properties.put( prefix, new Integer( setCount ).toString() );

		return;
	}		/* reportSelectedUsedLoginMethods */

	/*
	************************************************************
	* SelectLoginMethodTask::reportSimpleResult
	*/
	protected void reportSimpleResult( Vector data, String token )
	{
		String prefix;
		int setCount = 0;

		// Writes each element under token.N, storing the element itself rather than a string, then
		// writes token.length; an empty vector yields only token.length = 0.
		Enumeration enum1 = data.elements();
		while (enum1.hasMoreElements())
		{
			prefix = new StringBuffer().append( token ).append( "." ).append( setCount ).toString();
			properties.put( prefix, enum1.nextElement() );
			++setCount;
		}	// outer while loop

		prefix = new StringBuffer().append( token ).append( ".length" ).toString();
		properties.put( prefix, new Integer( setCount ).toString() );

		return;
	}		/* reportSimpleResult */


	/*
	************************************************************
	* SelectLoginMethodTask:flushStaleData
	*/
	protected void flushStaleData()
	{
		// Empties all eight lists, so selections, deletions and statuses from an earlier round
		// cannot mix with a fresh listing.
		vSelectedFreeLoginMethods.removeAllElements();
		vSelectedUsedLoginMethods.removeAllElements();
		vFreeLoginMethods.removeAllElements();
		vSelectedLoginMethods.removeAllElements();
		vDeletedLoginMethods.removeAllElements();
		vSkippedLoginMethods.removeAllElements();
		vUsedLoginMethods.removeAllElements();
		vAvailableLoginMethods.removeAllElements();
		return;
	}		/* flushStaleData */

	/*
	************************************************************
	* SelectLoginMethodTask:AvailableMethod [private]
	*/
	private class AvailableMethod
	{
			public static final String IN_USE = "IN_USE";
			public static final String UNUSED = "UNUSED";
			public static final String UNKNOWN = "UNKNOWN";

			private String rdn = null;
			private String dn = null;
			private String status = null;

			public AvailableMethod(String _rdn, String _dn, String _status)
			{
				this.rdn = _rdn;
				this.dn = _dn;
				// Any status other than IN_USE or UNUSED is stored as UNKNOWN; sortSelectedMethods
				// treats UNKNOWN like IN_USE and searches the used list.
				if ((_status.equals( IN_USE )) ||
					 (_status.equals( UNUSED )))
				{
					this.status = _status;
				}	// if
				else
				{
					this.status = UNKNOWN;
				}	// else
				return;
			}		/* constructor */

			public String getRDN()
			{
				return( this.rdn );
			}		/* getRDN */

			public String getDN()
			{
				return( this.dn );
			}		/* getDN */

			public String getStatus()
			{
				return( this.status );
			}		/* getStatus */

			public String toString()
			{
				// Shows the DN, not the RDN, as the name.
				return( new StringBuffer( "name = [" + this.dn +
				  "], status=" ).append( this.status ).toString() );
			}		/* toString */
	}		/* SelectLoginMethodTask:AvailableMethod */

	/*
	************************************************************
	* SelectLoginMethodTask:UsedMethod [private]
	*/
	private class UsedMethod
	{
		private String name = null;
		/**
		 * Sequence names in the order they were added; duplicates are kept.
		 */
		private ArrayList sequences;

		public UsedMethod( String _name )
		{
			this.name = _name;
			this.sequences = new ArrayList();
			return;
		}		/* constructor - clear list */

		public UsedMethod( String _name, ArrayList _sequences )
		{
			this.name = _name;
			// ArrayList.clone makes a shallow copy, so later changes to the caller's list do not
			// reach this object.
			this.sequences = (ArrayList) _sequences.clone();
			return;
		}		/* constructor - load list */

		public String getName()
		{
			return( this.name );
		}		/* getName */

		public ListIterator sequenceListIterator()
		{
			return( this.sequences.listIterator() );
		}		/* sequenceListIterator */

		public void addSequence( String _seq )
		{
			this.sequences.add( _seq );
			return;
		}		/* addSequence */
	}		/* SelectLoginMethodTask:UsedMethod */
}		/* SelectLoginMethodTask */
