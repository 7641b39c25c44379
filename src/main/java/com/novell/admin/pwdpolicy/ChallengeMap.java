/*
 * Turns challenge-set form input into XML strings keyed by directory attribute names, and moves
 * those strings between the HTTP request, a directory object and page Properties. getData,
 * getDisplayData and getRealData each call one builder twice, once for the "Required" and once for
 * the "Random" question type, reading numbered request parameters such as RequiredQ1 with their
 * MaxLen and MinLen companions. getDefaultData builds the same XML shape from resource-bundle
 * sample questions instead of from the request. The resulting HashMap is written into an NSObject
 * by store or copied into Properties by the first show. showList lists the challenge-set objects
 * in the Password Policies.Security container, and the charset field is shared by the URL decoding
 * in getObjData and the URL encoding of listed DNs.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSObjectAttribute;
import com.novell.admin.ns.nds.NDSSchemaDefinition;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.Debug;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.application.console.snapin.ObjectEntryEnumeration;
import com.novell.application.console.snapin.ResultModifier;
import com.novell.application.console.snapin.ResultModifierFilterEntry;
import com.novell.application.console.snapin.SnapinVetoException;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;
import com.novell.nps.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Instances carry only the charset and no per-request state, so one instance can serve any number
 * of requests that use the same charset.
 */
public class ChallengeMap
{


	/**
	 * Charset passed to Utils.urlDecode in getObjData and Utils.urlEncode in both showList
	 * methods, so decoding and encoding use the same setting.
	 */
	String charset = "UTF-8"; 
    
    public ChallengeMap()
    {
       // Delegates to the charset constructor, so both constructors end with charset set to
       // "UTF-8" unless another non-null value is given.
       this("UTF-8");
    }


    public ChallengeMap( String charset )
    {

       // A null argument keeps the "UTF-8" default from the field initializer instead of storing
       // null.
       if(charset!=null )
         this.charset = charset;
    }



    /**
     * Returns a map whose only key, nsimChallengeSet, holds the URL-decoded challengeset_opt
     * parameter; this is the key that showList(context, props, ds) reads to leave the selected set
     * out of its list.
     */
    public Object getObjData( HttpServletRequest request )
    {  
       // the selected challenge set name
        HashMap ds = new HashMap();
        ds.put( "nsimChallengeSet", Utils.urlDecode(PolicyUtil.getParameter(request, "challengeset_opt"), charset ) );
        return ds;
    


    }// endof getObjData()
            
    /**
     * Builds the attribute map from the request with buildXML, so every numbered question is kept
     * whatever its checkbox says, and the pending new question is added whenever NewQType matches
     * the type.
     */
    public Object getData( HttpServletRequest request )
    {
        HashMap ds = new HashMap();

        // The random-question count is copied as the raw parameter string, without a numeric
        // check.
        ds.put( "nsimNumberRandomQuestions", PolicyUtil.getParameter(request, "Random_Num") );
        String RequiredQuestions = buildXML( request, "Required" );        
        ds.put( "nsimRequiredQuestions", RequiredQuestions );
        String RandomQuestions = buildXML( request, "Random" );        
        ds.put( "nsimRandomQuestions", RandomQuestions );

        return ds;

    }// endof getData()
        

    /**
     * Same map as getData, but each question element carries a Checked attribute from its checkbox
     * parameter, and the new question is added only when addToPage is true.
     */
    public Object getDisplayData( HttpServletRequest request, boolean addToPage)
    {
        HashMap ds = new HashMap();

        ds.put( "nsimNumberRandomQuestions", PolicyUtil.getParameter(request, "Random_Num") );
        String RequiredQuestions = buildDisplayXML( request, "Required", addToPage );        
        ds.put( "nsimRequiredQuestions", RequiredQuestions );
        String RandomQuestions = buildDisplayXML( request, "Random", addToPage );        
        ds.put( "nsimRandomQuestions", RandomQuestions );

        return ds;

    }// endof getDisplayData()

    /**
     * Same map as getData, but only questions whose checkbox parameter is "true" are kept, and the
     * new question is added only when addToPage is true.
     */
    public Object getRealData( HttpServletRequest request, boolean addToPage)
    {
        HashMap ds = new HashMap();

        ds.put( "nsimNumberRandomQuestions", PolicyUtil.getParameter(request, "Random_Num") );
        String RequiredQuestions = buildRealXML( request, "Required", addToPage );
        ds.put( "nsimRequiredQuestions", RequiredQuestions );
        String RandomQuestions = buildRealXML( request, "Random", addToPage );
        ds.put( "nsimRandomQuestions", RandomQuestions );

        return ds;

    }// endof getRealData()


    /**
     * Builds the map used for a challenge set that has no input yet: no random questions are
     * requested ("0"), and both question lists are filled with samples from the bundle.
     */
    public Object getDefaultData( ResourceBundle bundle )
    {
        HashMap ds = new HashMap();

        ds.put( "nsimNumberRandomQuestions", "0" );

        String RequiredQuestions = buildDefaultXML( "Required", bundle );
        ds.put( "nsimRequiredQuestions", RequiredQuestions );

        String RandomQuestions = buildDefaultXML( "Random", bundle );
        ds.put( "nsimRandomQuestions", RandomQuestions );

        return ds;

    }// endof getDefaultData()



    // the followings are the helper functions..
    
    private String escapeCData( String s )
    {
        // Splits a CDATA terminator so question text cannot close the section early; for example
        // "a]]>b" becomes "a]]]]><![CDATA[>b", which inside <![CDATA[ ... ]]> reads back as "a]]"
        // followed by ">b", that is "a]]>b".
        return s.replace( "]]>", "]]]]><![CDATA[>" );
    }

    /**
     * Returns "<TypeQuestions>" holding one UserDefined element and an AdminDefined block of
     * sample questions. Any type other than "Required" or "Random" yields
     * "<TypeQuestions><AdminDefined></AdminDefined></TypeQuestions>". bundle.getString throws
     * MissingResourceException when a sample key is absent.
     */
    private String buildDefaultXML( String QuestionType, ResourceBundle bundle )
    {
        StringBuffer xml = new StringBuffer( );
        StringBuffer pieceQuestions = new StringBuffer( );
        StringBuffer pieceUserDefined = new StringBuffer( );
        
       String defMaxLen = "255";
       String defMinLen = "2";

       // Required defaults: one user-defined slot limited to 2 to 255 characters and one admin
       // sample question (SampleQ1) with the same limits.
       if( QuestionType.equals( "Required" )){
            defMaxLen = "255";
            defMinLen = "2";



            // nsimUserDefinedRequired 
            // append the default UserDefined questions 
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( defMaxLen ).append( "\"" ).append( " MinLength=\"" ).append( defMinLen ).append( "\"" ).append( 
                    "/>" );



            // nsimAdminRequiredQuestions
            // append the sample questions of admin-defined Required
                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( defMaxLen ).append( "\"" ).append( " MinLength=\"" ).append( defMinLen ).append( "\"" ).append( ">" ).append(
                        "<![CDATA[" ).append(  bundle.getString( "PwdPolicy.ChallengeSet.SampleQ1" ) ).append( "]]>" ).append(  
                    "</Question>" );



                    
       }else if( QuestionType.equals( "Random" )){
            // Random defaults: the user-defined slot is limited to 4 to 128 characters, while each
            // of the three sample questions below carries its own fixed limits rather than
            // defMaxLen and defMinLen.
            defMaxLen = "128";
            defMinLen = "4";

                    


            // nsimUserDefinedRandom 
            // append the default UserDefined questions 
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( defMaxLen ).append( "\"" ).append( " MinLength=\"" ).append( defMinLen ).append( "\"" ).append( 
                    "/>" );

            // nsimAdminRandomQuestions
            // append the sample questions of admin-defined Random
                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( "255" ).append( "\"" ).append( " MinLength=\"" ).append( "2" ).append( "\"" ).append( ">" ).append( 
                        "<![CDATA[" ).append(  bundle.getString( "PwdPolicy.ChallengeSet.SampleQ2" ) ).append( "]]>" ).append(  
                    "</Question>" );

                // The SampleQ3 question uses a narrow 5 to 6 character range, unlike the other
                // samples.
                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( "6" ).append( "\"" ).append( " MinLength=\"" ).append( "5" ).append( "\"" ).append( ">" ).append( 
                        "<![CDATA[" ).append(  bundle.getString( "PwdPolicy.ChallengeSet.SampleQ3" ) ).append( "]]>" ).append(  
                    "</Question>" );

                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( "128" ).append( "\"" ).append( " MinLength=\"" ).append( "2" ).append( "\"" ).append( ">" ).append( 
                        "<![CDATA[" ).append(  bundle.getString( "PwdPolicy.ChallengeSet.SampleQ4" ) ).append( "]]>" ).append( 
                    "</Question>" );



       }


       // The wrapper element name is the type plus "Questions", so "Random" yields
       // <RandomQuestions>; UserDefined elements come before the AdminDefined block, the same
       // layout every builder in this class produces.
       xml.append( "<" ).append( QuestionType ).append( "Questions" ).append( ">" );

            // append the piece of User-Defined 
            xml.append( pieceUserDefined.toString() );
 
            // append the piece of Admin-Defined 
            xml.append( "<AdminDefined>" ).append( pieceQuestions.toString() ).append( "</AdminDefined>" );


       xml.append( "</" ).append( QuestionType ).append( "Questions" ).append( ">" );


       
       return xml.toString();

    }// endof buildDefaultXML()
        




	/**
	 * Reads "Total" + type as the number of numbered question slots, turns each non-empty slot
	 * into a UserDefined or Question element, and then appends the pending new question when
	 * NewQType equals type, with no checkbox filtering.
	 */
	private String buildXML( HttpServletRequest request, String type ) 
	{ 
       int StartIndex = 0, EndIndex = 0;
       StringBuffer xml = new StringBuffer( );
       String PotentialQuestionValue = null;

       StringBuffer pieceQuestions = new StringBuffer( );
       StringBuffer pieceUserDefined = new StringBuffer( );

       // NewQType names the type, "Required" or "Random", that the pending new question belongs
       // to.
       String NewQuestionType =    
            PolicyUtil.getParameter(request, "NewQType" );

       // Get start index and end index
       String IndexKey = "Total" + type;
       // For type "Random" the count is read from TotalRandom.
       String TotalIndex = PolicyUtil.getParameter(request, IndexKey );

       // With no slots and no pending new question of this type, the result is an empty string,
       // not an empty <TypeQuestions> element; for example TotalRequired="0" with
       // NewQType="Random" returns "" for Required.
       if( (( TotalIndex.equals( "" )) || 
               ( TotalIndex.equals( "0" )) ) && 
                  (  !NewQuestionType.equals( type))) {
           return new String( "" );
       }

       // start from [1] instead of [0].. So the InitQ cannot be 0
       if( TotalIndex.equals( "" ) || TotalIndex.equals( "0" ))
           StartIndex = 0;
       else //we get the right number of questions
           StartIndex = Integer.parseInt( TotalIndex );
       // The count is used directly as the loop bound; since keys use i + 1, TotalRequired="3"
       // reads RequiredQ1, RequiredQ2 and RequiredQ3. A non-numeric count makes the
       // Integer.parseInt above throw NumberFormatException.
       EndIndex = StartIndex;

       

       // Start to build the piece of questions ..
    	for( int i = 0; i < EndIndex; i ++ ){
            // Question
            PotentialQuestionValue = type + "Q" + ( i + 1 );
            String QuestionKey = PotentialQuestionValue;
            // Slot values are read with request.getParameter, which returns null when the
            // parameter is absent, and the next line handles that case.
            String question = request.getParameter( QuestionKey );
            // Empty or absent slots are skipped without ending the loop, so with RequiredQ2="" the
            // loop still goes on to RequiredQ3.
            if( ( question == null ) || ( question.equals( "" ))) {
                continue;
            }
            
            // The literal value "UserDefined" marks a slot where the user writes their own
            // question; only its length limits are stored and no question text.
            if( question.equals( "UserDefined" )) {
                // nsimUserDefined

              // append the UserDefined length
                String maxLen = PolicyUtil.getParameter( request, QuestionKey + "MaxLen" );
                String minLen = PolicyUtil.getParameter( request, QuestionKey + "MinLen" );
                // Length limits are inserted into attribute values through
                // PolicyConstants.escapeText, while the question text below goes into CDATA
                // instead.
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( maxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( minLen ) ).append( "\"" ).append( 
                    "/>" );


            }else{
                // nsimAdminDefined 
                // append question                 
                String maxLen = PolicyUtil.getParameter( request, QuestionKey + "MaxLen" );
                String minLen = PolicyUtil.getParameter( request, QuestionKey + "MinLen" );

                // Any other slot value is the admin's question text, wrapped in CDATA after
                // escapeCData, so characters such as < need no entity escaping.
                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( maxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( minLen ) ).append( "\"" ).append( ">" ).append( 
                        "<![CDATA[" ).append(  escapeCData( question ) ).append( "]]>" ).append( 
                    "</Question>" );


            }// end-of-if
        } // end-of-for                    


	    // add a new question
       if( type.equals( NewQuestionType ) ){
           
           // NewQDefType decides whether the pending addition is a user-defined slot or an admin
           // question taken from NewQuestion; both use the NewQMaxLen and NewQMinLen limits.
           if( PolicyUtil.getParameter( request, "NewQDefType" ).equals( "UserDefined" ) ) {

                String newUserMaxLen = PolicyUtil.getParameter( request, "NewQMaxLen" );
                String newUserMinLen = PolicyUtil.getParameter( request, "NewQMinLen" );
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( newUserMaxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( newUserMinLen ) ).append( "\"" ).append( 
                    "/>" );

            }else{
                
                String newQuesMaxLen = PolicyUtil.getParameter( request, "NewQMaxLen" );
                String newQuesMinLen = PolicyUtil.getParameter( request, "NewQMinLen" );

                String newQuestion = PolicyUtil.getParameter( request, "NewQuestion" );

                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( newQuesMaxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( newQuesMinLen ) ).append( "\"" ).append( ">" ).append(
                        "<![CDATA[" ).append(  escapeCData( newQuestion ) ).append( "]]>" ).append( 
                    "</Question>" );
            }
       
       }// end-of-if
                   

       // Start to compose up the whole XML piece
       xml.append( "<" ).append( type ).append( "Questions" ).append( ">" );

            // append the piece of User-Defined 
            xml.append( pieceUserDefined.toString() );

            // append the piece of Admin-Defined 
            xml.append( "<AdminDefined>" ).append( pieceQuestions.toString() ).append( "</AdminDefined>" );


       // The wrapper is written even when both pieces are empty; in that case the result is
       // "<TypeQuestions><AdminDefined></AdminDefined></TypeQuestions>".
       xml.append( "</" ).append( type ).append( "Questions" ).append( ">" );

       return xml.toString();
	}

	/**
	 * Same walk over the numbered slots as buildXML, but every element gets a Checked attribute
	 * copied from the slot's checkbox parameter, so the page can redraw each box in its current
	 * state.
	 */
	private String buildDisplayXML( HttpServletRequest request, String type, boolean addToPage ) 
	{ 
       int StartIndex = 0, EndIndex = 0;
       StringBuffer xml = new StringBuffer( );
       String PotentialQuestionValue = null;

       StringBuffer pieceQuestions = new StringBuffer( );
       StringBuffer pieceUserDefined = new StringBuffer( );

       String NewQuestionType =    
            PolicyUtil.getParameter(request, "NewQType" );

       // Get start index and end index
       String IndexKey = "Total" + type;
       String TotalIndex = PolicyUtil.getParameter(request, IndexKey );

       if( (( TotalIndex.equals( "" )) || 
               ( TotalIndex.equals( "0" )) ) && 
                  (  !NewQuestionType.equals( type))) {
           return new String( "" );
       }

       // start from [1] instead of [0].. So the InitQ cannot be 0
       if( TotalIndex.equals( "" ) || TotalIndex.equals( "0" ))
           StartIndex = 0;
       else //we get the right number of questions
           StartIndex = Integer.parseInt( TotalIndex );
       EndIndex = StartIndex;

       

       // Start to build the piece of questions ..
    	for( int i = 0; i < EndIndex; i ++ ){

            // The checkbox parameter for slot 2 of type Random is RandomQ2CB; its value is copied
            // verbatim into the Checked attribute.
            String CheckBoxKey = type + "Q" + ( i + 1 ) + "CB";
            String CheckBox = request.getParameter( CheckBoxKey );

            // Question 
            PotentialQuestionValue = type + "Q" + ( i + 1 );
            String QuestionKey = PotentialQuestionValue;
            String question = request.getParameter( QuestionKey );

            if( ( question == null ) || ( question.equals( "" ))) {
                continue;
            }
            
            if( question.equals( "UserDefined" )) {
                // nsimUserDefined

              // append the UserDefined length
                String maxLen = PolicyUtil.getParameter( request, QuestionKey + "MaxLen" );
                String minLen = PolicyUtil.getParameter( request, QuestionKey + "MinLen" );
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( maxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( minLen ) ).append( "\"" ).append( " Checked=\"" ).append( CheckBox ).append( "\"" ).append( 
                    "/>" );


            }else{
                // nsimAdminDefined 
                // append question                 
                String maxLen = PolicyUtil.getParameter( request, QuestionKey + "MaxLen" );
                String minLen = PolicyUtil.getParameter( request, QuestionKey + "MinLen" );

                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( maxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( minLen ) ).append( "\"" ).append( " Checked=\"" ).append( CheckBox ).append( "\"" ).append( ">" ).append( 
                        "<![CDATA[" ).append(  escapeCData( question ) ).append( "]]>" ).append( 
                    "</Question>" );


            }// end-of-if
        } // end-of-for                    


	    // add a new question
       if( type.equals( NewQuestionType ) && addToPage ){

           // A newly added question is always shown as checked.
           String CheckBox = "true";
           if( PolicyUtil.getParameter( request, "NewQDefType" ).equals( "UserDefined" ) ) {

                String newUserMaxLen = PolicyUtil.getParameter( request, "NewQMaxLen" );
                String newUserMinLen = PolicyUtil.getParameter( request, "NewQMinLen" );
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( newUserMaxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( newUserMinLen ) ).append( "\"" ).append( " Checked=\"" ).append( CheckBox ).append( "\"" ).append( 
                    "/>" );

            }else{
                
                String newQuesMaxLen = PolicyUtil.getParameter( request, "NewQMaxLen" );
                String newQuesMinLen = PolicyUtil.getParameter( request, "NewQMinLen" );

                String newQuestion = PolicyUtil.getParameter( request, "NewQuestion" );

                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( newQuesMaxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( newQuesMinLen ) ).append( "\"" ).append( " Checked=\"" ).append( CheckBox ).append( "\"" ).append( ">" ).append( 
                        "<![CDATA[" ).append(  escapeCData( newQuestion ) ).append( "]]>" ).append( 
                    "</Question>" );
            }
       
       }// end-of-if
                   

       // Start to compose up the whole XML piece
       xml.append( "<" ).append( type ).append( "Questions" ).append( ">" );

            // append the piece of User-Defined 
            xml.append( pieceUserDefined.toString() );

            // append the piece of Admin-Defined 
            xml.append( "<AdminDefined>" ).append( pieceQuestions.toString() ).append( "</AdminDefined>" );


       xml.append( "</" ).append( type ).append( "Questions" ).append( ">" );

       return xml.toString();
	}



    /**
     * Same walk as buildDisplayXML, but it filters instead of annotating: an element is kept only
     * when its checkbox value is "true", and no Checked attribute is written.
     */
    private String buildRealXML( HttpServletRequest request, String type, boolean addToPage ) 
    { 
        // Only the checked questions are included
      
       int StartIndex = 0, EndIndex = 0;
       StringBuffer xml = new StringBuffer( );
       String PotentialQuestionValue = null;

       StringBuffer pieceQuestions = new StringBuffer( );
       StringBuffer pieceUserDefined = new StringBuffer( );

       String NewQuestionType =    
            PolicyUtil.getParameter(request, "NewQType" );

       // Get start index and end index
       String IndexKey = "Total" + type;
       String TotalIndex = PolicyUtil.getParameter(request, IndexKey );

       if( (( TotalIndex.equals( "" )) || 
               ( TotalIndex.equals( "0" )) ) && 
                  (  !NewQuestionType.equals( type))) {
           return new String( "" );
       }

           // start from [1] instead of [0].. So the InitQ cannot be 0
       if( TotalIndex.equals( "" ) || TotalIndex.equals( "0" ))
           StartIndex = 0;
       else //we get the right number of questions
           StartIndex = Integer.parseInt( TotalIndex );
       EndIndex = StartIndex;

       // Start to build the piece of questions ..
        for( int i = 0; i < EndIndex; i ++ ){

            String CheckBoxKey = type + "Q" + ( i + 1 ) + "CB";
            // The checkbox value decides inclusion in the checks below.
            String CheckBox = request.getParameter( CheckBoxKey );

            // Question 
            PotentialQuestionValue = type + "Q" + ( i + 1 );
            String QuestionKey = PotentialQuestionValue;
            String question = request.getParameter( QuestionKey );

            // A slot unchecked with "false" is dropped here, together with empty and absent slots.
            if( ( question == null ) || ( question.equals( "" )) || CheckBox.equals( "false" ) ) {
                continue;
            }
            
            // Checkbox values other than "true" and "false" match neither branch, so for example
            // RequiredQ1CB="on" drops that slot.
            if( question.equals( "UserDefined" ) && CheckBox.equals( "true" )) {
                // nsimUserDefined

              // append the UserDefined length
                String maxLen = PolicyUtil.getParameter( request, QuestionKey + "MaxLen" );
                String minLen = PolicyUtil.getParameter( request, QuestionKey + "MinLen" );
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( maxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( minLen ) ).append( "\"" ).append( 
                    "/>" );


            }else if( CheckBox.equals( "true" )) {
                // nsimAdminDefined 
                // append question                 
                String maxLen = PolicyUtil.getParameter( request, QuestionKey + "MaxLen" );
                String minLen = PolicyUtil.getParameter( request, QuestionKey + "MinLen" );

                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( maxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( minLen ) ).append( "\"" ).append( ">" ).append(
                        "" ).append(
                        "<![CDATA[" ).append(  escapeCData( question ) ).append( "]]>" ).append( 
                    "</Question>" );


            }// end-of-if
        } // end-of-for                    

        // add a new question
       if( type.equals( NewQuestionType ) && addToPage ){

           // The pending new question skips the checkbox test and is included whenever addToPage
           // is true and NewQType matches the type.
           if( PolicyUtil.getParameter( request, "NewQDefType" ).equals( "UserDefined" ) ) {

                String newUserMaxLen = PolicyUtil.getParameter( request, "NewQMaxLen" );
                String newUserMinLen = PolicyUtil.getParameter( request, "NewQMinLen" );
                pieceUserDefined.append( "<UserDefined" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( newUserMaxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( newUserMinLen ) ).append( "\"" ).append( 
                    "/>" );

            }else{
                
                String newQuesMaxLen = PolicyUtil.getParameter( request, "NewQMaxLen" );
                String newQuesMinLen = PolicyUtil.getParameter( request, "NewQMinLen" );

                String newQuestion = PolicyUtil.getParameter( request, "NewQuestion" );

                pieceQuestions.append( "<Question" ).append( 
                    " MaxLength=\"" ).append( PolicyConstants.escapeText( newQuesMaxLen ) ).append( "\"" ).append(" MinLength=\"" ).append( PolicyConstants.escapeText( newQuesMinLen ) ).append( "\"" ).append( ">" ).append( 
                        "<![CDATA[" ).append(  escapeCData( newQuestion ) ).append( "]]>" ).append( 
                    "</Question>" );
            }
       
       }// end-of-if


       // Start to compose up the whole XML piece
       xml.append( "<" ).append( type ).append( "Questions" ).append( ">" );

            // append the piece of User-Defined 
            xml.append( pieceUserDefined.toString() );

            // append the piece of Admin-Defined 
            xml.append( "<AdminDefined>" ).append( pieceQuestions.toString() ).append( "</AdminDefined>" );


       xml.append( "</" ).append( type ).append( "Questions" ).append( ">" );

       return xml.toString();
    }



    /**
     * getting the XML tag so the stylesheet can understand it
     */

   public void show(Properties props, HashMap ds) throws Exception 
   {

      // Copies the count from the map into the page Properties. The key is set only for a
      // non-empty value, because Properties, being a Hashtable, throws NullPointerException on a
      // null value.
      String randomNum = (String)ds.get("nsimNumberRandomQuestions"); 
      if( randomNum != null && randomNum.length() > 0 ) {
         props.put("Random_Num", randomNum);
      }      

      // handle these XML ...
      String requiredQ = (String)ds.get("nsimRequiredQuestions"); 
      // The question keys always end up present, set to "" when the map has no XML, as happens
      // when a builder returns "" for a type with no questions.
      if( requiredQ != null && requiredQ.length() > 0 ) {
         props.put("Required_Questions", requiredQ);
      }else{
         props.put("Required_Questions", "");
      }
      

      String randomQ = (String)ds.get("nsimRandomQuestions"); 
      if( randomQ != null && randomQ.length() > 0 ) {
         props.put("Random_Questions", randomQ);
      }else{
         props.put("Random_Questions", "");
      }


   }// endof show()
        


 
    /**
     * getting the XML tag so the stylesheet can understand it
     */

    public void show(TaskContext context, Properties props, NSObject obj ) 
    {

        // The namespace comes from the session's authentication broker under the name
        // "NDSNamespace".
        NDSNamespace ns = (NDSNamespace)((ObjectEntry)context.getAuthenticationBroker().getAPIObject( "NDSNamespace" )).getNamespace();

        // handle this XML 
        ObjectAttribute AANo = obj.getAttribute( "nsimNumberRandomQuestions" );
        // Only the first value of each attribute is shown; a missing nsimNumberRandomQuestions
        // leaves Random_Num unset, unlike the question keys, which fall back to "".
        if( AANo != null ){
            
            // getValueComponents is an enumeration, and nextElement takes its first value;
            // toString gives the stored string.
            ValueComponent component = (ValueComponent)AANo.getValueComponents().nextElement();
            props.put("Random_Num", component.toString());

        }

        // handle these XML ...
        ObjectAttribute requiredQAtt = obj.getAttribute( "nsimRequiredQuestions" );
        if( requiredQAtt != null ){
            
            // The stored XML string is placed into Required_Questions unchanged.
            ValueComponent component = (ValueComponent)requiredQAtt.getValueComponents().nextElement();
            props.put("Required_Questions", component.toString());

        }else{
            props.put("Required_Questions", "");
        }



        ObjectAttribute randomQAtt = obj.getAttribute( "nsimRandomQuestions" );
        if( randomQAtt != null ){
            
            ValueComponent component = (ValueComponent)randomQAtt.getValueComponents().nextElement();
            props.put("Random_Questions", component.toString());

        }else{
            props.put("Random_Questions", "");
        }


    }// endof show()



    
    /**
     * Puts an XML list of every challenge-set object directly inside the Password
     * Policies.Security container into props under "results", as
     * <ChallengeSets><object><name/><DN/></object>...</ChallengeSets>.
     */
    public void showList(TaskContext context, Properties props) throws Exception
    {

        // Container name resolved relative to the namespace root entry below.
        String Structure = "Password Policies.Security";
        String filter = "*";

        try{    

            // Get the challenge set
            StringBuffer xml = new StringBuffer( );
            xml.append("<ChallengeSets>");
    
            ObjectEntry rootOE = (ObjectEntry)context.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
            NDSNamespace ns = (NDSNamespace) rootOE.getNamespace();
    
                    
            // initiate the result modifier
            ResultModifier rm = new ResultModifier( "SearchModifier" );
            // Search options: sort by key 0, no search in sub-containers, and subclasses of the
            // searched class included.
            rm.setSortByKey(0);
            rm.setSubContainerSearch( false ); 
            rm.setIncludeSubClasses( true ); 
    
            // set the search key 
            String[] keys = new String[1];
            keys[0] = "nsimChallengeSet"; 
            // The "*" filter on key nsimChallengeSet selects objects of that class under any name.
            ResultModifierFilterEntry rfe = new ResultModifierFilterEntry( filter, keys );
            rm.addFilter( rfe );
    
            ObjectEntry formContainer = ns.getObjectEntry(rootOE, Structure);
            ObjectEntryEnumeration children = (ObjectEntryEnumeration) ns.getChildren(formContainer, rm);
            // When getChildren returns null, the loop below is skipped and "results" becomes
            // "<ChallengeSets></ChallengeSets>".
            if( children == null ) 
                Debug.out( "    performPost: getChildren() returned null enum" );
            else
                Debug.out( "    performPost: getChildren() returned valid enum" );
    
            ObjectEntry oEntry = null;
            // Iteration ends when next() returns null.
            while( children != null && (oEntry = (ObjectEntry)children.next()) != null ) {
    
                String name = oEntry.getName(); 
                // The DN is taken relative to the root, the same form that getNSObject accepts.
                String dn = ns.getUnrootedName( oEntry );
    
                xml.append( "<object>" );
                xml.append( "<name>" ).append("<![CDATA[").append( name ).append("]]>").append( "</name>" );;
                // The DN is URL-encoded with the same charset that getObjData uses to decode the
                // challengeset_opt parameter.
                xml.append( "<DN>" ).append("<![CDATA[").append( Utils.urlEncode( dn, charset )).append("]]>").append("</DN>") ;
                xml.append( "</object>" );
    
            } 


            xml.append("</ChallengeSets>");
            props.put("results", xml.toString());

        }catch( Exception e ){
            // Any failure is reported through the task context instead of being thrown, and
            // "results" is then not set at all.
            eMFrameUtils.setErrorMessage(e, context );
        }

    }// endof showList()


    /**
     * Same listing as showList(context, props), except that the set whose DN equals ds's
     * nsimChallengeSet is left out.
     */
    public void showList( TaskContext context, Properties props, HashMap ds ) throws Exception
    {

        String Structure = "Password Policies.Security";
        String filter = "*";

        try{    

            // Get the challenge set
            StringBuffer xml = new StringBuffer( );
            xml.append("<ChallengeSets>");
    
            ObjectEntry rootOE = (ObjectEntry)context.getAuthenticationBroker().getAPIObject( "NDSNamespace" );
            NDSNamespace ns = (NDSNamespace) rootOE.getNamespace();
    
                    
            // initiate the result modifier
            ResultModifier rm = new ResultModifier( "SearchModifier" );
            rm.setSortByKey(0);
            rm.setSubContainerSearch( false ); 
            rm.setIncludeSubClasses( true ); 
    
            // set the search key 
            String[] keys = new String[1];
            keys[0] = "nsimChallengeSet"; 
            ResultModifierFilterEntry rfe = new ResultModifierFilterEntry( filter, keys );
            rm.addFilter( rfe );
    
            ObjectEntry formContainer = ns.getObjectEntry(rootOE, Structure);
            ObjectEntryEnumeration children = (ObjectEntryEnumeration) ns.getChildren(formContainer, rm);
            if( children == null ) 
                Debug.out( "    performPost: getChildren() returned null enum" );
            else
                Debug.out( "    performPost: getChildren() returned valid enum" );
    
            ObjectEntry oEntry = null;


            // When the map has no nsimChallengeSet, chSet is null; dn.equals(null) is false, so
            // nothing is excluded.
            String chSet = (String)ds.get( "nsimChallengeSet" ); 
            while( children != null && (oEntry = (ObjectEntry)children.next()) != null ) {

                String dn = ns.getUnrootedName( oEntry );
                // The comparison uses the decoded value from getObjData against the unencoded DN,
                // before the DN is URL-encoded for output.
                if( dn.equals(  chSet  )) {
                    continue;
                }
                
    
                String name = oEntry.getName(); 
                xml.append( "<object>" );
                xml.append( "<name>" ).append("<![CDATA[").append( name ).append("]]>").append( "</name>" );;
                xml.append( "<DN>" ).append("<![CDATA[").append( Utils.urlEncode( dn, charset )).append("]]>").append("</DN>") ;
                xml.append( "</object>" );
    
            } 


            xml.append("</ChallengeSets>");
            props.put("results", xml.toString());

        }catch( Exception e ){
            eMFrameUtils.setErrorMessage(e, context );
        }

    }// endof showList()


        

    // ********************** modifying the LDAP challenge set objects  **************************************
           
    public boolean store(  NSObject nso , HashMap ds) throws NamespaceException, SPIException, SnapinVetoException, ComponentCreationException
    {
            
        // Set only in the modify branch, so adding or deleting an attribute never sets it.
        boolean setCSfromCreateChSet = false;

        Set keys = ds.keySet();
        ObjectEntry objEntry = nso.getObjectEntry();
        NDSNamespace namespace = (NDSNamespace)objEntry.getObjectType().getNamespace();

        Iterator it = keys.iterator();
 			// Each key is handled in one of four cases: absent and non-empty is added, present and
 			// non-empty is replaced, present and empty is deleted, absent and empty is left alone.
 			while( it.hasNext() ){
			
            String key = (String)it.next();

            String dataVal = (String)ds.get( key );
            ObjectAttribute objAttr = nso.getAttribute( key );
            ValueComponent component = null;
            AttributeDefinition attrDef = null;
            
            if( objAttr == null && !dataVal.equals( "" )){
                // Add the attribute 
                    // Get the attribute definition and syntax of the attribute  
                    attrDef = namespace.getAttributeDefinition( objEntry, key );
                    // The attribute's own syntax turns the string into a value component, so the
                    // stored type follows the schema and not the map.
                    NDSSyntax synt = (NDSSyntax)attrDef.getSyntax();
                    // Create the ValueComponent
                        component = (ValueComponent)synt.createValueComponent( dataVal );
                    
                    // Create Object Attribute.
                    ObjectAttribute oa = new ObjectAttribute( attrDef );
                    // Add component to the attribute and attribute to nso
                    oa.addComponent( component ); 
                    // The new attribute holds exactly one value.
                    nso.addAttribute( oa );
                
            }else if( objAttr != null && !dataVal.equals("") ){

                // Modify the attribute 
                
                // create a new component
                    NDSSyntax syn = (NDSSyntax)objAttr.getAttributeDefinition().getSyntax(); 
                    // The replacement value is built from the existing attribute's definition, not
                    // looked up in the schema again.
                    component = syn.createValueComponent( dataVal );

                    // retrieve the first value component in the enumeration list
                    ValueComponent oldV = (ValueComponent)objAttr.getValueComponents().nextElement();

                    String oldString =  oldV.toString();

                    // flag a changed question list
                    if( !key.equals( "nsimNumberRandomQuestions" ) && !oldString.equals( dataVal )){
                        setCSfromCreateChSet = true;
                    }
                    objAttr.replaceComponent( oldV, component);

            }else if( objAttr != null && dataVal.equals( "" )){

                // An empty string in the map means the attribute is removed.
                nso.deleteAttribute( key );

            } // end-of-if



        }// put each attribut to nso




       // True only when an existing attribute other than the count received a different string
       // value.
       return setCSfromCreateChSet;

    }// endof store()
    
        
    /**
     * Looks up the object with the given name
     */

    public NSObject getNSObject(TaskContext context, String dn )throws SPIException 
    {

        // The namespace root entry comes from the session's authentication broker.
        ObjectEntry rootOE = ( ObjectEntry )(context.getAuthenticationBroker().getAPIObject( "NDSNamespace" ));
        NDSNamespace ns = (NDSNamespace) rootOE.getNamespace();
        // The dn is resolved relative to the root entry, the form produced by getUnrootedName in
        // showList.
        ObjectEntry target = ns.getObjectEntry( rootOE, dn );
        // getDetails fetches the full object with its attributes, as show(context, props, obj) and
        // store expect.
        return ns.getDetails( target );

    }// endof getNSObject()


    /**
     * Creates and commits a new nsimChallengeSet object named Name in the Password
     * Policies.Security container, giving it only the Object Class and CN attributes; the other
     * attributes can then be filled in by store.
     */
    public NSObject createObj(TaskContext context, String Name )throws NamespaceException, SPIException, SnapinVetoException 
    {
        // Get the current namespace entry 
        // We will use the current namespace to create the object 
        ObjectEntry nsOe = ((ObjectEntry)context.getAuthenticationBroker()
                                .getAPIObject("NDSNamespace"));
        NDSNamespace ns = (NDSNamespace)nsOe.getNamespace();
        // Get the container of the challenge sets
        ObjectEntry rootOE = ns.getObjectEntry( nsOe, "Password Policies.Security" );

        // We are creating a "nsimChallengeSet"
        NDSSchemaDefinition def =  (NDSSchemaDefinition)ns.getSchemaDefinition(rootOE);

        // Setting the Object Class
        String objClass = "nsimChallengeSet";
        // The class name is wrapped in a class-name syntax value so it can serve as the Object
        // Class attribute.
        StringValue objClassVal = new StringValue( NDSSyntax.SYN_CLASS_NAME, objClass );


        // Setting the challenge name
        StringValue nameVal = new StringValue( NDSSyntax.SYN_CI_STRING, Name ); // value



        // Creating the attribute.  Adding the required attributes
        ValueComponent[] objClassVals = new ValueComponent[1];
        // Each required attribute gets a single value.
        ValueComponent[] cnVals = new ValueComponent[1];


        objClassVals[0] = objClassVal; 
        cnVals[0] = nameVal;
        // attribute one ...
        NDSObjectAttribute objClassAttr = new NDSObjectAttribute(def.getAttributeDefinition("Object Class"), objClassVals);
        // The attribute definitions come from the container's schema definition, looked up by the
        // directory attribute names "Object Class" and "CN".
        NDSObjectAttribute cnAttr = new NDSObjectAttribute(def.getAttributeDefinition("CN"), cnVals);
        // now add the attributes to a vector
        Vector newAttrs = new Vector();
        newAttrs.addElement(objClassAttr);
        newAttrs.addElement(cnAttr);


        // Name is used both as the entry name under the container and as the CN value.
        ObjectEntry jbOE = ns.createObjectEntry(rootOE, Name, objClass);

        // The entry and its attributes are combined into an object, and ns.create commits it; the
        // committed object is returned.
        NSObject obQueue = ns.createNSObject(jbOE, newAttrs);
        ns.create(obQueue);

        return obQueue;

    }// endof createObj()

    

}// endof the class
