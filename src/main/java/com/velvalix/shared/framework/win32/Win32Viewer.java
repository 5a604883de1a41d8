package com.velvalix.shared.framework.win32;

import com.velvalix.shared.framework.CommandTarget;
import com.velvalix.shared.framework.FrameworkException;
import com.velvalix.shared.framework.FrameworkException2;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocumentDataSource;
import com.velvalix.shared.ui2.Asserts;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.swing.JFrame;

/**
 * Opens a document with an external application through native methods. setCommandContext must be
 * called before open.
 */
public class Win32Viewer implements CommandTarget
{
    private DataHandler dataHandler;

    /**
     * Construct an instance
     */
    public Win32Viewer()
    {
    }

    /**
     * @see CommandTarget#setCommandContext(String, DataHandler)
     */
    public void setCommandContext(String verb, DataHandler dh)
    {
        // Only the data handler is kept; the verb is checked but not stored.
        Asserts.assertWithMessage(verb != null && dh != null, null);
        dataHandler = dh;
    }
    
    
    /**
     * @see CommandTarget#open()
     */
    public final void open() throws FrameworkException, FrameworkException2, IOException
    {
        // Fails if open is called before setCommandContext.
        Asserts.assertWithMessage(dataHandler != null, null);
        
        try
        {
            final DocumentDataSource dds = (DocumentDataSource) dataHandler.getDataSource();
            final String contentType = dataHandler.getContentType();
            String extension = getExtension(contentType);
            
            if (extension == null && dds.getSourceType() == 2)
            {
                // The content type is not recognized but this is a file-based
                // data source, so pick off the extension from the file name.
                File f = dds.getFile();
                StringTokenizer st = new StringTokenizer(f.getName(), ".");
                
                // With more than one token the last becomes the extension, e.g. "report.v2.txt"
                // gives ".txt". A name without a dot leaves it null.
                if (st.countTokens() > 1)
                {
                    // There is likely an extension that we should pick off.
                    // Remember that the last token is the extension itself.
                    while(st.hasMoreElements())
                    {
                        extension = "." + st.nextToken();
                    }
                }
            
                // Check whether or not the extension we found exists in the registry.
                // If not, reset it back to null.
                if (!extensionExists(extension))
                {
                    extension = null;
                }
            }
            
            // Whether the file is opened through the viewer registered for its extension.
            boolean useViewFile = false;
            ViewWithDialog ext = null;
            
            if (extension == null)
            {
                // If the system could not find the extension for the content type,
                // show the viewer selection dialog and prompt the user to select an
                // application to view the data with.
	            if (dds.isModified())
	            {
	                // The data has been modified.
	                throw new FrameworkException2();
	            }

	            // ViewWithDialog requires a non-null parent, so a bare frame stands in when no
	            // main frame exists.
	            JFrame parentFrame = MainFrame.getInstance();
	            boolean standInFrame = (parentFrame == null);
	            
	            if (parentFrame == null)
	            {
	                // No main frame is available.
	                parentFrame = new JFrame();
	            }
	            
	            ext = new ViewWithDialog(contentType, parentFrame);
	            ext.setVisible(true);
	            ext.dispose();
	            if (standInFrame)
	            {
	                parentFrame.dispose();
	            }
	            // inheritKeyBindings returns whether the dialog was cancelled; nothing is opened
	            // then.
	            if (ext.inheritKeyBindings())
	            {
	                // Do nothing since the user changed his mind.
	                return;
	            }
	            else if (ext.isAlwaysUse())
	            {
	                // Add the content type to the list of those managed by the system.
	                extension = ext.getDefaultExtension();
	                // substring(1) drops the leading dot, so ".xyz" is described as "XYZ File".
	                // The registered command line is the application and its parameters joined by
	                // a space.
	                registerFileType(contentType, extension.substring(1).toUpperCase() + " File", extension, ext.getApplication() + " " + ext.getParameters());
	                useViewFile = true;
	            }
            }
            else
            {
                // The system knows an extension for this type, so the viewer registered for it
                // opens the file.
                useViewFile = true;
            }
            
            // Set the file to open, either by applying the extension or the default view file,
            // depending on whether or not the content type is managed by the system.
            File dataloc = (useViewFile ? dds.getViewFile(extension) : dds.getDefaultViewFile());
            
            // Open it.
            int ret;
            // useViewFile is false only when the dialog was shown without always-use, so ext is
            // non-null in the else branch.
            if (useViewFile)
            {
                ret = view(dataloc.getAbsolutePath());
            }
            else
            {
                // Replace every %1 in the parameters with the path of the file to open.
                String path = dataloc.getAbsolutePath();
                String params = ext.getParameters();
                // e.g. params "-v "%1"" with path "C:\a.txt" becomes "-v "C:\a.txt"".
                int index = params.indexOf("%1");
                while (index != -1)
                {
                    params = params.substring(0, index) + path + params.substring(index + 2);
                    // Searching resumes after the inserted path, so a "%1" inside the path itself
                    // is not replaced.
                    index = params.indexOf("%1", index + path.length());
                }
                ret = launch(ext.getApplication(), params);
            }
            // The native calls return 0 on success; any other value is an error code.
            if (ret != 0)
            {
                System.out.println("Failed to launch external application: error = " + ret);
                throw new FrameworkException();
            }
        }
        catch(UnsatisfiedLinkError ex)
        {
            // Native methods fail this way when the library did not load in the static
            // initializer.
            System.out.println("UnsatisfiedLinkError=" + ex);
            throw new FrameworkException();
        }
    }
    
    /**
     * Returns the file extension registered with the system for a given content type.
     * 
     * @param contentType The content type to retrieve the extension for.
     * @return the file extension for the given content type.
     */
    public static native String getExtension(String contentType);
    
    /**
     * Checks whether or not a file extension is registered on the host system's registry.
     * 
     * @param extension the extension to check.
     * @return <code>true</code> if the extension exists for another file type.
     */
    public static native boolean extensionExists(String extension);
    
    
    /**
     * Add the given file type to the list of those managed by the system.
     * 
     * @param mimeType type of the content being registered.
     * @param description user-friendly description of that content type.
     * @param extension extension that the files of that type should have when stored by the system.
     * @param application command line used to view files of this mime type.
     */
    public static native void registerFileType(
        String mimeType,
        String description,
        String extension,
        String application
    );
    
    
    /**
     * Opens the specified file using the application registered with the system for the file's type.
     * 
     * @param file file to open.
     * @return 0 on success, an error code otherwise.
     */
    public static native int view(String file);
    
    /**
     * Launch the specified application program.
     * @param path path to the application file to be launched.
     * @param parameters command-line parameters to pass to the launched application.
     * @return 0 on success, an error code otherwise.
     */
    public static native int launch(String path, String parameters);

    /**
     * Loads the native library once per class. A load failure is only printed; each later native
     * call then throws UnsatisfiedLinkError, which open turns into a FrameworkException.
     */
    static
    {
        try
        {
            System.loadLibrary("Win32Viewer");
        } 
        catch(UnsatisfiedLinkError ex)
        {
            System.out.println("UnsatisfiedLinkError = " + ex);
        }
    }
}
