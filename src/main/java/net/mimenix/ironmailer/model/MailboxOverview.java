/*
 * Keeps a mailbox URL, its user name and its folder headers, both as the tree passed in and as a
 * flat list that the constructor builds once by a depth-first walk. Every index taken or returned
 * by the other methods is a position in that flat list, so display code can walk folders in order
 * and compare neighbouring levels. While flattening, the last entry of each subfolder array is
 * marked with setLastLeaf.
 */
package net.mimenix.ironmailer.model;

import java.util.Vector;

import javax.mail.URLName;

import org.apache.log4j.Logger;

/**
 * Value object for the model representation of a mailbox, with respect to 
 * the organisation of mail folders. 
*/
public class MailboxOverview
{

    private final Logger log = Logger.getLogger(MailboxOverview.class);

    /**
     * Never null, since the constructor rejects a null URL; toString relies on that.
     */
    private URLName url;
    private String user;
    /**
     * Top-level folders exactly as passed in, possibly null, held by reference and returned by
     * getFolderTree.
     */
    private Vector mailFolderHeaders;
    /**
     * Each folder is directly followed by all its descendants before its next sibling.
     */
    private Vector flatMailFolderHeaders;


    public MailboxOverview(URLName mailboxUrl, Vector folderHeaders) throws IllegalArgumentException
    {
        if (mailboxUrl == null)
            throw new IllegalArgumentException("mailboxUrl may not be null");

        url = mailboxUrl;
        user = url.getUsername();
        this.mailFolderHeaders = folderHeaders;
        this.flatMailFolderHeaders = new Vector();

        if (folderHeaders != null)
        {
            for (int i = 0; i < folderHeaders.size(); i++)
            {
                MailFolderHeader folder = (MailFolderHeader)folderHeaders.get(i);
                this.flatMailFolderHeaders.add(folder);
                MailFolderHeader[] flatSubfolders = folder.getSubfolders();
                if (flatSubfolders != null && flatSubfolders.length > 0)
                {
                    // Only non-empty arrays are passed on, which addToFlat needs because it always
                    // reads its argument's last element.
                    addToFlat(flatSubfolders);
                }
            }
        }


        if (log.isDebugEnabled())
        {
            log.debug("MailboxOverview() constructed with mailboxUrl " + url);
            if (folderHeaders != null)
            {
                for (int i = 0; i < folderHeaders.size(); i++)
                {
                    log.debug("MailboxOverview() mailFolderHeader nb " + (i + 1) + " contains: " + 
							folderHeaders.get(i).toString());
                }
            }
        }
    }

    /**
     * Appends each folder and then, recursively, its subfolders, marking the last entry of each
     * array it is given as last leaf even when that entry has subfolders. Example: top folders A
     * (holding A1 and A2, where A2 holds A2a) and B flatten to A, A1, A2, A2a, B, with A2 and A2a
     * marked; top-level folders are never marked here.
     */
    private void addToFlat(MailFolderHeader[] origins)
    {
        for (int i = 0; i < origins.length; i++)
        {
            MailFolderHeader folderHeader = origins[i];
            flatMailFolderHeaders.add(folderHeader);
            MailFolderHeader[] flatSubfolders = folderHeader.getSubfolders();
            if (flatSubfolders != null && flatSubfolders.length > 0)
            {
                addToFlat(folderHeader.getSubfolders());
            }
            else if (i == (origins.length - 1))
            {
                origins[i].setLastLeaf(true);
            }
        }
        origins[origins.length - 1].setLastLeaf(true);
    }


    // from here on, value object style get methods

    public URLName getUrl()
    {
        return url;
    }

    public String getUser()
    {
        return user;
    }

    public Vector getMailFolderHeaders()
    {
        return flatMailFolderHeaders;
    }

    public Vector getFolderTree()
    {
        return mailFolderHeaders;
    }

    public MailFolderHeader getMailFolderHeader(int folderNumber)
    {
        return (MailFolderHeader)flatMailFolderHeaders.get(folderNumber);
    }


    // -----------
    // from here, some functions needed for tree display

    public boolean isNextFolderDeeper(int index)
    {
        // Out-of-range indices throw here, whereas the two index-list methods below return an
        // empty array instead.
        if (index < 0 || index >= flatMailFolderHeaders.size())
        {
            throw new IllegalArgumentException("illegal folder number " + index);
        }

        if (index == flatMailFolderHeaders.size() - 1)
            return false;

        // Only this entry and the next are compared, so the result is true for any rise in level,
        // whether by one or by several.
        int level = ((MailFolderHeader)flatMailFolderHeaders.get(index)).getLevel();
        int levelNext = ((MailFolderHeader)flatMailFolderHeaders.get(index + 1)).getLevel();

        if (level < levelNext)
            return true;
        else
            return false;


    }

    public int[] getOtherSelectableFolderIndices(int folderNumber)
    {
        log.debug("getOtherFolderIndices() called with nr " + folderNumber);
        if (folderNumber < 0 || folderNumber > (flatMailFolderHeaders.size() - 1))
        {
            log.warn("getOtherFolderIndices() called with nr " + folderNumber + " but this number is not in range, returning empty list");
            return new int[0];
        }
        else
        {
            // Initial capacity only; folderNumber being in range means the list is non-empty, so
            // size - 1 is at least 0.
            Vector keeper = new Vector(flatMailFolderHeaders.size() - 1);
            for (int i = 0; i < flatMailFolderHeaders.size(); i++)
            {
                if (i != folderNumber)
                {
                    // Ascending indices, skipping folderNumber and every folder whose isSelectable
                    // is false.
                    if (this.getMailFolderHeader(i).isSelectable())
                    {
                        keeper.add(new Integer(i));
                    }
                }
            }
            int[] result = new int[keeper.size()];
            for (int i = 0; i < keeper.size(); i++)
            {
                result[i] = ((Integer)keeper.get(i)).intValue();
            }
            return result;
        }
    }

    public int[] getOtherFolderIndices(int folderNumber)
    {
        log.debug("getOtherFolderIndices() called with nr " + folderNumber);
        if (folderNumber < 0 || folderNumber > (flatMailFolderHeaders.size() - 1))
        {
            log.warn("getOtherFolderIndices() called with nr " + folderNumber + " but this number is not in range, returning empty list");
            return new int[0];
        }
        else
        {
            // Every flat index but folderNumber, in ascending order; drop becomes 1 once
            // folderNumber is passed, shifting later indices down one slot. Example: four folders
            // and folderNumber 1 give [0, 2, 3].
            int[] keeper = new int[flatMailFolderHeaders.size() - 1];
            int drop = 0;
            for (int i = 0; i < flatMailFolderHeaders.size(); i++)
            {
                if (i == folderNumber)
                {
                    drop++;
                    continue;
                }
                keeper[i - drop] = i;
            }
            return keeper;
        }
    }

    /** Returns the index of the first folder with the given full name, or -1 if there is none. */
    public int getFolderIndex(String fullFolderName)
    {
        if (log.isDebugEnabled())
            log.debug("getFolderIndex() called for " + fullFolderName);

        int result = -1;
        // A null or empty name returns -1 without scanning.
        if (fullFolderName == null || fullFolderName.equals(""))
        {
            // do nothing
        }
        else
        {
            for (int i = 0; i < flatMailFolderHeaders.size(); i++)
            {
                MailFolderHeader mfh = ((MailFolderHeader)flatMailFolderHeaders.get(i));
                // Matched against getName, so when names repeat the earliest entry in flat order
                // wins.
                if (fullFolderName.equals(mfh.getName()))
                {
                    result = i;
                    break;
                }
            }
        }

        if (log.isDebugEnabled())
            log.debug("getFolderIndex() returning " + result);

        return result;
    }


    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // A count line, then one tab-indented line per flat entry in order.
        sb.append("Mailbox for " + url.getUsername() + " at " + url.getHost() + " has " + flatMailFolderHeaders.size() + " folders.\n");
        for (int i = 0; i < flatMailFolderHeaders.size(); i++)
        {
            MailFolderHeader folder = (MailFolderHeader)flatMailFolderHeaders.get(i);
            sb.append("\t" + folder.toString() + "\n");
        }
        return sb.toString();
    }

}
