package net.mimenix.ironmailer.controller.action;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.ServletRequest;

import net.mimenix.ironmailer.controller.ControllerException;
import net.mimenix.ironmailer.controller.MailWorkerBean;
import net.mimenix.ironmailer.controller.NoSelectionException;
import net.mimenix.ironmailer.model.ComposeInfo;
import net.mimenix.ironmailer.model.ModelException;

import org.apache.cocoon.environment.ObjectModelHelper;
import org.apache.cocoon.environment.Redirector;
import org.apache.cocoon.environment.Request;
import org.apache.cocoon.servlet.multipart.PartOnDisk;
import org.apache.log4j.Logger;

/**
 * ActionStrategy for IronMailer. Does the following: <li>attach a file that
 * has been submitted as part of a multi-part request</li>. This
 * ActionStrategyhandles the request of the user to attach a file. The uploaded
 * file is moved into a directory named <code>save</code> next to it and then
 * attached.
 * <p>
 * Cocoon references (from <a
 * href="http://cocoon.apache.org/2.0/userdocs/formsdocs/fw-essentials.html">
 * this article </a> on working with uploaded files)
 * <p>
 * &lt;map:generate type="forms" src="generators/inline-upload-example.xml"/&gt;
 * <p>
 * when doing file uploads, either pass multipart="true" as an attribute into
 * &lt;map:generate&gt;, or set org.apache.cocoon.generation.FormsGenerator/@is-multi-part
 * to true in your cocoon.xconf. For each uploaded file, the Request's
 * getParameter() method will return an instance of org.apache.cocoon.servlet.multipart.Part.
 * This is why there is a cast to PartOnDisk between the request lookup and
 * getFile().
 */
public class FileAttachAction implements ActionDispatcher.ActionStrategy  {
	
	/**
	 * Logs under the AttachAction category, so this class's output appears under that name.
	 */
	private final Logger log = Logger.getLogger(AttachAction.class) ;
		
	/** 
	 * Creates a new FileAttachAction(hold on to your hat)
	 */
	public FileAttachAction() {
	}


	/**
	 * Handles the requests to attach a file. The uploaded file is moved into
	 * a <code>save</code> directory and added to the attachment list of the
	 * message being composed.
	 *
	 * @param request the request to process
	 * @param bean to get the mail sender from
	 * @param redirector for handling application-level redirects
	 * @param objectModel a map of objects
	 */
	public void process(ServletRequest request, MailWorkerBean bean,
		Redirector redirector, Map objectModel)	throws ControllerException {


	    log.debug("process() called") ;

		String contentType = request.getContentType() ;
		// Trimmed so that leading whitespace does not defeat the prefix test. The test is
		// case-sensitive.
		if ( contentType != null ) { contentType = contentType.trim() ; }

		boolean isMultipart = (contentType != null && contentType
			.startsWith("multipart/form-data")) ;

		log.debug("act() isMultipart? "+isMultipart+", contentType="+contentType) ;

		if ( !isMultipart ) {

			throw new ControllerException("setup error: file attach expects a "
				+"multipart form", null) ;
		}

		// The Cocoon request is used because its get() returns the uploaded Part objects, while
		// getParameter on the servlet request gives strings.
		Request req = ObjectModelHelper.getRequest(objectModel) ;
		if ( req == null ) {
			throw new ControllerException("cocoon is fucked up: no request") ;
		}

		try {
			
			log.debug("act() handling addition of file to attachment") ;

			// check for presence and validity of parameter
			Object oFile = req.get("file");
			if (oFile == null) {
				throw new NoSelectionException("add called but no file was given") ;
			}

			// Only uploads stored on disk are supported. Any other Part type is treated as a setup
			// error.
			if ( !(oFile instanceof PartOnDisk) ) {
				throw new ControllerException("setup error: add received file but "
					+"it's of type "+oFile.getClass().getName()+", whereas it should "
					+"be of type PartOnDisk", null) ;
			}

			PartOnDisk partOnDisk = (PartOnDisk) oFile ;
			File aFile = partOnDisk.getFile() ;
			
			// create a directory 'save' in the same directory as the 
			// uploaded file
			File d = new File(aFile.getParent()+"/save") ;
			if ( !d.exists() ) {
				boolean ok = d.mkdir() || d.isDirectory() ;
				if ( !ok ) {	
					throw new ControllerException("oops: cannot create save directory named "
						+d.getPath()) ;
				}
			}

			// now move the uploaded file into a directory of its own in the 'save' dir, so
			// that uploads of the same name keep apart; this will
			// be the reference for the attached file
			File ownDir ;
			try {
				ownDir = Files.createTempDirectory(d.toPath(), "att").toFile() ;
			} catch (IOException e) {
				throw new ControllerException("oops: cannot create a directory in "+d.getPath(), e) ;
			}
			String savedAttPath = ownDir.getPath()+"/"+aFile.getName() ;
			if ( log.isDebugEnabled() ) {
				log.debug("saving uploaded file as "+savedAttPath) ;
			}

			File savedAttFile = new File(savedAttPath) ;
			// renameTo reports failure by returning false rather than throwing, so the result has
			// to be checked.
			boolean ok = aFile.renameTo(savedAttFile) ;
			if ( !ok ) {
				throw new ControllerException("unable to rescue uploaded file into "
					+savedAttPath) ;
			}
			aFile = savedAttFile ;
			
			// Checked after the move, since the attachment will reference the file under save.
			if ( !aFile.exists() ) {
				throw new ControllerException("something fishy: file "+aFile.getName()
					+" does not actually exist") ;
			}		
			
			if ( log.isDebugEnabled() ) {
				log.debug("act() addition of file, now getting reference to file") ;
				log.debug("act() PartOnDisk has name "+aFile.getName()+", size "
					+aFile.length()) ;
			}

			ComposeInfo composeInfo = bean.getComposeInfo() ;
			if (composeInfo == null) {
				throw new ControllerException("setup error: want to add attachment "
					+"information to a message being composed, but no compose info "
					+"found") ;
			}

			// Added only after the move succeeded, so the holder never gets the original upload
			// path.
			composeInfo.getAttachmentHolder().add(aFile) ;
			String name = aFile.getName() ;

			log.debug("act() done attaching file "+name) ;

		} catch (ModelException e) {
			
			// Model and missing-file errors are stored on the bean instead of being thrown.
			// process() then completes normally and the page can show the error.
			log.info("act failed with model exception: "+e.toString()) ;
			
			if (bean != null) {
				bean.setLastException(e) ;
			} 

		} catch (NoSelectionException ns) {
			
			if ( log.isDebugEnabled() ) 
				log.debug("act got NoSelectionException: "+ns.toString()) ;
			
			if ( bean != null ) {
				bean.setLastException(ns) ;
			} 
			
		}
	
		log.debug("process completed") ;
	}
}
