/*
 * Moves the password-rule section of a policy between three forms: browser request parameters, a
 * HashMap keyed by directory attribute names, and Properties used for rendering. getData builds
 * the map from a request, and getDefaultData supplies a starting map. The two show methods fill
 * Properties either from such a map or from a directory object, and store writes a map onto an
 * NSObject. Most numeric rules come as a checkbox parameter X plus a value parameter X_Param. In
 * the map an empty string means "clear this attribute", which store turns into a deletion, while
 * an absent key leaves the attribute alone.
 */
package com.novell.admin.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.AttributeDefinition;
import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.NSObject;
import com.novell.admin.ns.NamespaceException;
import com.novell.admin.ns.ObjectAttribute;
import com.novell.admin.ns.ValueComponent;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.admin.ns.nds.NDSSyntax;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class RulesMap {

    /**
     * Used only as the second argument to eMFrameUtils.unpack and pack for the exclude list; the
     * constructor stores whatever it is given, null included.
     */
    private TaskContext context = null;

    public RulesMap(TaskContext ctx) {
	context = ctx;
    }

    /**
     * Builds the map that store consumes, with every value a String. Because getParameter turns a
     * missing parameter into "", each equals call below is null-safe, and a missing checkbox
     * counts as neither "true" nor "false".
     */
    public Object getData(HttpServletRequest request) {
	HashMap data = new HashMap();
	// Password Rules Definition
	data.put("Password Allow Change",
		getParameter(request, "Allow_Change"));

	data.put("Password Minimum Length", getParameter(request,
		"Min_Length_Param"));
	// The typed value is written first and then blanked only when the checkbox parameter is
	// exactly "false"; any other checkbox value, including a missing one, keeps it. For example
	// Min_Length=false with Min_Length_Param=8 stores "" for Password Minimum Length, so store
	// deletes that attribute.
	if (getParameter(request, "Min_Length").equals("false")) {
	    data.put("Password Minimum Length", "");
	}

	data.put("nspmMaximumLength", getParameter(request,
		"Max_Length_Param"));
	if (getParameter(request, "Max_Length").equals("false")) {
	    data.put("nspmMaximumLength", "");
	}

	data.put("Login Grace Limit", getParameter(request,
		"Login_Grace_Limit_Param"));
	if (getParameter(request, "Login_Grace_Limit").equals("false")) {
	    data.put("Login Grace Limit", "");
	}

	data.put("nspmMaxConsecutiveCharacters", getParameter(request,
		"Max_Consecutive_Chars_Param"));

	if (getParameter(request, "Max_Consecutive_Chars").equals("false")) {
	    data.put("nspmMaxConsecutiveCharacters", "");
	}

	data.put("nspmMaxRepeatedCharacters", getParameter(request,
		"Max_Repeated_Chars_Param"));

	if (getParameter(request, "Max_Repeated_Chars").equals("false")) {
	    data.put("nspmMaxRepeatedCharacters", "");
	}

	// The numeric sub-rules are put only when Allow_Numeric is exactly "true". Otherwise those
	// keys stay out of the map, and store leaves any existing attributes for them unchanged rather
	// than deleting them.
	data.put("nspmNumericCharactersAllowed", getParameter(request,
		"Allow_Numeric"));
	if (getParameter(request, "Allow_Numeric").equals("true")) {
	    // First and last flags pass through PolicyUtil.reverseLogic here, and both show methods
	    // call reverseLogic on the way out, so each direction must apply the helper exactly once.
	    data.put("nspmNumericAsFirstCharacter", PolicyUtil
		    .reverseLogic(getParameter(request, "Allow_Num_As_First")));
	    data.put("nspmNumericAsLastCharacter", PolicyUtil
		    .reverseLogic(getParameter(request, "Allow_Num_As_Last")));
	    data.put("nspmMinNumericCharacters", getParameter(request,
		    "Min_Number_Chars_Param"));
	    data.put("nspmMaxNumericCharacters", getParameter(request,
		    "Max_Number_Chars_Param"));
	}

	// These checks run whether or not Allow_Numeric was "true", so an unchecked Min_Number_Chars
	// still adds an empty entry and store deletes that attribute if present.
	if (getParameter(request, "Min_Number_Chars").equals("false")) {
	    data.put("nspmMinNumericCharacters", "");
	}

	if (getParameter(request, "Max_Number_Chars").equals("false")) {
	    data.put("nspmMaxNumericCharacters", "");
	}

	// Case sensitivity and the lower and upper case bounds are put unconditionally, so a parameter
	// missing from the request becomes "" and store deletes the matching attribute.
	data.put("nspmCaseSensitive", getParameter(request, "Case_Sensitive"));
	data.put("nspmMinLowerCaseCharacters", getParameter(request,
		"Min_Lower_Case_Param"));
	data.put("nspmMaxLowerCaseCharacters", getParameter(request,
		"Max_Lower_Case_Param"));
	data.put("nspmMinUpperCaseCharacters", getParameter(request,
		"Min_Upper_Case_Param"));
	data.put("nspmMaxUpperCaseCharacters", getParameter(request,
		"Max_Upper_Case_Param"));

	if (getParameter(request, "Min_Lower_Case").equals("false")) {
	    data.put("nspmMinLowerCaseCharacters", "");
	}

	if (getParameter(request, "Max_Lower_Case").equals("false")) {
	    data.put("nspmMaxLowerCaseCharacters", "");
	}

	if (getParameter(request, "Min_Upper_Case").equals("false")) {
	    data.put("nspmMinUpperCaseCharacters", "");
	}

	if (getParameter(request, "Max_Upper_Case").equals("false")) {
	    data.put("nspmMaxUpperCaseCharacters", "");
	}

	data.put("nspmMinUniqueCharacters", getParameter(request,
		"Min_Unique_Param"));
	if (getParameter(request, "Min_Unique").equals("false")) {
	    data.put("nspmMinUniqueCharacters", "");
	}

	// Interval values go through PolicyUtil.convertToSecs before storing, while show reads them
	// back through PolicyUtil.convertToDays, so the page value and the stored value are in
	// different forms and the two helpers must stay in step.
	data.put("Password Expiration Interval", PolicyUtil
		.convertToSecs(getParameter(request, "Expiration_Interval_Param")));
	if (getParameter(request, "Expiration_Interval").equals("false")) {
	    data.put("Password Expiration Interval", "");
	}

	data.put("nspmMinPasswordLifetime", PolicyUtil
		.convertToSecs(getParameter(request, "Min_Lifetime_Param")));
	if (getParameter(request, "Min_Lifetime").equals("false")) {
	    data.put("nspmMinPasswordLifetime", "");
	}

	data.put("Password Unique Required", getParameter(request,
		"Unique_Required"));

	// History limit and expiration are added only when Unique_Required is exactly "true"; with it
	// off they are absent unless their own checkbox is "false", which adds a blank and deletes
	// them.
	if (getParameter(request, "Unique_Required").equals("true")) {
	    data.put("nspmPasswordHistoryLimit", getParameter(request,
		    "History_Limit_Param"));

	    data.put("nspmPasswordHistoryExpiration", PolicyUtil
		    .convertToSecs(getParameter(request,
			    "History_Expiration_Param")));
	}

	if (getParameter(request, "History_Limit").equals("false")) {
	    data.put("nspmPasswordHistoryLimit", "");
	}

	if (getParameter(request, "History_Expiration").equals("false")) {
	    data.put("nspmPasswordHistoryExpiration", "");
	}

	data.put("nspmSpecialCharactersAllowed", getParameter(request,
		"Allow_Specials"));

	// Same gating as the numeric group: the special-character sub-rules appear only when
	// Allow_Specials is exactly "true", and the blanking checks after the block run regardless.
	if (getParameter(request, "Allow_Specials").equals("true")) {
	    data.put("nspmSpecialAsFirstCharacter", PolicyUtil
		    .reverseLogic(getParameter(request, "Special_As_First")));
	    data.put("nspmSpecialAsLastCharacter", PolicyUtil
		    .reverseLogic(getParameter(request, "Special_As_Last")));
	    data.put("nspmMinSpecialCharacters", getParameter(request,
		    "Min_Special_Param"));
	    data.put("nspmMaxSpecialCharacters", getParameter(request,
		    "Max_Special_Param"));
	}

	if (getParameter(request, "Min_Special").equals("false")) {
	    data.put("nspmMinSpecialCharacters", "");
	}

	if (getParameter(request, "Max_Special").equals("false")) {
	    data.put("nspmMaxSpecialCharacters", "");
	}

	String[] excludeEntries;
	// The packed list parameter is unpacked with the task context and rejoined with a newline
	// after every entry, the last one included; entries a and b become "a\nb\n". An empty
	// parameter or a null result from unpack stores "", which makes store delete the attribute.
	String excludeList = getParameter(request, "Exclude_List_Param");

	if (!excludeList.equals("")) {
	    excludeEntries = eMFrameUtils.unpack(excludeList,
		    context);

	    if (excludeEntries != null) {

		StringBuffer buff = new StringBuffer();

		for (int i = 0; i < excludeEntries.length; i++) {
		    buff.append(excludeEntries[i]).append("\n");
		}
		data.put("nspmExcludeList", buff.toString());
	    } else {
		data.put("nspmExcludeList", "");
	    }
	} else {
	    data.put("nspmExcludeList", "");
	}

	// Checked last so an unchecked box overrides any list built above.
	if (getParameter(request, "Exclude_List").equals("false")) {
	    data.put("nspmExcludeList", "");
	}

	return data;
    }

    /**
     * Returns a partial map of starting values; keys such as Login Grace Limit or the
     * character-count bounds are absent, so show leaves those checkboxes and fields unset.
     */
    public Object getDefaultData() {

	HashMap data = new HashMap();

	// Password Rules Definition
	data.put("Password Allow Change", "true");

	// Numbers are kept as strings because show casts every value to String and store calls equals
	// on each one.
	data.put("Password Minimum Length", "4");

	data.put("nspmMaximumLength", "12");

	data.put("nspmNumericCharactersAllowed", "true");

	// Stored through reverseLogic of "false", the same form getData produces when the request
	// sends "false" for Allow_Num_As_First.
	data.put("nspmNumericAsFirstCharacter", PolicyUtil.reverseLogic("false"));

	data.put("nspmNumericAsLastCharacter", PolicyUtil.reverseLogic("false"));

	data.put("Password Unique Required", "false");

	data.put("nspmSpecialCharactersAllowed", "true");

	data.put("nspmSpecialAsFirstCharacter", PolicyUtil.reverseLogic("false"));

	data.put("nspmSpecialAsLastCharacter", PolicyUtil.reverseLogic("false"));

	return data;
    }

    /*
     * Fill the properties used to render the rule section of the password
     * policy from the given rule data map.
     * 
     * @param ctx properties to be filled for rendering
     * 
     * @param data rule data keyed by attribute name
     */
    public void show(Properties ctx, HashMap data) throws Exception {

	// Password Rules Definition
	String value = (String) data.get("Password Allow Change");
	// Each entry is copied only when it is non-null and non-empty, so the "" values getData uses
	// for deletion leave the Properties untouched and the page shows those rules as unset. A value
	// that is not a String makes the cast throw ClassCastException.
	if (value != null && value.length() > 0)
	    ctx.put("Allow_Change", value);

	value = (String) data.get("Password Minimum Length");
	if (value != null && value.length() > 0) {
	    ctx.put("Min_Length_Param", value);
	    // The checkbox flag is only ever set to "true", never to "false", so flags already present
	    // in a reused Properties object stay as they were when a rule is empty.
	    ctx.put("Min_Length", "true");
	}

	value = (String) data.get("nspmMaximumLength");
	if (value != null && value.length() > 0) {
	    ctx.put("Max_Length_Param", value);
	    ctx.put("Max_Length", "true");
	}

	value = (String) data.get("Login Grace Limit");
	if (value != null && value.length() > 0) {
	    ctx.put("Login_Grace_Limit_Param", value);
	    ctx.put("Login_Grace_Limit", "true");
	}

	value = (String) data.get("nspmMaxConsecutiveCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Max_Consecutive_Chars_Param", value);
	    ctx.put("Max_Consecutive_Chars", "true");
	}

	value = (String) data.get("nspmMaxRepeatedCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Max_Repeated_Chars_Param", value);
	    ctx.put("Max_Repeated_Chars", "true");
	}

	value = (String) data.get("nspmNumericCharactersAllowed");
	if (value != null && value.length() > 0)
	    ctx.put("Allow_Numeric", value);

	value = (String) data.get("nspmNumericAsFirstCharacter");
	if (value != null && value.length() > 0)
	    ctx.put("Allow_Num_As_First", PolicyUtil.reverseLogic(value));

	value = (String) data.get("nspmNumericAsLastCharacter");
	if (value != null && value.length() > 0)
	    ctx.put("Allow_Num_As_Last", PolicyUtil.reverseLogic(value));

	value = (String) data.get("nspmMinNumericCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Min_Number_Chars_Param", value);
	    ctx.put("Min_Number_Chars", "true");
	}

	value = (String) data.get("nspmMaxNumericCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Max_Number_Chars_Param", value);
	    ctx.put("Max_Number_Chars", "true");
	}

	value = (String) data.get("nspmCaseSensitive");
	if (value != null && value.length() > 0)
	    ctx.put("Case_Sensitive", value);
	value = (String) data.get("nspmMinLowerCaseCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Min_Lower_Case_Param", value);
	    ctx.put("Min_Lower_Case", "true");
	}

	value = (String) data.get("nspmMaxLowerCaseCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Max_Lower_Case_Param", value);
	    ctx.put("Max_Lower_Case", "true");
	}

	value = (String) data.get("nspmMinUpperCaseCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Min_Upper_Case_Param", value);
	    ctx.put("Min_Upper_Case", "true");
	}

	value = (String) data.get("nspmMaxUpperCaseCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Max_Upper_Case_Param", value);
	    ctx.put("Max_Upper_Case", "true");
	}

	value = (String) data.get("nspmMinUniqueCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Min_Unique_Param", value);
	    ctx.put("Min_Unique", "true");
	}

	value = (String) data.get("Password Expiration Interval");
	if (value != null && value.length() > 0) {
	    // Stored intervals are shown through PolicyUtil.convertToDays, the counterpart of
	    // convertToSecs in getData; the same pairing holds for minimum lifetime and history
	    // expiration.
	    ctx.put("Expiration_Interval_Param", PolicyUtil
		    .convertToDays(value));
	    ctx.put("Expiration_Interval", "true");
	}

	value = (String) data.get("nspmMinPasswordLifetime");
	if (value != null && value.length() > 0) {
	    ctx.put("Min_Lifetime_Param", PolicyUtil.convertToDays(value));
	    ctx.put("Min_Lifetime", "true");
	}

	value = (String) data.get("Password Unique Required");
	if (value != null && value.length() > 0)
	    ctx.put("Unique_Required", value);

	value = (String) data.get("nspmPasswordHistoryLimit");
	if (value != null && value.length() > 0) {
	    ctx.put("History_Limit_Param", value);
	    ctx.put("History_Limit", "true");
	}

	value = (String) data.get("nspmPasswordHistoryExpiration");
	if (value != null && value.length() > 0) {
	    ctx.put("History_Expiration_Param", PolicyUtil.convertToDays(value));
	    ctx.put("History_Expiration", "true");
	}

	value = (String) data.get("nspmSpecialCharactersAllowed");
	if (value != null && value.length() > 0)
	    ctx.put("Allow_Specials", value);

	value = (String) data.get("nspmSpecialAsFirstCharacter");
	if (value != null && value.length() > 0)
	    ctx.put("Special_As_First", PolicyUtil.reverseLogic(value));

	value = (String) data.get("nspmSpecialAsLastCharacter");
	if (value != null && value.length() > 0)
	    ctx.put("Special_As_Last", PolicyUtil.reverseLogic(value));

	value = (String) data.get("nspmMinSpecialCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Min_Special_Param", value);
	    ctx.put("Min_Special", "true");
	}

	value = (String) data.get("nspmMaxSpecialCharacters");
	if (value != null && value.length() > 0) {
	    ctx.put("Max_Special_Param", value);
	    ctx.put("Max_Special", "true");
	}

	String[] excludeEntries;
	value = (String) data.get("nspmExcludeList");
	if (value != null && value.length() > 0) {
	    // The newline-joined string built by getData is split back into entries with
	    // PolicyUtil.readStreamAttr and repacked with the task context; when that returns null,
	    // neither the list nor its checkbox is set.
	    excludeEntries = PolicyUtil.readStreamAttr(value);

	    if (excludeEntries != null) {
		ctx.put("Exclude_List_Param", eMFrameUtils.pack(excludeEntries,
			context));
		ctx.put("Exclude_List", "true");
	    }
	}
    }

    /*
     * Fill the properties used to render the rule section of the password
     * policy from the attributes of the given directory object.
     * 
     * @param ctx properties to be filled for rendering
     * 
     * @param object directory object holding the rule attributes
     */
    public void show(Properties ctx, NSObject object) throws Exception {

	// Password Rules Definition
	ObjectAttribute attr = object
		.getAttribute("Password Allow Change");
	// Only the first value component of each attribute is read, and any further values are
	// ignored. Unlike the map version there is no empty-string check, so an attribute's presence
	// alone is enough to fill the field.
	if (attr != null)
	    ctx.put("Allow_Change", attr.getValueComponents().nextElement()
		    .toString());

	attr = object.getAttribute("Password Minimum Length");
	// For bounded rules the mere presence of the attribute sets the checkbox to "true" along with
	// the value.
	if (attr != null) {
	    ctx.put("Min_Length_Param", attr.getValueComponents().nextElement()
		    .toString());
	    ctx.put("Min_Length", "true");
	}

	attr = object.getAttribute("nspmMaximumLength");
	if (attr != null) {
	    ctx.put("Max_Length_Param", attr.getValueComponents().nextElement()
		    .toString());
	    ctx.put("Max_Length", "true");
	}

	attr = object.getAttribute("Login Grace Limit");
	if (attr != null) {
	    ctx.put("Login_Grace_Limit_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Login_Grace_Limit", "true");
	}

	attr = object.getAttribute("nspmMaxConsecutiveCharacters");
	if (attr != null) {
	    ctx.put("Max_Consecutive_Chars_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Max_Consecutive_Chars", "true");
	}

	attr = object.getAttribute("nspmMaxRepeatedCharacters");
	if (attr != null) {
	    ctx.put("Max_Repeated_Chars_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Max_Repeated_Chars", "true");
	}

	attr = object.getAttribute("nspmNumericCharactersAllowed");
	if (attr != null)
	    ctx.put("Allow_Numeric", attr.getValueComponents().nextElement()
		    .toString());

	attr = object.getAttribute("nspmNumericAsFirstCharacter");
	if (attr != null)
	    ctx.put("Allow_Num_As_First", PolicyUtil.reverseLogic(attr
		    .getValueComponents().nextElement().toString()));

	attr = object.getAttribute("nspmNumericAsLastCharacter");
	if (attr != null)
	    ctx.put("Allow_Num_As_Last", PolicyUtil.reverseLogic(attr
		    .getValueComponents().nextElement().toString()));

	attr = object.getAttribute("nspmMinNumericCharacters");
	if (attr != null) {
	    ctx.put("Min_Number_Chars_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Min_Number_Chars", "true");
	}

	attr = object.getAttribute("nspmMaxNumericCharacters");
	if (attr != null) {
	    ctx.put("Max_Number_Chars_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Max_Number_Chars", "true");
	}

	attr = object.getAttribute("nspmCaseSensitive");
	if (attr != null)
	    ctx.put("Case_Sensitive", attr.getValueComponents().nextElement().toString());
	attr = object.getAttribute("nspmMinLowerCaseCharacters");
	if (attr != null) {
	    ctx.put("Min_Lower_Case_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Min_Lower_Case", "true");
	}

	attr = object.getAttribute("nspmMaxLowerCaseCharacters");
	if (attr != null) {
	    ctx.put("Max_Lower_Case_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Max_Lower_Case", "true");
	}

	attr = object.getAttribute("nspmMinUpperCaseCharacters");
	if (attr != null) {
	    ctx.put("Min_Upper_Case_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Min_Upper_Case", "true");
	}

	attr = object.getAttribute("nspmMaxUpperCaseCharacters");
	if (attr != null) {
	    ctx.put("Max_Upper_Case_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Max_Upper_Case", "true");
	}

	attr = object.getAttribute("nspmMinUniqueCharacters");
	if (attr != null) {
	    ctx.put("Min_Unique_Param", attr.getValueComponents().nextElement()
		    .toString());
	    ctx.put("Min_Unique", "true");
	}

	attr = object.getAttribute("Password Expiration Interval");
	if (attr != null) {
	    // The first value's string form is passed through PolicyUtil.convertToDays, matching the
	    // map version of show.
	    ctx.put("Expiration_Interval_Param", PolicyUtil
		    .convertToDays(attr.getValueComponents().nextElement()
			    .toString()));
	    ctx.put("Expiration_Interval", "true");
	}

	attr = object.getAttribute("nspmMinPasswordLifetime");
	if (attr != null) {
	    ctx.put("Min_Lifetime_Param", PolicyUtil.convertToDays(attr
		    .getValueComponents().nextElement().toString()));
	    ctx.put("Min_Lifetime", "true");
	}

	attr = object.getAttribute("Password Unique Required");
	if (attr != null)
	    ctx.put("Unique_Required", attr.getValueComponents().nextElement()
		    .toString());

	attr = object.getAttribute("nspmPasswordHistoryLimit");
	if (attr != null) {
	    ctx.put("History_Limit_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("History_Limit", "true");
	}

	attr = object.getAttribute("nspmPasswordHistoryExpiration");
	if (attr != null) {
	    ctx.put("History_Expiration_Param", PolicyUtil.convertToDays(attr
		    .getValueComponents().nextElement().toString()));
	    ctx.put("History_Expiration", "true");
	}

	attr = object.getAttribute("nspmSpecialCharactersAllowed");
	if (attr != null)
	    ctx.put("Allow_Specials", attr.getValueComponents().nextElement()
		    .toString());

	attr = object.getAttribute("nspmSpecialAsFirstCharacter");
	if (attr != null)
	    ctx.put("Special_As_First", PolicyUtil.reverseLogic(attr
		    .getValueComponents().nextElement().toString()));

	attr = object.getAttribute("nspmSpecialAsLastCharacter");
	if (attr != null)
	    ctx.put("Special_As_Last", PolicyUtil.reverseLogic(attr
		    .getValueComponents().nextElement().toString()));

	attr = object.getAttribute("nspmMinSpecialCharacters");
	if (attr != null) {
	    ctx.put("Min_Special_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Min_Special", "true");
	}

	attr = object.getAttribute("nspmMaxSpecialCharacters");
	if (attr != null) {
	    ctx.put("Max_Special_Param", attr.getValueComponents()
		    .nextElement().toString());
	    ctx.put("Max_Special", "true");
	}

	String[] excludeEntries;
	attr = object.getAttribute("nspmExcludeList");
	if (attr != null) {
	    // Here the attribute itself is handed to readStreamAttr rather than a string, since the
	    // value lives in the directory object.
	    excludeEntries = PolicyUtil.readStreamAttr(attr);

	    if (excludeEntries != null) {
		ctx.put("Exclude_List_Param", eMFrameUtils.pack(excludeEntries,
			context));

		ctx.put("Exclude_List", "true");
	    }

	}

    }

    /*
     * Get a parameter from client request.
     * 
     * @param request servlet request from client
     * 
     * @param param name of the parameter
     * 
     * @return String parameter value, or an empty string if it is missing
     */
    private String getParameter(HttpServletRequest request, String param) {
	// Mapping null to "" lets getData call equals on every result without a null check, and makes
	// a missing parameter look the same as an empty one.
	String value = request.getParameter(param);
	if (value == null)
	    value = "";
	return value;
    }

    /**
     * store the password section data into the eDirectory. The new data in the
     * property map will be added, modified, or deleted accordingly.
     * 
     * @param object
     *            the NSObject that pw data are attached to
     * @param data
     *            the new password section data from browser
     * @exception NamespaceException
     * @exception SPIException
     * @exception ComponentCreationException
     */
    public void store(NSObject object, HashMap data)
	    throws NamespaceException, SPIException,
	    ComponentCreationException {
	// Walks only the keys present in data, so attributes not named there are left alone. Each
	// value must be a non-null String, since equals is called on it unconditionally.
	Set keys = data.keySet();
	ValueComponent vc = null;

	ObjectEntry entry = object.getObjectEntry();
	// The namespace is cast to NDSNamespace so definitions can be looked up for attributes the
	// object does not yet have; any other namespace type makes this cast throw ClassCastException.
	NDSNamespace ns = (NDSNamespace) entry.getObjectType().getNamespace();

	for (String key : (Set<String>) keys) {
	    String val = (String) data.get(key);
	    ObjectAttribute attr = object.getAttribute(key);
	    // Four cases per key: no attribute and a non-empty value creates it; an existing attribute
	    // and a non-empty value replaces its first component; an existing attribute and an empty
	    // value deletes it; no attribute and an empty value does nothing.
	    if ((attr == null) && (!val.equals(""))) {
		AttributeDefinition attr_def = ns.getAttributeDefinition(entry,
			key);
		NDSSyntax ndsSyntax = (NDSSyntax) attr_def.getSyntax();

		vc = null;

		// Attributes whose syntax is named "Stream" get their component from an
		// ExcludeListStreamFactory wrapping the string; every other syntax builds the component
		// from the string directly.
		if (ndsSyntax.getName().equals("Stream"))
		    vc = ndsSyntax
			    .createValueComponent(new ExcludeListStreamFactory(
				    val));
		else
		    vc = ndsSyntax.createValueComponent(val);

		// The new attribute carries exactly one component, the value just built.
		attr = new ObjectAttribute(attr_def);
		attr.addComponent(vc);
		object.addAttribute(attr);
	    } else if ((attr != null) && (!val.equals(""))) {
		// An existing attribute reuses its own definition and syntax, so no namespace lookup is
		// needed on this path.
		AttributeDefinition attr_def = attr.getAttributeDefinition();
		NDSSyntax ndsSyntax = (NDSSyntax) attr_def.getSyntax();
		vc = null;

		if (ndsSyntax.getName().equals("Stream"))
		    vc = ndsSyntax
			    .createValueComponent(new ExcludeListStreamFactory(
				    val));
		else
		    vc = ndsSyntax.createValueComponent(val);

		// Only the first existing value component is replaced; any further values on a
		// multi-valued attribute stay as they were.
		attr.replaceComponent((ValueComponent) (attr
			.getValueComponents()).nextElement(), vc);
	    } else if ((attr != null) && (val.equals("")))
		object.deleteAttribute(key);
	}
    }
}
