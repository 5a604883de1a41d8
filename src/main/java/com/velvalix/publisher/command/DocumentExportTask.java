/*
 * Background work for DocumentExportCommand, run on its own SessionThread. Modes 2 and 4 mark the
 * documents' labels, gather each document's link, turn the links into ids, post them one per line
 * to a webapp service named by an applet parameter, and on an OK reply open a page in the browser;
 * mode 3 marks labels and puts the documents' titles on the system clipboard. Each path that
 * finishes empties the status line, removes the command from the CommandQueue and completes the
 * session, either inline or through reportFailure, which also shows a warning dialog and gives
 * focus back to the component passed at construction.
 */
package com.velvalix.publisher.command;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;
import com.velvalix.shared.command.CommandQueue;
import com.velvalix.shared.command.SessionThread;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.DocumentDataSource;
import com.velvalix.shared.model.LabelTable;
import com.velvalix.shared.model.ProgressItem;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

final class DocumentExportTask extends SessionThread implements ClipboardOwner
{         
    /**
     * Given focus again in reportFailure, so it must not be null when a failure is reported.
     */
    private Component focusComponent;
    private DocumentExportCommand command;
    
    public DocumentExportTask(DocumentExportCommand command, ProgressItem tracker, Component focusComponent) 
    {
        super(tracker);
        
        this.command = command;
        this.focusComponent = focusComponent;
    }

    @Override
    public final void run()
    {      
    	if (command.mode == 2 || 
    			command.mode == 4) 
    	{
	        // The session may be null, hence the check before each advance on this path.
	        MainFrame.openFile(Messages.getMessages().getString("Loading_document_list..."));
	        
	        if (getSession() != null)
	        	getSession().advance(0.1);	        
	        
	        // Uids are gathered in document order so markLabels can flag every exported document
	        // with 64; the clipboard path passes 32 instead.
	        int[] docIds = new int [command.documents.length];	        
	        for (int i = 0; i < docIds.length; i++)
	            docIds[i] = command.documents[i].getUid();
	        
	        LabelTable labels = MainFrame.getProject().getRenderer();
	        labels.markLabels(docIds, 64);
	        
	        if (getSession() != null)
	        	getSession().advance(0.2);	        
		
	        String[] docLinks = new String[command.documents.length];		        
			
		    // Any null or blank link aborts the whole export: docLinks becomes null, reportFailure
		    // does the cleanup, and the null array makes the rest of run do nothing. For three
		    // documents where the second has an empty link, the third is never read.
		    for (int docI = 0; docI < docLinks.length; docI++) 
		    {
		        docLinks[docI] = command.documents[docI].getLink();
		        
		        if (docLinks[docI] == null || docLinks[docI].trim().length() == 0)
		        {
		            docLinks = null;
		            
		            reportFailure(MessageFormat.format(
		            		Messages.getMessages().getString("The_URL_of_the_document_could_be_retrieved"), 
		            		command.documents[docI].getTitle()));		            
		            
		            break;
		        }
		    }
	    
	        if (docLinks != null && getSession() != null)
	        	getSession().advance(0.2);	        	    
	    
		    if (docLinks != null)		        
		    {
		        BufferedReader in = null;
		        DataOutputStream out = null;
		        
		        // communicate with the webapp
		        String docsServiceUri;
		        String pageUri;
		        
		        try
		        {
		            // The service path is a required applet parameter; a missing one is thrown
		            // into the catch below, so it ends as the generic webapp failure message.
		            if ((docsServiceUri = Application.getAppletParameter(
		                    "export_docs_method")) == null)
		            {
		                throw new Exception("PARAM_EXPORT_DOCS_METHOD_URI is not specified");
		            }
		            
		            MainFrame.openFile(MessageFormat.format(
		            		Messages.getMessages().getString("Connecting_to_webapp_url"), docsServiceUri));  
		                        
		            //	Make a direct connection to the webapp service
		            URL serviceURL = new URL(Application.getCodeBase(), docsServiceUri);                        
		            
		            // Caching is off and output is enabled so the id list can be written as the
		            // request body in plain text.
		            URLConnection connection = serviceURL.openConnection();
		            connection.setUseCaches(false);
		            connection.setDoOutput(true);		            
		            connection.setRequestProperty("Content-Type", "text/plain");
		            
		            out = new DataOutputStream(connection.getOutputStream());
		            
		          	// substitute document ids for the document links and write them, one id per line
		            for (int docI = 0; docI < docLinks.length; docI++) 
		            {
		                // A link for which substituteDocId returns null writes nothing, so the
		                // body can hold fewer lines than there are documents.
		                String docId = DocumentDataSource.substituteDocId(docLinks[docI]);
		                
		                if (docId != null) 
		                    out.writeBytes(docId + "\n");                                    
		            }
		            
		            // The body is finished and closed before the reply is read; setting out to
		            // null keeps the finally block from closing it again.
		            out.close();		            
		            out = null;
		            
	                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		            
		            // Only the first reply line is read; anything after it is ignored.
		            String responseLine = in.readLine();
		            
		            in.close();
		            in = null;          	
		            
		            // A missing line or one not starting with OK goes to the catch and ends as a
		            // failure.
		            if (responseLine == null)
		                throw new Exception("Response from the webapp is not RESPONSE_OK");
		            else if (!responseLine.startsWith("OK"))
		                throw new Exception("Response from the webapp is not RESPONSE_OK");
		            
		            // Text after OK names the page to open: the reply OK abc7 gives substring(3) =
		            // abc7, dropping the one character right after OK. A bare OK is still a
		            // success but opens no page.
		            if (responseLine.length() > "OK".length() ) 
		            {
		                // the rest of the response line is appended to the webapp page uri
		                String editorIdentifier = responseLine.substring("OK".length() + 1);
		                
		                // Mode 2 reads export_docs_page and export_docs_target; mode 4, the only
		                // other mode on this path, reads the _2 variants. The target defaults to
		                // _blank when its parameter is absent.
		                if (command.mode == 2)                        
		                    pageUri = Application.getAppletParameter("export_docs_page");
		                else
		                    pageUri = Application.getAppletParameter("export_docs_page_2");		                        
		                
		                if (pageUri == null)
		                    throw new Exception("PARAM_EXPORT_DOCS_PAGE_URI is not specified");
		                
		                String targetFrame;
		                
		                if (command.mode == 2)
		                	targetFrame = Application.getAppletParameter("export_docs_target", "_blank");
		                else
		                	targetFrame = Application.getAppletParameter("export_docs_target_2", "_blank");
		                
		                // The identifier is appended unchanged to the page parameter and resolved
		                // against the code base, so a page of edit?id= with abc7 gives
		                // edit?id=abc7 under the code base.
		                URL docPageURL = new URL(Application.getCodeBase(), pageUri + editorIdentifier);
		                
		                // Display the webapp page
		                Application.getAppletContext().showDocument(docPageURL, targetFrame);
		            }            
		        }
		        catch (Exception e)
		        {
		            // Every failure from the parameter lookup to showDocument lands here; the
		            // return skips the success cleanup below because reportFailure already removed
		            // the command and completed the session, while the finally block still closes
		            // any stream left open.
		            e.printStackTrace();
		            reportFailure(Messages.getMessages().getString("Failed_to_communicate_with_webapp"));
		            return;
		        }
		        finally
		        {
		            // The writer and reader are still open only if an exception came before their
		            // explicit close.
		            if (out != null)
		            {
		                try
		                {
		                    out.close();
		                }
		                catch (Exception ignore)
		                {}
		            }
		            
		            if (in != null)
		            {
		                try
		                {
		                    in.close();
		                }
		                catch (Exception ignore)
		                {}
		            }
		        }
		
		        MainFrame.openFile(""); // empty the status line and close the UI
		        // Success cleanup mirrors reportFailure without the dialog and the focus request.
		        CommandQueue.getInstance().removeCommand(command);
		        
		        if (getSession() != null)
		        	getSession().complete();			        
		    }
    	}
    	else if (command.mode == 3) 
    	{
    		// Mode 3 skips the loading status message that modes 2 and 4 show first.
    		copyUrlsToClipboard();
    	}
    }

	/**
	 * Same shape as the export path, but each document's title is read instead of its link; a null
	 * or blank title aborts through reportFailure in the same way, leaving docLabelUrls null.
	 */
	private void copyUrlsToClipboard() {
        if (getSession() != null)
        	getSession().advance(0.1);	        
        
        int[] docIds = new int [command.documents.length];	        
        for (int i = 0; i < docIds.length; i++)
            docIds[i] = command.documents[i].getUid();
        
        LabelTable labels = MainFrame.getProject().getRenderer();
        labels.markLabels(docIds, 32);
        
        if (getSession() != null)
        	getSession().advance(0.2);	        
	
        String[] docLabelUrls = new String[command.documents.length];		        
		
	    for (int docI = 0; docI < docLabelUrls.length; docI++) 
	    {
	        docLabelUrls[docI] = command.documents[docI].getTitle();
	        
	        if (docLabelUrls[docI] == null || docLabelUrls[docI].trim().length() == 0)
	        {
	        	docLabelUrls = null;
	            
	            reportFailure(MessageFormat.format(
	            		Messages.getMessages().getString("The_URL_of_the_document_could_be_retrieved"), 
	            		command.documents[docI].getTitle()));	
	            
	            break;
	        }
	    }
    
        if (docLabelUrls != null && getSession() != null)
        	getSession().advance(0.2);	        	    
    
	    if (docLabelUrls != null)		        
	    {
	    	// put the urls in the clipboard, one per line
	        StringBuffer urlText = new StringBuffer(docLabelUrls.length * 20);	        
	        
			for (int i = 0; i < docLabelUrls.length; i++) 
			{
				// Each title is trimmed and followed by a newline, so titles " Alpha " and "Beta"
				// give the text "Alpha\nBeta\n".
				urlText.append(docLabelUrls[i].trim());
				urlText.append('\n');
			}
	        
	        // put the strings into the system clipboard.
	        StringSelection selection = new StringSelection(urlText.toString());
	        // This task is passed as the clipboard owner; its lostOwnership does nothing.
	        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, this);	        
	
	        MainFrame.openFile(""); // empty the status line and close the UI
	        CommandQueue.getInstance().removeCommand(command);
	        
	        if (getSession() != null)
	        	getSession().complete();			        
	    }
    	
	}
	
	public final void lostOwnership(Clipboard arg0, Transferable arg1)
	{
	}

	/**
	 * Shared abort path: sets the Export_aborted status, shows message in a warning dialog titled
	 * with the main frame's name unless message is null, gives focus back, removes the command and
	 * completes the session. Callers must not repeat that cleanup afterwards.
	 */
	private void reportFailure(String message)
    {	    		    
        MainFrame.openFile(Messages.getMessages().getString("Export_aborted"));            
        
        if (message != null)
        {
	        JOptionPane.showMessageDialog(MainFrame.getInstance(), message, 
	                MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);        
        }
        
        focusComponent.requestFocus();
        CommandQueue.getInstance().removeCommand(command);
        
        if (getSession() != null)
        	getSession().complete();	        
    }	
    
}
