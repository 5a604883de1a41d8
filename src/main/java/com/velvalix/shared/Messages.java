package com.velvalix.shared;

import java.util.ResourceBundle;

/**
 *  Clients may call <code>getMessages()</code> to retrieve a references to the
 *  <code>ResourceBundle</code> containing all application message strings.
 */
public final class Messages {

	/**
	 * <code>getMessages</code> returns a references to the <code>ResourceBundle</code>
	 * containing all application message strings for the locale set in
	 * <code>Application</code>.
	 * 
	 * @return     a <code>ResourceBundle</code>.
	 * @see        {@link com.velvalix.shared.Application}
	 */
	public static ResourceBundle getMessages() {
		// Looked up on every call, so a locale set through Application.setLocale applies to later
		// lookups.
		return ResourceBundle.getBundle("com/velvalix/shared/resources/bundles/messages", Application.getLocale());
	}
}
