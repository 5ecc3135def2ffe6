package net.mimenix.ironmailer.controller;

import java.util.Vector;

import javax.servlet.ServletRequest;

import org.apache.log4j.Logger;

/**
 * Parameters kept in two parallel vectors: the entry at index i of names belongs to index i of
 * values.
 */
public class UserInput {
	/** log4j Log used for logging */
	private final Logger log = Logger.getLogger(UserInput.class);

	/** name-value pairs of the parameters submitted in the interface */
	private Vector names;
	private Vector values;

	/** constructor */
	public UserInput () {
		this.names = new Vector ();
		this.values = new Vector ();
	}

	/** retrieves all the parameters that must be read from the platform,
	 * fields that are expected to be filled with a value and that will
	 * be needed later in the application
	 * @param p_request HTTP object holding information on the current request
	 * @param p_names a (completely filled) array of parameter names that
	 * must be read from the request
	 */
	public UserInput (ServletRequest p_request, String[] p_names) {
		this.names = new Vector (p_names.length);
		this.values = new Vector (p_names.length);

		// read the parameters
		for (int i = 0; i < p_names.length; i++) {
			names.add(i, p_names[i]);
			// getParameter yields null for an absent parameter, so a null value is stored in its
			// place.
			values.add(i, p_request.getParameter(p_names[i]));
		}
	}

	/**
	 * retrieve a parameter from the enclosed vector of name-value pairs
	 * @param p_name name of the parameter for which the value must be retrieved
	 * @return value of the parameter, null if it is unknown or was not submitted
	 */
	public String get (String p_name) {
		// indexOf finds the first match, so after add() has appended a duplicate name, the earlier
		// value wins. Null covers both an unknown name and an unsubmitted value.
		int index = names.indexOf(p_name);

		if (index >= 0) {
			return (String) values.get(index);
		}
		// else
		return null;
	}

	/** appends a name-value pair */
	public void add (String p_name, String p_value) {
		names.add(p_name);
		values.add(p_value);
	}
}
