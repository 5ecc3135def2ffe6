package net.mimenix.ironmailer.controller;

/**
 * Carries the name of the folder whose creation or deletion failed, for callers that catch it.
 */
public class FolderSetupException extends ControllerException {

	private String folderName;

	/**
	 * Constructs a folder setup exception.
	 * @param folderName The name of the folder that is
	 * at fault.
	 * @param message The error message.
	 */
	public FolderSetupException(
		String folderName, 
		String message) {
		super(message);
		this.folderName = folderName;
	} // constructor

	/**
	 * Constructs a folder setup exception.
	 * @param folderName The name of the folder that is
	 * at fault.
	 * @param message The error message.
	 * @param t The cause or child exception.
	 */
	public FolderSetupException(
		String folderName, 
		String message, 
		Throwable t) {
		// t may be null; FolderManager passes null when there is no underlying exception.
		super(message, t);
		this.folderName = folderName;
	} // constructor

	/**
	 * Gets the folder name of the folder that is set
	 * up.
	 * @return The folder name that was specified at
	 * in the creation of this.
	 */
	public String getFolderName() {
		return folderName;
	} // getFolderName()
	

} // class FolderSetupException
