/*
 * Loads classes and resources for one base address, with one loader kept per base string in a
 * static registry. loadClass looks in a static class cache keyed by the class URL, then asks the
 * system loader, then reads bytes that setArchives unpacked from zip archives, and last fetches
 * the .class file through UrlFetcher. Resources follow a similar order: system, then archive
 * bytes, then a direct fetch. Archive lookups only work after setArchives has run.
 */
package app.html;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class  UrlClassLoader extends ClassLoader
    {
    private URL baseUrl = null;
    private static Hashtable classCache = new Hashtable();
    private static Hashtable loaderRegistry = new Hashtable();
    private Hashtable loadedArchives = new Hashtable();
    private Hashtable resourceBytes = new Hashtable();
    private String[] archiveNames = null;
    private WorkerGroup threadGroup;

    // ----------------------------------------------------------------------

    private UrlClassLoader(String base)
	{
	if (base!=null)
	    {
	    try { baseUrl= new URL(base); } catch (MalformedURLException e) {}
	    }
	}

    // ----------------------------------------------------------------------

    public static UrlClassLoader getLoader(String baseString, String codeString)
	{
	synchronized(loaderRegistry) {
	    Object o;
	    if ((o = loaderRegistry.get(baseString)) != null) {
		return (UrlClassLoader) o;
		}
	    UrlClassLoader n = new UrlClassLoader(codeString);
	    loaderRegistry.put(baseString, n);
	    return n;
	    }
	}

    // ----------------------------------------------------------------------

    @Override
    public final synchronized Class loadClass(String name, boolean resolve)
	throws ClassNotFoundException
	{
	Class result = null;
	byte classData[];

	URL tmpUrl;
	String urlString;
	// If no class URL can be built, the bare name becomes the cache key.
	if ((tmpUrl = toClassUrl(name)) != null)
	    { urlString = new String(tmpUrl.toString()); }
	else
	    { urlString = new String(name); }
	 
	// A cache hit skips the system lookup. On a miss, a system class is returned at once and is
	// never resolved here.
	if ((result = (Class) classCache.get(urlString)) == null)
	    {
	    // system classes are returned as found, without resolving
	    try { return findSystemClass(name); } catch (ClassNotFoundException e) {}
	    }
	// archiveNames is non-null only after setArchives, so before that point this archive lookup is
	// skipped.
	if ((result == null) && (archiveNames != null) && (classData = getClassBytes(name)) != null)
	    {
	    result = defineClass(name, classData, 0, classData.length);
	    classCache.put(urlString, result);
	    }
	// Last resort: fetch the class over the network. An IOException comes out of readBytes as a
	// ClassNotFoundException and leaves loadClass without the message below.
	if ((result == null) && (tmpUrl != null) && (classData = readBytes(tmpUrl)) != null)
	    {
	    if ((result = defineClass(name, classData, 0, classData.length)) != null)
	        {
	        classCache.put(urlString, result);
	        }
	    }
	if (result == null) { throw new ClassNotFoundException("Class <"+name+"> not found anywhere"); }
	if (resolve)
	    {
	    resolveClass(result);
	    }
	return result;
	}

    // ----------------------------------------------------------------------

    private synchronized byte[] getClassBytes(String name)
	{
	String classString;
	// For example, "a.b.C" becomes "a/b/C.class", resolved against baseUrl to match the keys that
	// loadArchive stores. With a null baseUrl, a relative name cannot form a URL, so null is
	// returned.
	classString = new String(name);
	if (classString.indexOf(".") >= 0) {
	    classString = classString.replace('.', '/');
	    }
	classString += ".class";
	URL url;
	try { url = new URL(baseUrl, classString); } catch (MalformedURLException e)
	    {
	    e.printStackTrace();
	    return null;
	    }
    	byte[] resourceContents = null;
	if ((resourceContents = (byte []) resourceBytes.get(url)) != null)
	    {
	    return resourceContents;
	    }
	return null;
	}

    // ----------------------------------------------------------------------

    private synchronized byte[] readBytes(URL url) throws ClassNotFoundException
	{
	UrlFetcher fetcher;
	fetcher = new UrlFetcher(url);
	try {
	    return fetcher.readBytes();
	    }
	catch(IOException e)
	    {
	    throw new ClassNotFoundException(e.getMessage());
	    }
	}

    // ----------------------------------------------------------------------

    final Image loadImage(URL url)
	{
	Image result = null;

	String protocol = url.getProtocol();
	String resource = url.getFile();
	Toolkit toolkit = Toolkit.getDefaultToolkit();

	byte[] resourceContents = null;
	// Archive bytes take priority, and the fetcher is used only when there are none or the toolkit
	// makes no image.
	if ((resourceContents = (byte []) resourceBytes.get(url)) != null)
	    {
	    if ((result = toolkit.createImage(resourceContents)) != null) { return result; }
	    }
	UrlFetcher fetcher;
	fetcher = new UrlFetcher(url);
	result = fetcher.getImage();
	return result;
	}

    // ----------------------------------------------------------------------

    // Reads every entry of the zip archive into the resource cache, keyed by its URL relative to the base
    private void loadArchive(URL url)
	{
	// An archive is marked loaded only at the end after a full read, so any failure lets a later
	// call try again. Entries stored before the failure stay in the cache.
	if (loadedArchives.get(url) != null) { return; }
	UrlFetcher fetcher = new UrlFetcher(url);
	BufferedInputStream gbytes;
	try {
	    gbytes = new BufferedInputStream(fetcher.openStream());
	    }
	catch (Exception e)
	    {
	    return;
	    }

	ZipInputStream in = null;
	byte[] buf = new byte[1024];
	try {
	    in = new ZipInputStream(gbytes);
	    ZipEntry z = null;
	    while ((z = in.getNextEntry()) != null)
		{
		String name = z.getName();
		URL nurl;

		try { nurl = new URL(baseUrl, name); } catch (MalformedURLException e)
		    {
		    e.printStackTrace();
		    return;
		    }

		int bytesRead;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// ZipInputStream.read returns -1 at the end of the current entry, so each entry's bytes
		// are collected apart from the next.
		while ((bytesRead = in.read(buf)) >= 0)
		    {
		    baos.write(buf, 0, bytesRead);
		    }
		byte[] bbytes = baos.toByteArray();
		resourceBytes.put(nurl, bbytes);
		}
	    }
	catch (IOException e) { return; }
	catch (Throwable e) { return; }
	finally
	    { if (in != null)
		{
		try { in.close(); } catch (Exception e) {}
		}
	    }
	loadedArchives.put(url, url);
	}

    // ----------------------------------------------------------------------

    private URL toClassUrl(String classname)
	{
	URL url = null;

	String urlString;
	urlString = new String(classname);

	if (urlString.indexOf(".") >= 0) {
	    urlString = urlString.replace('.', '/');
	    }

	// Without a base, the slash path must itself be an absolute URL. Otherwise null is returned.
	if (baseUrl==null)
	    {
	    try { url = new URL(urlString +".class"); } catch (MalformedURLException e) { return null; }
	    }
	else
	    {
	    try { url = new URL(baseUrl, urlString+".class"); } catch (MalformedURLException e) { return null; }
	    }
	return url;
	}

    // ----------------------------------------------------------------------

    final void setArchives(String names[])
	{
	archiveNames = names;
	for (int i=0; i<names.length; i++)
	    {
	    URL url;

	    // Archive names that cannot be resolved against the base are skipped, and the rest are
	    // downloaded now, in order.
	    try { url = new URL(baseUrl, archiveNames[i]); } catch (MalformedURLException e)
		{
		continue;
		}
	    loadArchive(url);
	    }
	}


    // ----------------------------------------------------------------------

    final synchronized ThreadGroup getThreadGroup()
	{
	// The group is daemon, so it can be destroyed once its last thread ends. It is then rebuilt on
	// the next call.
	if ((threadGroup == null) || threadGroup.isDestroyed())
	    {
	    threadGroup = new WorkerGroup(baseUrl+"-threadGroup");
	    threadGroup.setDaemon(true);
	    }
	return threadGroup;
	}

    // ----------------------------------------------------------------------

    public static synchronized Object getBaseUrl(ClassLoader loader) 
	{
	// Loaders of any other type give null.
	if (loader instanceof UrlClassLoader) {
	    UrlClassLoader l = (UrlClassLoader) loader;
	    return l.baseUrl;
	    }
	return null;
	}

    // ----------------------------------------------------------------------

    @Override
    public final URL getResource(String resourceName)
	{
	URL result;
	result = getSystemResource(resourceName);
	if (result != null) { return result; }
	if (archiveNames != null)
	    {
	    // Resources in archives get a synthetic jam URL that carries the encoded base. A
	    // MalformedURLException, which is thrown when no handler for that scheme is registered,
	    // gives null.
	    try { result = new URL("jam://"+URLEncoder.encode(baseUrl.toString())+"/"+resourceName);
	    	} catch (MalformedURLException e) { return null; }
	    }
	else
	    {
	    return null;
	    }
	return result;
	}

    // ----------------------------------------------------------------------

    @Override
    public final InputStream getResourceAsStream(String resourceName)
	{
	InputStream result;

	// The order is system resources, then archive bytes, then a direct fetch relative to the base.
	result = getSystemResourceAsStream(resourceName);
	if (result != null) { return result; }
	result = openCachedStream(resourceName);
	if (result != null) { return result; }
	return openUrlStream(resourceName);
	}

    // ----------------------------------------------------------------------

    private InputStream openCachedStream(String resourceName)
	{
	String resourceString;
	resourceString = new String(resourceName);
	URL url;
	try { url = new URL(baseUrl, resourceString); } catch (MalformedURLException e)
	    {
	    e.printStackTrace();
	    return null;
	    }
	byte[] resourceContents = null;
	// Keys are URLs resolved against baseUrl, in the same way as loadArchive builds them.
	if ((resourceContents = (byte []) resourceBytes.get(url)) != null)
	    {
	    return new BufferedInputStream(new ByteArrayInputStream(resourceContents));
	    }
	else { return null; }
	}

    private InputStream openUrlStream(String resourceName)
	{
	URL url;
	InputStream in = null;
	try { url = new URL(baseUrl, resourceName); } catch (MalformedURLException e) { return null; }
	try {
	    UrlFetcher fetcher;
	    in = (fetcher = new UrlFetcher(url)).openStream();

	    // HTTP error responses count as missing resources
	    if (fetcher.openConnection() instanceof HttpURLConnection)
	    	{
	    	HttpURLConnection c;
	    	int r;
	    	// An HTTP status of 400 or above closes the stream and returns null, as if the
	    	// resource were missing. A non-HTTP connection keeps its stream.
	    	if ((r = (c=((HttpURLConnection) fetcher.openConnection())).getResponseCode())>=400)
		    {
		    in.close();
		    in = null;
		    }
	    	}
	    }
	catch (Exception e)
	    {
	    // Any failure while opening or checking the stream closes what was opened and yields null.
	    if (in != null) { try { in.close(); } catch (IOException x) {} }
	    in = null;
	    }

	return in;
	}

    @Override
    public final String toString() 
	{
	// Adds the base URL in angle brackets, or <null> when there is none.
	return super.toString() + (baseUrl==null?"<null>":("<"+baseUrl.toString()+">"));
	}
    }
