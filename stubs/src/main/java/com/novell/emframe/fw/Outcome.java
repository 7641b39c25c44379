// Part of the host stand-in's runner: what one request produced, printed sorted and plain.
package com.novell.emframe.fw;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Holds what one request produced, as filled in by the runner. toString prints it in a fixed
 * order, with results, data and attributes each sorted by key and arrays printed deeply. message()
 * prefers the request attribute over the result property.
 */
public class Outcome
{
	public String request;
	public Object returned;
	public String refused;
	public String error;
	public final Map<String, String> template = new TreeMap<String, String>();
	public final Properties results = new Properties();
	public final Properties jspData = new Properties();
	public final Map<String, Object> attributes = new TreeMap<String, Object>();
	public String download;

	/** A request attribute as text, or null. */
	public String attr(String name)
	{
		Object v = attributes.get(name);
		return v == null ? null : text(v);
	}

	public String message()
	{
		String body = attr("GeneralMsg.MsgBody");
		return body != null ? body : results.getProperty("GeneralMsg.MsgBody");
	}

	static String text(Object v)
	{
		return v instanceof Object[] ? Arrays.deepToString((Object[]) v) : String.valueOf(v);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder("> ").append(request).append('\n');
		if (refused != null)
			sb.append("refused: ").append(refused).append('\n');
		if (returned != null)
			sb.append("returned: ").append(returned).append('\n');
		if (error != null)
			sb.append("error: ").append(error).append('\n');
		for (Map.Entry<String, String> e : template.entrySet())
			sb.append("template ").append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
		for (Object k : new TreeMap<Object, Object>(results).keySet())
			sb.append("result ").append(k).append(" = ").append(results.get(k)).append('\n');
		for (Object k : new TreeMap<Object, Object>(jspData).keySet())
			sb.append("data ").append(k).append(" = ").append(text(jspData.get(k))).append('\n');
		for (Map.Entry<String, Object> e : attributes.entrySet())
			sb.append("attribute ").append(e.getKey()).append(" = ").append(text(e.getValue())).append('\n');
		if (download != null)
			sb.append("download: ").append(download).append('\n');
		return sb.toString();
	}
}
