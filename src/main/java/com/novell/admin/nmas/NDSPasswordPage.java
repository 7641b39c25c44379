package com.novell.admin.nmas;

import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.PropertyPageContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Property page that hands the submitted password choice to NDSPassword when the user has changed
 * something.
 */
public class NDSPasswordPage extends DirPropertyBookPage {
    //////////////////////////////////////////////////////////////////////////
    //the HTTP attribute values


    //this value will be found in the HTTP packet if the user didn't make any
    //changes to the page.
    private static final String HTTP_PARAM_DO_NOTHING = "doNothing";

    //end HTTP attribute values
    //////////////////////////////////////////////////////////////////////////

	public NDSPasswordPage() {
		super();
	}

	/**
	 * Shows the page.
	 */
	public void show( PropertyPageContext context ) throws PageException{

	}

	/**
	 * Saves the password if the page was changed.
	 */
	public void cache( PropertyPageContext context ) throws PageException{

		HttpServletRequest request = context.getRequest();

		//if "true" it is because the user has not clicked anything on the subpage
			String doNothingStr = request.getParameter( HTTP_PARAM_DO_NOTHING );
			// Saves only when doNothing is "false" in any case. A missing parameter or any other
			// value skips the save entirely.
			if( doNothingStr != null && doNothingStr.equalsIgnoreCase("false") ){

				try{
					saveData(context);
				}catch( Exception e ){
					// Any failure from the save reaches the framework wrapped in a PageException.
					throw new PageException( e );
				}
		}

		return;
	}



	public void saveData( PropertyPageContext context  ) throws Exception{
		// The page context is passed as the TaskContext that NDSPassword reads its request from.
		NDSPassword ndsPswd = new NDSPassword( this.getDirPropertyBook().getNSObject(),
											   context );
		ndsPswd.savePassword();
	}
}
