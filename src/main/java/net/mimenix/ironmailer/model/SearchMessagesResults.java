/*
 * Collects search hits for one SearchTerm as a Vector of SearchMessagesResult entries, one per add
 * call and in call order, each holding a folder number, a folder name and an int array; toString
 * prints one line per entry.
 */
package net.mimenix.ironmailer.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.search.SearchTerm;

import org.apache.log4j.Logger;

/**
Value object storing a collection of matching mails.
*/
public class SearchMessagesResults
{

	private final Logger log=Logger.getLogger(SearchMessagesResults.class);

	private SearchTerm criteria;
	private Vector results;

	public SearchMessagesResults(SearchTerm searchCriteria)
	{
		this.criteria = searchCriteria;
		this.results = new Vector();
	}

	public void add(int mailFolder, String mailFolderName, int[] mailMessageObjects)
	{
		this.results.add(new SearchMessagesResult(mailFolder, mailFolderName, mailMessageObjects));
	}

	public Collection getResults()
	{
		// Returns the live Vector, so results added after this call show up in it too.
		return this.results;
	}

	public SearchTerm getCriteria()
	{
		return this.criteria;
	}

	public boolean isEmpty()
	{
		// Also true for a fresh instance, since the constructor starts with an empty Vector.
		return this.results == null || this.results.size() == 0;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("SearchMessagesResults contains:\n");
		Iterator it = this.results.iterator();
		while (it.hasNext())
		{
			SearchMessagesResult item = (SearchMessagesResult)it.next();
			sb.append("\tentry ").append(item.toString()).append("\n");
		}
		return sb.toString();

	}
}
