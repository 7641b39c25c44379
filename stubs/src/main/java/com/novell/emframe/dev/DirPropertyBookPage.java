// Stand-in for the web console host's property page base class; the host calls show, cache and commit.
package com.novell.emframe.dev;

import java.util.Properties;

import org.jdom.Document;

public class DirPropertyBookPage
{
	public Properties m_JSPDataObject = new Properties();
	DirPropertyBook m_book;

	public DirPropertyBook getDirPropertyBook()
	{
		return m_book;
	}

	public void setDirPropertyBook(DirPropertyBook book)
	{
		m_book = book;
	}

	/** Called once by the host on a new page, with the page's definition. */
	public void init(PluginContext context, Document xmlPageDef)
	{
	}

	public void show(PropertyPageContext context) throws PageException
	{
	}

	public void cache(PropertyPageContext context) throws PageException
	{
	}

	public void commit(PropertyPageContext context) throws PageException
	{
	}

	public void show(TaskContext context, Properties properties) throws PageException
	{
	}

	public void save(TaskContext context, Properties properties) throws PageException
	{
	}
}
