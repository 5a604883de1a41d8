/*
 * Defines only string constants, grouped as one expected reply value, six search-state values, and
 * the key names of named parameters. The groups cover Java download, map, connection, preference,
 * export, clipboard, publish, print, search, document-view, web-app and applet settings, plus
 * locale, cookie and encoding. An interface with no methods holds them, so any class can reach
 * them by name.
 */
package com.selririx.themeapi;

/**
 * Constants for Theme parameters.
 *
 */
public interface ThemeConstants {
	// expected values
	String RESPONSE_OK = "OK";
	
	// search state values
	String SEARCH_STATE_NOQUERY = "NOQUERY";
	/**
	 * Several state strings differ from their constant names (this one is "SEARCH_FORM"), so
	 * comparisons must use the constant and not a literal built from the name.
	 */
	String SEARCH_STATE_INPUT = "SEARCH_FORM";
	String SEARCH_STATE_CANCELLED = "SEARCH_CANCELLED";
	String SEARCH_STATE_FAILED = "SEARCH_FAILED";
	String SEARCH_STATE_INPROGRESS = "SEARCHING";
	String SEARCH_STATE_COMPLETE = "SEARCH_COMPLETE";
	
	// expected key names
	String PARAM_JAVA_DOWNLOAD_PAGE_URI = "java_download_page";
	/**
	 * Each page URI key has a matching target key that pairs with it.
	 */
	String PARAM_JAVA_DOWNLOAD_PAGE_TARGET = "java_download_target";
	String PARAM_MAP_ID = "map";
	String PARAM_MAP_NAME = "map_name";
	String PARAM_CONNECT_METHOD_URI = "connect_method_uri";
	String PARAM_DISCONNECT_METHOD_URI = "disconnect_method_uri";
	String PARAM_SEND_RECV_METHOD_URI = "send_recv_method_uri";
	/**
	 * These key strings drop the "_uri" suffix that the constant names carry.
	 */
	String PARAM_SAVE_PREFS_METHOD_URI = "save_prefs_method";
	String PARAM_LOAD_PREFS_METHOD_URI = "load_prefs_method";
	
	/**
	 * The export group holds a feature key, a method URI key and one page, target, label and
	 * mnemonic set.
	 */
	String PARAM_EXPORT_FEATURE = "export_feature";
	String PARAM_EXPORT_DOCS_METHOD_URI = "export_docs_method";
	String PARAM_EXPORT_DOCS_PAGE_URI = "export_docs_page";
	String PARAM_EXPORT_DOCS_PAGE_TARGET = "export_docs_target";
	String PARAM_EXPORT_DOCS_LABEL = "export_docs_label";
	String PARAM_EXPORT_DOCS_MNEMONIC = "export_docs_mnemonic";
	
	/**
	 * A second export page set repeats the first, told apart only by the "_2" suffix on every key.
	 */
	String PARAM_EXPORT_DOCS_PAGE_URI_2 = "export_docs_page_2";
	String PARAM_EXPORT_DOCS_PAGE_TARGET_2 = "export_docs_target_2";
	String PARAM_EXPORT_DOCS_LABEL_2 = "export_docs_label_2";
	String PARAM_EXPORT_DOCS_MNEMONIC_2 = "export_docs_mnemonic_2";
	
	String PARAM_TITLES_TO_CLIPBOARD_LABEL = "titles_to_clipboard_label";
	String PARAM_TITLES_TO_CLIPBOARD_MNEMONIC = "titles_to_clipboard_mnemonic";

	
	/**
	 * The publish, print and search groups each start with a feature key, followed by their method
	 * and page keys.
	 */
	String PARAM_PUBLISH_FEATURE = "publish_feature";
	String PARAM_PUBLISH_METHOD_URI = "publish_method";
	String PARAM_PUBLISH_PAGE_URI = "publish_page";
	String PARAM_PUBLISH_PAGE_TARGET = "publish_target";
	
	String PARAM_PRINT_FEATURE = "print_feature";
	String PARAM_PRINT_UPLOAD_METHOD_URI = "upload_image_method";
	String PARAM_PRINT_PAGE_URI = "print_page";
	String PARAM_PRINT_PAGE_TARGET = "print_target";
	
	String PARAM_SEARCH_FEATURE = "search_feature";
	String PARAM_SEARCH_PAGE_URI = "search_page";
	String PARAM_SEARCH_PAGE_TARGET = "search_target";
	String PARAM_SEARCH_CLOSE_PAGE_URI = "search_close_page";
	String PARAM_SEARCH_CLOSE_PAGE_TARGET = "search_close_target";
	/**
	 * Interval and timeout are two separate poll keys next to the poll method URI.
	 */
	String PARAM_SEARCH_POLL_INTERVAL = "search_poll_interval";
	String PARAM_SEARCH_POLL_TIMEOUT = "search_poll_timeout";
	String PARAM_SEARCH_POLL_METHOD_URI = "search_poll_method";
	
	/**
	 * Four numbered sets of regex, substitution and view-substitution keys follow, the first
	 * without a suffix, while only one view target key serves them all.
	 */
	String PARAM_DOCID_REGEX = "doc_id_regex";
	String PARAM_DOCID_SUBST = "doc_id_subst";
	String PARAM_DOCVIEW_SUBST_URI = "doc_view_subst";
	String PARAM_DOCID_REGEX_2 = "doc_id_regex_2";
	String PARAM_DOCID_SUBST_2 = "doc_id_subst_2";
	String PARAM_DOCVIEW_SUBST_URI_2 = "doc_view_subst_2";
	String PARAM_DOCID_REGEX_3 = "doc_id_regex_3";
	String PARAM_DOCID_SUBST_3 = "doc_id_subst_3";
	String PARAM_DOCVIEW_SUBST_URI_3 = "doc_view_subst_3";
	String PARAM_DOCID_REGEX_4 = "doc_id_regex_4";
	String PARAM_DOCID_SUBST_4 = "doc_id_subst_4";
	String PARAM_DOCVIEW_SUBST_URI_4 = "doc_view_subst_4";
	String PARAM_DOCVIEW_PAGE_TARGET = "doc_view_target";
	
	/**
	 * Label, mnemonic and tooltip keys for the document-view action.
	 */
	String PARAM_DOCVIEW_LABEL = "doc_view_label";
	String PARAM_DOCVIEW_MNEMONIC = "doc_view_mnemonic";
	String PARAM_DOCVIEW_TOOLTIP = "doc_view_tooltip";
	
	String PARAM_WEBAPP_NAME = "webapp_name";
	String PARAM_APPLET_CLOSE_PAGE_URI = "applet_close_page";
	String PARAM_APPLET_CLOSE_PAGE_TARGET = "applet_close_target";
	String PARAM_APPLET_HELP_PAGE_URI = "applet_help_page";
	String PARAM_APPLET_HELP_PAGE_TARGET = "applet_help_target";
	
	/**
	 * The key string "applet_locale" differs from the constant name PARAM_LOCALE.
	 */
	String PARAM_LOCALE = "applet_locale";
	
	// Browser cookie parameter.
	String BROWSER_COOKIE = "browser_cookie";
	
	/** Character encoding parameter. */
	String PARAM_ENCODING = "character_encoding";
	
	
}
