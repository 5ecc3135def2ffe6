package net.mimenix.ironmailer.controller.action;

import java.util.Map;

import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.NoSelectionException;
import net.mimenix.ironmailer.framework.ServletTools;

import org.apache.cocoon.environment.Redirector;
import org.apache.log4j.Logger;

/**
 * Handles actions of setting or removing a flag, or copying and moving messages.
 */
class SetFlagAction implements ActionDispatcher.ActionStrategy {
	
	private final Logger log = Logger.getLogger (SetFlagAction.class);
	
	
	/**
	 * If request parameter {@code flagmsgs1} is set, will set a flag of some messages.
	 * Also uses this request parameters:
	 * <ul>
	 * <li> {@code flag1}: name of the flag </li>
	 * <li> {@code value1}: whether or not to set the flag </li>
	 * <li> {@code checkedmessage}: the selected messages </li>
	 * </ul>
	 * If request parameter {@code copymovemsgs1} is set, will move or copy the selected messages.
	 * Also uses this request parameters:
	 * <ul>
	 * <li> {@code iscopy1}: whether or not to copy. If false, will move. </li>
	 * <li> {@code destination1}: the target folder </li>
	 * <li> {@code checkedmessage}: the selected messages </li>
	 * </ul>
	 */
	public void process (ServletRequest request, MailWorkerBean workerBean, Redirector redirector, Map sitemapParameters) throws ControllerException {
		// check if all needed data is present
		final int currentFolderNumber = ServletTools.getInteger (request, "folderNr", true);
		log.debug ("process() read folder nr " + currentFolderNumber);
		// The suffix "1" or "2" says which of two duplicated control sets was submitted. The flag,
		// value, destination and iscopy parameters are all read with it; for example,
		// copymovemsgs2 reads destination2 and iscopy2.
		String submitPostFix = null;
		boolean doFlag = false;
		// check if some message flag was set
		if (request.getParameter ("flagmsgs1") != null) {
			doFlag = true;
			submitPostFix = "1";
		} else if (request.getParameter("flagmsgs2") != null) { 
			doFlag = true;
			submitPostFix = "2" ; 
		}
		if (submitPostFix == null) {
			// check for copy/move
			if (request.getParameter("copymovemsgs1") != null) {
				submitPostFix = "1" ; 
			} else if (request.getParameter("copymovemsgs2") != null) { 
				submitPostFix = "2" ; 
			}
		}
		if (submitPostFix == null) {
			throw new ControllerException ("setup error: no known submit name was specified", null);
		}
		// null means no message was checked; the error is thrown before any flag or folder change.
		int[] indices = ServletTools.getSelectedIndices (request, "checkedmessage");
		if (indices == null) {
			throw new NoSelectionException ("nothing selected for parameter checkedmessage");
		}
		if (doFlag) {
			final String flagParameterName = "flag" + submitPostFix;
			String flag = request.getParameter (flagParameterName); 
			if (flag == null) {
				throw new ControllerException ("trying to set flag for a message, but no flag specified", null);
			}
			boolean doSetFlag = ServletTools.getBoolean (request, "value" + submitPostFix, true);
			if (log.isDebugEnabled()) 
				log.debug ("process() handling setting of flag " + flag + " to value " + doSetFlag + " in folder " + currentFolderNumber);
			workerBean.setMessagesFlag (currentFolderNumber, indices, flag, doSetFlag);
		} else {
			log.debug ("act() handling copy/move");
			if (log.isDebugEnabled()) {
				log.debug ("act() copy/move got parameter destination with value: " + request.getParameter ("destination" + submitPostFix));
			}
			// have to copy/move, get target folder
			int folderIndex = ServletTools.getInteger (request, "destination" + submitPostFix, true);
			// check if has to be moved or copied
			boolean doCopy = ServletTools.getBoolean (request, "iscopy" + submitPostFix, true);
			if (log.isDebugEnabled()) 
				log.debug ("process() copy/move from folder " + currentFolderNumber + " to folder nr " + folderIndex + " isCopy?" + doCopy);
			// do the copy/move
			workerBean.copyOrMoveMessages (currentFolderNumber, folderIndex, indices, doCopy);
		}
	}
}
