/*
 * A property page whose show and save are both empty, so it adds nothing to resultStrings and
 * writes nothing back to the directory.
 */
package com.novell.admin.secretstore;

import com.novell.emframe.dev.DirPropertyBookPage;
import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;

public class MonitorSecretStorePage extends DirPropertyBookPage
{
	public void save(TaskContext context, Properties resultStrings) throws PageException
	{
	}

	public void show(TaskContext context, Properties resultStrings) throws PageException
	{
	}
}

//end of MonitorSecretStorePage.java
