package net.mimenix.ironmailer.controller.action;

import java.util.Map;
import java.util.Vector;

import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;
import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.NoSelectionException;
import net.mimenix.ironmailer.controller.UserInput;
import net.mimenix.ironmailer.framework.MailTools;
import net.mimenix.ironmailer.framework.ServletTools;
import net.mimenix.ironmailer.framework.StringTools;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * Executes a message search based on the parameters described in 
 * {@link #PARAM_SUBJECT_CRITERIA}, {@link #PARAM_BODY_CRITERIA}, 
 * {@link #PARAM_FROMADDRESS_CRITERIA}, {@link #PARAM_RECIPIENTADDRESS_CRITERIA}.
 */
public class SearchAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger (SearchAction.class);
	
	/** 
	 * Request parameter holding the text to search for in the subject. 
	 */
	public static final String PARAM_SUBJECT_CRITERIA = "subject";
	
	/** 
	 * Request parameter holding the text to search for in the body. 
	 */
	public static final String PARAM_BODY_CRITERIA = "body";
	
	/** 
	 * Request parameter holding the text to search for in the from address. 
	 */
	public static final String PARAM_FROMADDRESS_CRITERIA = "fromaddress";

	/** 
	 * Request parameter holding the text to search for in the recipient addresses. 
	 */
	public static final String PARAM_RECIPIENTADDRESS_CRITERIA = "recipientaddress";
	
	/**
	 * The four parameters handed to UserInput; getSearchTerm reads exactly these keys back.
	 */
	private static final String[] SEARCH_PARAMS = {PARAM_SUBJECT_CRITERIA, PARAM_BODY_CRITERIA, PARAM_FROMADDRESS_CRITERIA, PARAM_RECIPIENTADDRESS_CRITERIA};
	
	public void process (ServletRequest request, MailWorkerBean workerBean, Redirector redirector, Map sitemapParameters) throws ControllerException {
		if (log.isDebugEnabled())
			log.debug ("process() called");
		
		// Cleared first, so a request without dosearch, or one whose term building throws, leaves
		// no results from an earlier search behind.
		workerBean.setSearchMessagesResults (null);
		
		// check if all needed data is present
		boolean doSearch = ServletTools.getBoolean (request, "dosearch");
		if (doSearch) {
			if (log.isDebugEnabled())
				log.debug ("process() called to do search");

			UserInput search = new UserInput (request, SEARCH_PARAMS);
			// doOr is always true here, so a message matching any one filled field is found. When
			// all four fields are empty, NoSelectionException is thrown and the user input below
			// is not stored.
			workerBean.searchMessages (getSearchTerm (search, true));
			workerBean.setUserInput (search);
		}
		
		if (log.isDebugEnabled())
			log.debug ("process completed");
	}

	
	/**
	 * Creates a search term based on the values in the user input for SUBJECT, 
	 * FROMSTRING, RECIPIENT_STRING, and BODY. If only 1 value was present, 
	 * creates only 1 search term, otherwise creates an orterm or andterm, 
	 * depending on the {@code doOr} flag.
	 * 
	 * @throws NoSelectionException no search terms were found.
	 */
	private SearchTerm getSearchTerm (UserInput userInput, boolean doOr) throws NoSelectionException {
		if (log.isDebugEnabled()) 
			log.debug ("getSearchTerm() called");
		String subjectString = 	userInput.get(PARAM_SUBJECT_CRITERIA);
		String bodyString = 	userInput.get(PARAM_BODY_CRITERIA);
		String fromString = 	userInput.get(PARAM_FROMADDRESS_CRITERIA);
		String recipientString =userInput.get(PARAM_RECIPIENTADDRESS_CRITERIA);
		
		int count = 0;
		// count ends up between 0 and 4. The same has* flags drive the count and the term building
		// below, so the two always agree.
		final boolean hasSubject = StringTools.hasInfo (subjectString);
		if (hasSubject) count++;
		final boolean hasBody = StringTools.hasInfo (bodyString);
		if (hasBody) count++;
		final boolean hasFrom = StringTools.hasInfo (fromString);
		if (hasFrom) count++;
		final boolean hasRecipient = StringTools.hasInfo (recipientString);
		if (hasRecipient) count++;
		
		if (count == 0)
			throw new NoSelectionException ("no search terms were given.");
		SearchTerm searchTerm = null;
		// Exactly one flag is true in this branch, so exactly one assignment runs and the term is
		// used bare, not wrapped in a one-element OrTerm or AndTerm.
		if (count == 1) {
			if (hasSubject)
				searchTerm = new SubjectTerm (subjectString);
			if (hasBody)
				searchTerm = new BodyTerm (bodyString);
			if (hasFrom)
				searchTerm = new FromStringTerm (fromString);
			if (hasRecipient)
				searchTerm = MailTools.getRecipientAddressSearchTerm (recipientString);
		} else {
			if (log.isDebugEnabled())
				log.debug ("getSearchTerm() preparing search terms");
			// first put the terms in a vector
			Vector terms = new Vector ();
			if (hasSubject)
				terms.add (new SubjectTerm (subjectString));
			if (hasBody)
				terms.add (new BodyTerm (bodyString));
			if (hasFrom)
				terms.add (new FromStringTerm (fromString));
			if (hasRecipient)
				terms.add (MailTools.getRecipientAddressSearchTerm (recipientString));
			
			if (log.isDebugEnabled()) {
				log.debug ("getSearchTerm() preparing term array");
				// check array contents:
				Object[] test = terms.toArray();
				for (int i = 0; i < test.length; i++) {
					log.debug ("getSearchTerm() term 1 is of type " + test[i].getClass().getName());
				}
			}
			// now turn it into an array
			SearchTerm[] searchTermArray = new SearchTerm [count];
			for (int i = 0; i < count; i++) 
				searchTermArray [i] = (SearchTerm) terms.get (i);
			if (log.isDebugEnabled())
				log.debug ("getSearchTerm() got terms, combining");
			// now create search term
			if (doOr) {
				// OrTerm matches when any term matches; AndTerm needs all of them.
				searchTerm = new OrTerm (searchTermArray);
			} else {
				searchTerm = new AndTerm (searchTermArray);
			}
		}
		
		return searchTerm;
	}
}
