package app.html;

//
//  PageList is a list of pages, each with a title and a url
//
interface PageList {
	/**
	 * The title and url at the same index describe one page.
	 */
	int getCount();

	String getTitle(int i);

	String getUrl(int i);

	void clear();

}
