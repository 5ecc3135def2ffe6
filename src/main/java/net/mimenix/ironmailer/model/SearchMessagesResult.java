package net.mimenix.ironmailer.model;

/**
 * Value object holding the messages of one folder that matched a search.
 */
public class SearchMessagesResult
{

	private int folderNr;
	private String folderName;
	private int[] messageNrs;

	/**
	 * @param folderNr number of the folder in the mailbox overview
	 * @param folderName name of the folder
	 * @param messageNrs numbers of the matching messages, as in the GUI (starting at 1)
	 */
	public SearchMessagesResult(int folderNr, String folderName, int[] messageNrs)
	{
		this.folderNr = folderNr;
		this.folderName = folderName;
		this.messageNrs = messageNrs;
	}

	public int getFolderNr()
	{
		return this.folderNr;
	}

	public String getFolderName()
	{
		return this.folderName;
	}

	public int[] getMessageNrs()
	{
		return this.messageNrs;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("folder ").append(folderNr).append(" (").append(folderName).append("): messages");
		for (int i = 0; i < messageNrs.length; i++)
		{
			sb.append(" ").append(messageNrs[i]);
		}
		return sb.toString();
	}

}
