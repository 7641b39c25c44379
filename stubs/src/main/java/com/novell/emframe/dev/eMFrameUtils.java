// Stand-in for the web console host's utilities: bundles, messages, merge templates, packed lists.
package com.novell.emframe.dev;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Static helpers the plug-ins call on the host. Bundle lookups fall back to the key. Messages are
 * written as GeneralMsg request attributes, with object and details set only when non-empty. The
 * merge template is stored on the TaskContext. unpack reverses pack: items are URL-encoded, so a
 * comma inside an item becomes %2C and survives the split on commas.
 */
public class eMFrameUtils
{
	/** The value of key in the named bundle, or the key itself when the bundle lacks it. */
	public static String getLocalizedString(String bundle, String key, TaskContext context)
	{
		try
		{
			Locale locale = context == null ? Locale.getDefault() : context.getLocale();
			return ResourceBundle.getBundle(bundle, locale).getString(key);
		}
		catch (MissingResourceException e)
		{
			D.log("missing resource " + bundle + ":" + key);
			return key;
		}
	}

	/** The folder of the host's plug-in modules, under the web application's home. */
	public static String getModulesBasePath()
	{
		return new java.io.File(TaskContext.webappHome(), "modules").getPath();
	}

	public static void setMessage(String type, String title, String body, TaskContext context)
	{
		setMessage(type, title, body, null, null, context);
	}

	public static void setMessage(String type, String title, String body, String object, TaskContext context)
	{
		setMessage(type, title, body, object, null, context);
	}

	public static void setMessage(String type, String title, String body, String object, String details,
			TaskContext context)
	{
		HttpServletRequest request = context.getRequest();
		request.setAttribute("GeneralMsg.MsgType", type);
		request.setAttribute("GeneralMsg.MsgTitle", title);
		request.setAttribute("GeneralMsg.MsgBody", body);
		if (object != null && object.length() > 0)
			request.setAttribute("GeneralMsg.MsgObject", object);
		if (details != null && details.length() > 0)
			request.setAttribute("GeneralMsg.MsgDetails", details);
	}

	public static void setErrorMessage(Throwable t, TaskContext context)
	{
		setMessage("error", getLocalizedString("BaseResources", "GeneralMsg.ErrorTitle", context),
				t instanceof Exception ? getExceptionMessage((Exception) t, context) : t.toString(), context);
	}

	public static String getExceptionMessage(Exception e, TaskContext context)
	{
		String msg = e.getLocalizedMessage();
		return msg == null || msg.length() == 0 ? e.toString() : msg;
	}

	public static void setMergeTemplate(TaskContext context, String template)
	{
		context.m_mergeTemplate = template;
	}

	public static String formatMessage(String pattern, String[] args)
	{
		return MessageFormat.format(pattern, (Object[]) args);
	}

	/** Packs a list into one form value: the items URL-encoded, joined by commas. */
	public static String pack(String[] items, TaskContext context)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; items != null && i < items.length; i++)
			sb.append(i == 0 ? "" : ",").append(URLEncoder.encode(items[i], StandardCharsets.UTF_8));
		return sb.toString();
	}

	public static String[] unpack(String packed, TaskContext context)
	{
		if (packed == null || packed.length() == 0)
			return new String[0];
		String[] items = packed.split(",", -1);
		for (int i = 0; i < items.length; i++)
			items[i] = URLDecoder.decode(items[i], StandardCharsets.UTF_8);
		return items;
	}

	/** The URL parameters of a page definition: its param elements' name and value. */
	public static Properties getUrlParams(Document pageDef)
	{
		Properties p = new Properties();
		for (Iterator i = pageDef.getRootElement().getChildren("param").iterator(); i.hasNext();)
		{
			Element e = (Element) i.next();
			p.setProperty(e.getAttributeValue("name"), e.getAttributeValue("value"));
		}
		return p;
	}
}
