/*
 * Wraps a server-sent document held as a URL, inline bytes or a local file, tagged by sourceType
 * -1 (none), 0, 1, 2 or 3 (a client temp file), and serves it as a JavaBeans Activation DataSource
 * through getInputStream. Viewing and saving paths may copy the content into a TempFile, after
 * which the object switches to type 3 and drops its original reference. HTML URLs are instead
 * shown through a generated redirect page, prompting for FTP credentials that are cached per host.
 * openInViewer picks a viewer from an activation command map, or hands URLs to the applet context
 * in debug mode.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.FrameworkException2;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.win32.Win32Viewer;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BasicAuthUrl;
import com.velvalix.shared.ui2.LoginDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.swing.JFrame;

/**
 * A document sent by the server: a URL, an array of bytes or a local file.
 * For viewing it may be copied into a local temporary file.
 */
public final class DocumentDataSource implements SerializableDocument, DataSource {
  private String contentType  = null;        // MIME type, e.g. text/html
  private int    sourceType   = -1;          // 0: url, 1: inline, 2: local, 3: temp file
  private String content      = null;        // a url
  private byte[] data         = null;
  private File   file         = null;        // a local file handle
  private TempFile tempFile   = null;        // a local temp file on the client
  /**
   * Only read by openInViewer; when true the internal command map is tried before the platform
   * one.
   */
  private boolean useCommandMap = false;
  private boolean modified      = false;

  /**
   * Shared by every instance: maps a lower-cased FTP host to the last user name and password
   * entered for it, so later prompts for that host are pre-filled.
   */
  private static Hashtable ftpCredentials = new Hashtable();

  //////////////////////////////////////////////////////////////////////////////

  public DocumentDataSource(DataReader reader)
      throws ParseException {
    Asserts.assertWithMessage(reader != null, null);
    try {
      // A leading short of -1 means no document; any other type is followed by the content type
      // string and then type-specific data.
      sourceType = reader.readShort();
      if (sourceType != -1) {
        contentType = reader.readEncodedString();
        if (sourceType == 0) {
          content = reader.readEncodedString();
          // read and ignored
          reader.readEncodedString();
          if (content.toLowerCase().startsWith("file://")) {
            String localPath = content.substring("file://".length());
            file = new File(localPath);
            sourceType = 2;
          }
        } else if (sourceType == 1) {
          // Inline data is a length followed by that many single bytes; a negative length is
          // rejected before any byte is read.
          int length = reader.readInt();
          if (length < 0) {
            throw new ParseException("Invalid document length: " + length);
          }
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          for (int i = 0; i < length; i++) {
            bytes.write(reader.readByte());
          }
          data = bytes.toByteArray();
        } else if (sourceType == 2) {
          file = new File(reader.readEncodedString());
        }
      } else {
        // An empty document read from the stream reports empty strings rather than null for its
        // content type and content.
        contentType = "";
        content = "";
      }
    }
    catch (IOException e) {
      throw new ParseException(e.toString());
    }
  }

  // No document set
  public DocumentDataSource() {
    sourceType = -1;
  }

  public DocumentDataSource(String contentType, File file) {
    Asserts.assertWithMessage(this != null, null);
    sourceType       = 2;
    this.contentType = contentType;
    this.file        = file;
  }

  public DocumentDataSource(String contentType, String url) {
    Asserts.assertWithMessage(url != null, null);
    sourceType       = 0;
    this.contentType = contentType;
    this.content     = url;
  }

  public final int getSourceType() {
    return sourceType;
  }
  public final String getContent() {
    return content;
  }
  public final File getFile() {
    return file;
  }
  /**
   * Opens a fresh stream on every call, so each caller must close it; type 0 goes through
   * BasicAuthUrl, type 3 reads the temp file, and -1 or any other type yields null.
   */
  public final InputStream getInputStream() throws IOException {
    if (sourceType == 1) {
      return new ByteArrayInputStream(data);
    } else if (sourceType == 2) {
      return new FileInputStream(file);
    } else if (sourceType == 0) {
      BasicAuthUrl baseUrl = new BasicAuthUrl(content);
      return baseUrl.openStream();
    } else if (sourceType == 3) {
      return new FileInputStream(tempFile.getFile());
    }
    return null;
  }
  public final OutputStream getOutputStream() {
    return null;
  }
  public final String getContentType() {
    return contentType;
  }
  public final String getName() {
    return "DOCUMENT_DATA_SOURCE";
  }

  /**
   * The argument is ignored; any call sets the flag.
   */
  public final void markModified(boolean unusedParam) {
    modified = true;
  }

  public final boolean isModified() {
    return modified;
  }

  ///////////////////////////////////////////////////////////////////////////////

  public final void writeTo(ByteWriter writer) {
    Asserts.assertWithMessage(writer != null, null);
    Asserts.assertWithMessage(sourceType != -1, null);
    try {
      writer.writeShort((short) -1);
      if (sourceType != -1) {
        writer.writeString(contentType);
        writer.writeUnsignedShort((short) 1);

        // The total length has to be written before the bytes, so the stream is read once to the
        // end just to count them and then reopened for copying; both passes close their stream
        // even on failure.
        InputStream in = getInputStream();
        byte[] buffer = new byte[1024];
        int count = 0;
        try {
          for (int i = in.read(buffer); i != -1; i = in.read(buffer)) {
            count += i;
          }
        } finally {
          in.close();
        }
        writer.writeInt(count);

        in = getInputStream();
        try {
          for (count = in.read(buffer); count != -1; count = in.read(buffer)) {
            // read never returns more than the buffer length, so both branches write exactly count
            // bytes.
            if (count < 1024) {
              writer.writeBytes(buffer, 0, count);
            } else {
              writer.writeBytes(buffer);
            }
          }
        } finally {
          in.close();
        }
      }
    }
    catch (IOException e) {
      System.out.println("IOException while encoding document data source");
      // The IOException is rethrown unchanged but unchecked, since this method declares no
      // exceptions.
      throw DocumentDataSource.<RuntimeException>sneakyThrow(e);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  /**
   *  Receive a stream of bytes and create a local temporary file with the contents
   */
  public final File getLocalFile()
      throws IOException {
    // Once this returns, the object holds the copy as type 3 and later calls return the same file.
    return convertToTempFile(null);
  }

  private File convertToTempFile(String extension)
      throws IOException {
    if (sourceType == -1) {
      return null;
    }

    // The requested suffix is lower-cased first, e.g. ".PDF" becomes ".pdf".
    if (extension != null) {
      extension = extension.toLowerCase();
    }

    if (sourceType == 3) {
      // An existing temp copy is reused; it is renamed only when a suffix is asked for and the
      // name lacks it.
      if (extension != null && !tempFile.getFile().getName().endsWith(extension)) {
        tempFile.renameWithSuffix(extension);
      }
      return tempFile.getFile();
    } else {
      Asserts.assertWithMessage(sourceType == 1 || sourceType == 2 || sourceType == 0, null);
      // TempFile appends the suffix as given, so callers pass it with its dot, such as ".html".
      TempFile tempFile = (extension != null ? new TempFile(extension) : new TempFile());
      tempFile.writeFrom(getInputStream());
      this.tempFile = tempFile;
      // The original reference is dropped and the type set to 3 only after the copy succeeded, so
      // a failed write leaves the object unchanged.
      if (sourceType == 1) {
        data = null;
      } else if (sourceType == 2) {
        file = null;
      } else if (sourceType == 0) {
        content = null;
      }
      sourceType = 3;

      return tempFile.getFile();
    }
  }

  /**
   * Read in the document from the URL or byte stream and save it to a file.
   *
   * @param fileStream already opened destination file stream
   */
  public final void saveToStream(FileOutputStream fileStream)
      throws IOException {
    Asserts.assertWithMessage(this != null, null);
    // An empty document writes nothing and leaves the caller's stream open; otherwise both streams
    // are closed, including the caller's.
    if (sourceType == -1) {
      return;
    }

    InputStream in = getInputStream();
    byte[] buffer = new byte[1024];
    try {
      for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
        if (count < 1024) {
          fileStream.write(buffer, 0, count);
        } else {
          fileStream.write(buffer);
        }
      }
    } finally {
      try {
        in.close();
      } finally {
        fileStream.close();
      }
    }
  }

  /**
   * Returns the file to display in the viewer
   */
  public final File getDefaultViewFile()
      throws IOException {
    return getViewFile(null);
  }

  public final File getViewFile(String extension)
      throws IOException {
    // A local file is returned as is unless a suffix is requested that its name lacks; for ".html"
    // a ".htm" name also passes. Other cases copy it into a temp file, which also turns this
    // object into type 3.
    if (sourceType == 2) {
      if (extension != null) {
        if (extension.equals(".html")) {
          if (!file.getName().toLowerCase().endsWith(".html") &&
              !file.getName().toLowerCase().endsWith(".htm")) {
            return convertToTempFile(extension);
          }
        } else if (!file.getName().toLowerCase().endsWith(extension)) {
          return convertToTempFile(extension);
        }
      }
      return file;
    } else if (sourceType == 0) {
      // An HTML URL is not downloaded: a new temp page redirecting to it is written on every call,
      // and the object keeps type 0.
      if (contentType.equalsIgnoreCase("text/html")) {
        String link = content;
        String[] standardUsernamePwUrl = BasicAuthUrl.splitUserInfo( content );
        if( standardUsernamePwUrl == null ) {
          link = content;
        } else {
          link = standardUsernamePwUrl[ 1 ];

          String ftpScheme = "ftp://";
          if ( link.toLowerCase().startsWith( ftpScheme ) ) {
            String[] userPw = getFtpUserImpl( link );

            if ( userPw != null ) {
              link = ftpScheme + userPw[ 0 ] + ":" + userPw[ 1 ] +
                     "@" + link.substring( ftpScheme.length() );
            }
          }
        }

        // A small HTML page that redirects to the link, escaped for the attribute value
        String viewerUrl = "<META HTTP-EQUIV=\"Refresh\" CONTENT=\"0;url=" + ResultPage.escapeHtml(link)
                           + "\">";
        TempFile tempFile = (extension != null ? new TempFile(extension) : new TempFile());
        // The link may hold the FTP password, so only the user may read the page.
        tempFile.getFile().setReadable(false, false);
        tempFile.getFile().setReadable(true, true);
        // getBytes uses the platform default charset.
        tempFile.writeFrom(new ByteArrayInputStream(viewerUrl.getBytes()));
        return tempFile.getFile();
      } else {
        return convertToTempFile(extension);
      }
    } else if (sourceType == 1) {
      return convertToTempFile(extension);
    } else if (sourceType == 3) {
      return convertToTempFile(extension);
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////

  private LoginDialog ftpAuth = null;
  private String[] getFtpUserImpl( String ftpUrl ) {
    String host = null;
    int hostStart = ftpUrl.indexOf( "://" );
    if ( hostStart != -1 ) {
      hostStart += "://".length();
      int hostEnd = ftpUrl.indexOf( "/", hostStart );
      if ( hostEnd == -1 ) {
        hostEnd = ftpUrl.length();
      }
      host = ftpUrl.substring( hostStart, hostEnd ).toLowerCase();
    }

    if ( host == null ) {
      return null;
    }

    String title = Messages.getMessages().getString( "To_view_the_document_at_the_location" );
    String prompt = MessageFormat.format( title, new Object[] { ftpUrl, host } );

    // The dialog is created once per instance and reused; later calls pass the new prompt through
    // setUsername.
    if ( ftpAuth == null ) {
      ftpAuth = new LoginDialog( MainFrame.getInstance(), Messages.getMessages().getString( "FTP_Authentication" ), prompt );
    } else {
      ftpAuth.setUsername( prompt );
    }

    // Pre-fill with the credentials previously entered for this host
    String[] userInfo = (String[]) ftpCredentials.get( host );
    if ( userInfo != null ) {
      ftpAuth.setCredentials( userInfo[ 0 ], userInfo[ 1 ] );
    } else {
      ftpAuth.setCredentials( "", "" );
    }
    // When inheritKeyBindings returns false, nothing is cached and null is returned.
    if ( !ftpAuth.inheritKeyBindings() ) {
      return null;
    }

    // The entry is cached even with an empty user name, so the next prompt for this host is
    // pre-filled with it, but an empty name returns null and the link stays unchanged.
    String[] enteredInfo = new String[] { ftpAuth.getUsername(), ftpAuth.getPassword() };
    ftpCredentials.put( host, enteredInfo );

    // No user name entered, return null
    if ( enteredInfo[ 0 ].length() == 0 ) {
      return null;
    } else {
      return new String[] { ftpAuth.getUsername(), ftpAuth.getPassword() };
    }
  }

  ///////////////////////////////////////////////////////////////////////////////

  private static String applyRegexSubst(String url, String keyRoot) {
    // Tries numbered parameter pairs in turn: "doc_id_regex" with keyRoot, then "doc_id_regex_2"
    // with keyRoot plus "_2", and so on; the first pattern that matches has its first match
    // replaced. It returns null once a pair is missing, which is also the result when no pattern
    // matched.
    int i = 0;
    while (true) {
      String key   = "doc_id_regex" + (i == 0 ? "" : "_" + String.valueOf(i + 1));
      String value = keyRoot + (i == 0 ? "" : "_" + String.valueOf(i + 1));
      String regex = Application.getAppletParameter(key);
      String subst = Application.getAppletParameter(value);
      if (regex == null || subst == null) {
        return null;
      }

      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(url);
      System.out.println("url=" + url);
      System.out.println("regex=" + regex);
      // Example: regex "id=(\d+)" and substitution "doc/$1" turn "view?id=42" into "view?doc/42".
      if (matcher.find()) {
        StringBuffer result = new StringBuffer();
        matcher.appendReplacement(result, subst);
        matcher.appendTail(result);
        return result.toString();
      }
      i++;
    }
  }

  public static String substituteDocId(String url) {
    // Returns null when no configured pattern matches.
    url = applyRegexSubst(url, "doc_id_subst");
    return url;
  }

  /**
   * View the file using the host environment
   */
  public final void view() throws FrameworkException2 {
    openInViewer(null);
  }

  /**
   *  Opens the document in a viewer.
   */
  public final void openInViewer (String id) throws FrameworkException2 {      // id is a window title
    if (sourceType == -1) {
      return;
    }

    // In debug mode only URLs are shown, through the applet context in the "doc_view_target" frame
    // (default "_blank") after an optional doc_view_subst rewrite, resolved against the code base;
    // other types are ignored.
    if (com.velvalix.shared.Application.isDebug()) {
      if (sourceType == 0) {
        String url = content;
        if (com.velvalix.shared.Application.isDebug()) {
          String subst = applyRegexSubst(url, "doc_view_subst");
          if (subst != null) {
            url = subst;
          }
        }

        String target = Application.getAppletParameter("doc_view_target", "_blank");
        URL destination;
        try {
          destination = new URL(Application.getCodeBase(), url);
        }
        catch (MalformedURLException e) {
          throw DocumentDataSource.<RuntimeException>sneakyThrow(e);
        }
        Application.getAppletContext().showDocument(destination, target);
      }
      return;
    }

    try {
      CommandInfo commandInfo = null;
      DataHandler dataHandler = new DataHandler(this);

      // 1. Get the command info from the user preferred command map
      if (useCommandMap) {
        // The internal map is loaded by name and created through its no-argument constructor.
        Class cl = Class.forName("com.velvalix.shared.framework.InternalCommandMap");
        CommandMap commandMap = (CommandMap) cl.newInstance();
        dataHandler.setCommandMap(commandMap);
        commandInfo = dataHandler.getCommand("view");
      }

      // 2. Get the command from the platform specific command map
      if (commandInfo == null) {
        // Only an "x86" os.arch has a platform command map; any other architecture fails the
        // assertion.
        String arch = System.getProperty("os.arch");
        if (arch.equals("x86")) {
          Class cl = Class.forName("com.velvalix.shared.framework.win32.Win32CommandMap");
          CommandMap commandMap = (CommandMap) cl.newInstance();
          dataHandler.setCommandMap(commandMap);
          commandInfo = dataHandler.getCommand("view");
        } else {
          Asserts.assertWithMessage(false, "Platform not supported yet.");
        }
      }

      // 3. Verify
      Asserts.assertWithMessage(commandInfo != null, "View command wasn't found");
      // The command object is created through the data handler with this class's loader.
      Object object = commandInfo.getCommandObject(dataHandler, getClass().getClassLoader());
      Asserts.assertWithMessage(object != null, null);

      // 4. Do the deed
      if (object instanceof Win32Viewer) {
        ((Win32Viewer) object).open();
      } else if (object instanceof Component) {
        JFrame frame = new JFrame(id != null ? id : "");
        frame.getContentPane().add((Component) object, BorderLayout.CENTER);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        int width  = 320;
        int height = 480;
        // The frame is centered, e.g. on a 1920 by 1080 screen a 320 by 480 frame is placed at
        // 800, 300.
        frame.setBounds((screen.width - width) / 2, (screen.height - height) / 2, width, height);
        frame.setVisible(true);
      }
    }
    catch (FrameworkException2 e) {
      // FrameworkException2 passes through as is; any other failure, including checked reflection
      // exceptions, is logged and rethrown unchecked.
      throw e;
    }
    catch (Exception e) {
      System.out.println("Exception = " + e);
      throw DocumentDataSource.<RuntimeException>sneakyThrow(e);
    }
  }

  /**
   * Stops using the internal command map when viewing.
   */
  public final void resetCommandMap(boolean forced) {
    useCommandMap = false;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original exception is thrown unchanged; the
    // RuntimeException return type only lets callers write throw so the compiler sees the path
    // end.
    throw (T) thrown;
  }
}
