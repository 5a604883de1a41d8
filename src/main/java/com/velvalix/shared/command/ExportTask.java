/*
 * Exports one or more documents on its own thread, choosing the format from the request's
 * sectionIndex: 0 writes reformatted plain text, 3 writes a CSV row, and any other value copies
 * each document's original data source. run handles a single document itself and passes several to
 * exportDocuments, which shows a status dialog and writes numbered files or one shared CSV file.
 * Both paths first call chooseFile, which sets the filePath field, and then add extensions to that
 * path. run maps caught exceptions to warning dialogs and then removes the request from the
 * command queue and completes the session.
 */
package com.velvalix.shared.command;

import com.velvalix.shared.Application;
import com.velvalix.shared.Messages;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.framework.win32.Win32Viewer;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.model.DocumentDataSource;
import com.velvalix.shared.model.ProgressItem;

import java.awt.FileDialog;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * Runs the ExportDocument request and sends status to the Session.
 */
final class ExportTask extends SessionThread {
	/**
	 * Set only by chooseFile as directory plus file name. Extensions are appended to it in place,
	 * and in multi-document export it serves as the prefix for numbered file names.
	 */
	private String         filePath;
	ExportDocumentAction request     = null; // user request for the task
	ExportStatusDialog     dialog;  // a dialog which gives the user the status of each doc
	/**
	 * Read under this object's lock before each document in exportDocuments, which resets it to
	 * false before its loop. When run starts with it true, run does nothing at all, not even queue
	 * removal.
	 */
	boolean                cancelled;    // used to track user cancellation when exporting multiple docs

	public ExportTask(ExportDocumentAction request, ProgressItem session) {
		super(session);
		this.request = request;
	}

	/**
	 * Runs the ExportDocument request. It reports export status to the Session.
	 */
	@Override
	public final void run() {
		if (!cancelled) {
			try {
				// Exactly one section takes the direct path. Any other count, including zero, goes
				// to exportDocuments.
				if (request.sections.length == 1) {
					Document document = request.sections[0];
					MainFrame.openFile(MessageFormat.format(
									Messages.getMessages().getString("Exporting_doc..."), document.getTitle()));
					if (getSession() != null){
								getSession().advance(0.1);
					}
					if (!chooseFile()){
						MainFrame.openFile(
										Messages.getMessages().getString("Export_is_cancelled.")
						);
					}
					else{
						MainFrame.openFile(MessageFormat.format(Messages.getMessages().getString("Updating_file..."), filePath));
						if (getSession() != null){
									getSession().advance(0.1);
						}
						// plain text export
						if (request.sectionIndex == 0){
							// The check ignores case, so "notes.TXT" is kept as is and "notes"
							// becomes "notes.txt".
							if (!filePath.toLowerCase().endsWith(".txt")){
								filePath += ".txt";
							}
							writeDocument(document, filePath);
							MainFrame.openFile(MessageFormat.format(
											Messages.getMessages().getString("Done_exporting_to_file"), filePath));
						}
						// CSV export
						else if (request.sectionIndex == 3){
							if (!filePath.toLowerCase().endsWith(".csv")){
								filePath += ".csv";
							}
							writeDocumentToCSV(document, filePath, true);
							MainFrame.openFile(MessageFormat.format(
											Messages.getMessages().getString("Done_exporting_to_file"), filePath));
						}
						// default: export the original document.
						else {
							final DocumentDataSource source = document.getOriginalDocument();

							// A source type of -1 produces a warning and writes nothing. The
							// session still advances and the request is still removed below.
							if (source.getSourceType() == -1){
								JOptionPane.showMessageDialog(MainFrame.getInstance(),
												MessageFormat.format(Messages.getMessages().getString("The_original_article_for_doc_is_not_available"),
														document.getTitle()), MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
								request.view.requestFocus();
							}
							else{
								String extension = Win32Viewer.getExtension(source.getContentType());
								// The extension is added only when the content type maps to one
								// and the path does not already end with it, ignoring case.
								if (extension != null && !filePath.toLowerCase().endsWith(extension.toLowerCase())){
									filePath += extension;
								}
								try {
									writeToStream(source, filePath);
								}
								catch (MalformedURLException mue){
									// Rethrown with the source content as its message. The outer
									// catch then shows the invalid URL warning.
									throw new MalformedURLException(source.getContent());
								}

	                            MainFrame.openFile(MessageFormat.format(
												Messages.getMessages().getString("Done_exporting_to_file"), filePath));
							}
						}
						if (getSession() != null)
                        	getSession().advance(0.8);
					}
				}
				else {
					exportDocuments(request.sections);
				}
			} catch (FileNotFoundException fne){
				System.out.println("Export aborted: exception=" + fne);
				showError(Messages.getMessages().getString("The_file_cannot_be_found."));
			} catch (UnknownHostException uhe){
				System.out.println("Export aborted: exception=" + uhe);
				showError(Messages.getMessages().getString("The_host_cannot_be_reached."));
			} catch(MalformedURLException mue){
				System.out.println("Export aborted: exception=" + mue);
				showError(Messages.getMessages().getString("The_document_location_is_not_a_valid_URL."));
			} catch (Exception e) {
				System.out.println("Export aborted: exception=" + e);
				showError(Messages.getMessages().getString("Export_is_aborted_due_to_an_unexpected_error."));
			}
			// Reached after a finished export, a cancelled file dialog, or any caught exception,
			// so the request never stays queued after run has started working.
			CommandQueue.getInstance().removeCommand(request);
			if (getSession() != null)
				getSession().complete();
		}
	}

	private void showError(String message){
	    // Passes an empty string to MainFrame.openFile before the warning dialog is shown.
	    MainFrame.openFile("");
	    JOptionPane.showMessageDialog(MainFrame.getInstance(),
				message, MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
		request.view.requestFocus();
	}

	/**
	 * Exports multiple documents to numbered files named after the chosen file.
	 */
	private void exportDocuments(Document[] documents) throws IOException {
		String title;
		StringBuilder statusText;
		MainFrame.openFile(Messages.getMessages().getString("Exporting_documents..."));
		if (getSession() != null){
					getSession().advance(0.1);
		}
		if (!chooseFile()){
			MainFrame.openFile(Messages.getMessages().getString("Export_is_cancelled."));
		}
		else {
			if (getSession() != null){
						getSession().advance(0.1);
			}
			// The dialog is created once per task and reused. Listeners are attached only at
			// creation, so repeated calls do not register duplicates.
			if (dialog == null){
				dialog = new ExportStatusDialog(request, MainFrame.getInstance());
				dialog.addWindowListener(new WindowCloseHandler(this));
				dialog.addComponentListener(new ComponentHiddenHandler(this));
			}
			dialog.centerOnOwner();
			dialog.setVisible(true);
			request.view.requestFocus();
			if (getSession() != null){
						getSession().advance(0.1);
			}
			cancelled = false;
			// The remaining 0.7 of progress is split evenly across the documents. For example, 4
			// documents gives 0.175 each.
			double progressPerDoc = 0.7 / documents.length;
			int errors = 0;
			int exported = 0;
			try {
				for (int i = 0; i < documents.length; i++) {
					long startTime = (new Date()).getTime();
					//if cancelled, then break out of loop
					synchronized(this) {
						if (cancelled){
							break;
						}
					}

					if (request.sectionIndex == 0) {
						title = documents[i].getTitle();
						title = title.replace('\n', ' '); // replace newlines with spaces
						statusText = new StringBuilder(MessageFormat.format(Messages.getMessages()
	                                        .getString("Exporting_the_document_title"), title))
								.append("\n")
								.append("(")
								.append(i+1)
								.append("/")
								.append(documents.length)
								.append(")...");
						dialog.setStatus(statusText.toString());
						// Files are numbered from 1 after the chosen path. For example, "out"
						// gives "out1.txt", "out2.txt", and so on. A chosen "out.txt" gives
						// "out.txt1.txt", because no existing extension is removed here.
						String chosenFileName = filePath + (i+1) + ".txt";
						try {
							writeDocument(documents[i], chosenFileName);
						}catch (Exception e){
							statusText.append("\n\n").append(Messages.getMessages().getString("failed_to_export"));
							dialog.setStatus(statusText.toString());
							// A write failure ends the whole loop. The finally block hides the
							// dialog, and run's catch blocks report the error.
							throw e;
						}
						statusText.append("\n\n").append(MessageFormat.format(
										Messages.getMessages().getString("saved_to_file"), chosenFileName));
						dialog.setStatus(statusText.toString());
						exported++;
					}
					else if (request.sectionIndex == 3) {
						title = documents[i].getTitle();
						title = title.replace('\n', ' '); // replace newlines with spaces
						statusText = new StringBuilder(MessageFormat.format(Messages.getMessages()
	                                        .getString("Exporting_the_document_title"), title))
								.append("\n")
								.append("(")
								.append(i+1)
								.append("/")
								.append(documents.length)
								.append(")...");
						dialog.setStatus(statusText.toString());
						// Every document goes into the same CSV file. The call with i == 0
						// truncates the file and writes the header, and later calls append one row
						// each.
						String csvFilePath = filePath;
						if (!csvFilePath.toLowerCase().endsWith(".csv")){
							csvFilePath += ".csv";
						}
						try {
							// Unlike the text branch, this branch adds no "saved_to_file" line to
							// the status.
							writeDocumentToCSV(documents[i], csvFilePath, (i == 0));
						}catch (Exception e){
							statusText.append("\n\n").append(Messages.getMessages().getString("failed_to_export"));
							dialog.setStatus(statusText.toString());
							throw e;
						}
						exported++;
					}

					//export the original document
					else{
						title = documents[i].getTitle();
						title = title.replace('\n', ' '); // replace newlines with spaces
						statusText = new StringBuilder(MessageFormat.format(Messages.getMessages()
	                                        .getString("Exporting_the_document_title"), title))
								.append("\n")
								.append("(")
								.append(i+1)
								.append("/")
								.append(documents.length)
								.append(")...");
						dialog.setStatus(statusText.toString());
						DocumentDataSource source = documents[i].getOriginalDocument();
						// A missing original only counts as an error and the loop continues. A
						// failed write, by contrast, aborts the export.
						if (source.getSourceType() == -1){
							errors++;
							statusText.append("\n\n").append(Messages.getMessages().getString("failed_to_export"));
							dialog.setStatus(statusText.toString());
						}
						else{
							String extension = Win32Viewer.getExtension(source.getContentType());
							String chosenFileName = filePath + (i+1);
							if (extension != null){
								chosenFileName += extension;
							}
							try {
								writeToStream(source, chosenFileName);
							}catch (Exception e){
								statusText.append("\n\n").append(Messages.getMessages().getString("failed_to_export"));
								dialog.setStatus(statusText.toString());
								// Each known exception type is rethrown with a more specific
								// message: the source's absolute file path or its content.
								// Anything else is rethrown unchanged.
								if (e instanceof FileNotFoundException){
									throw new FileNotFoundException(source.getFile().getAbsolutePath());
								}
								if (e instanceof MalformedURLException){
									throw new MalformedURLException(source.getContent());
								}
								throw e;
							}
							statusText.append("\n\n").append(MessageFormat.format(
											Messages.getMessages().getString("saved_to_file"), chosenFileName));
							dialog.setStatus(statusText.toString());
							exported++;
						}
					}
					// Each document is padded to take at least 100 ms. A document written in 30
					// ms, for example, sleeps 70 ms, and an interrupted sleep is ignored.
					long duration = (new Date()).getTime() - startTime;
					if (duration < 100){
						try {
						sleep(100 - duration);
						}catch(Exception jde){}
					}
					if (getSession() != null)
						getSession().advance(progressPerDoc);
				}
				// This summary covers only unavailable originals. If some documents are missing it
				// reports exported of total, and if every document is missing it shows a separate
				// message.
				if (errors>0){
					if (errors < documents.length){
						JOptionPane.showMessageDialog(MainFrame.getInstance(),
							Messages.getMessages().getString("Some_original_articles_were_not_available_for_export.")
							+ MessageFormat.format(Messages.getMessages().getString("n_of_m_docs_were_exported"),
							new Object[]{Integer.valueOf(exported), Integer.valueOf(documents.length)}), MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
					}
					else{
						JOptionPane.showMessageDialog(MainFrame.getInstance(),
							Messages.getMessages().getString("None_of_the_original_articles_were_available_for_export."),
							MainFrame.getInstance().getName(), JOptionPane.WARNING_MESSAGE);
					}
					request.view.requestFocus();
				}
				// A cancelled run reports the partial count, for example 2 of 5. Otherwise only
				// the exported count is reported.
				if (cancelled){
					MainFrame.openFile(Messages.getMessages().getString("Export_is_cancelled.")
						 + MessageFormat.format(Messages.getMessages().getString("n_of_m_docs_were_exported"), new Object[]{Integer.valueOf(exported), Integer.valueOf(documents.length)}));
				}
				else{
					MainFrame.openFile(MessageFormat.format(Messages.getMessages().getString("n_documents_were_exported."), new Object[]{Integer.valueOf(exported)}));
				}

			}finally{
				// Runs on success and on any exception, so the status dialog is never left
				// showing.
				dialog.setVisible(false);
			}
		}
	}

	/**
	 * Shows a dialog asking the user for a file name. If nothing is selected or the user cancelled, it
	 * returns false; otherwise, it returns true.
	 */
	private boolean chooseFile(){
		// This local variable hides the dialog field. The modal show call below blocks this thread
		// until the user closes the file dialog.
		FileDialog dialog = new FileDialog(MainFrame.getInstance(),
										Messages.getMessages().getString("Save_As"), FileDialog.SAVE);
		dialog.setFilenameFilter(new ExportFilenameFilter(this));
		dialog.show();
		request.view.requestFocus();
	    String directory = dialog.getDirectory();
	    String selectedFile = dialog.getFile();
		if (getSession() != null){
					getSession().advance(0.1);
		}
		// Both the directory and the file name must be non-empty. A cancelled dialog leaves the
		// name null, and filePath is left unchanged.
		if (directory != null && directory.length()>0 &&
						selectedFile != null && selectedFile.length()>0){
			filePath = directory + selectedFile;
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * Writes the given document (text) to the given filePath as a text file.
	 */
	private void writeDocument(Document document, String filePath) throws IOException {
		String text = document.getText();
		// The shared cache is used in a fixed order: parse the text, read the result, then reset.
		// The reset clears it for the next document, so reading after the reset would lose this
		// document's text.
		ExportDocumentAction.sharedCache.parse(new StringReader(text));
		text = normalizeLineEndings(ExportDocumentAction.sharedCache.getText());
		ExportDocumentAction.sharedCache.reset();

		final FileWriter writer = new FileWriter(filePath);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}

		document.clearText(128);
	}

	private static String quoteCsvField(String field) {
		// Quote any occurrence of a quote with another quote.
		int quoteIndex = field.indexOf('"');
		while (quoteIndex >= 0) {
			// Doubles each quote and then searches again past the pair just formed. For example,
			// a"b becomes a""b, and the check below then wraps it as "a""b".
			field = field.substring(0, quoteIndex) + '"' + field.substring(quoteIndex);
			quoteIndex = field.indexOf('"', quoteIndex + 2);
		}
		// If the field contains a comma, quote or line break,
		// then surround it with quotes.
		if (
			field.indexOf(',') >= 0
			|| field.indexOf('"') >= 0
			|| field.indexOf('\n') >= 0
			|| field.indexOf('\r') >= 0
		) {
			field = '"' + field + '"';
		}

		return field;
	}

	/**
	 * Writes the given document outline information to the given filePath as a comma separated value file.
	 */
	private void writeDocumentToCSV(Document document, String filePath, boolean addColumnHeader) throws IOException {
		String documentTitle = quoteCsvField(document.getTitle());

		String summary = quoteCsvField(document.getSummary());

		// The date is formatted with the date format from the system preferences, so it is never
		// quoted. A format that produces a comma would shift the columns.
		String documentDate = Application.getPreferenceData().getSystemPreferences().getDateFormat().format(document.getDate());

		final String cpuType = System.getProperty("os.arch");
		final String cpuCRLFIntel = "x86";
		// CRLF is used only when os.arch is exactly "x86". Every other value, such as "amd64",
		// gets "\n".
		final String lineTerminator = (cpuType.equals(cpuCRLFIntel)) ? "\r\n" : "\n" ;

		// Build the comma separated line, then append the line terminator suited to this Java VM.
		final boolean appendMode = !addColumnHeader;
		// Append mode is the opposite of the header flag. The header row therefore always starts a
		// fresh file, and rows without it are added to the end.
		final FileWriter writer = new FileWriter(filePath, appendMode);
		try {
			if (addColumnHeader) {
				writer.write("Document,Summary,Date" + lineTerminator);
			}
			writer.write(documentTitle + ',' + summary + ',' + documentDate + lineTerminator);
		} finally {
			writer.close();
		}
	}

	/**
	 * Returns the trimmed text with platform line endings and an empty line between lines.
	 */
	private static String normalizeLineEndings(String rawText) {
		StringBuffer buffer = new StringBuffer(rawText.length()+20);
		final String cpuType = System.getProperty("os.arch");
		final String cpuCRLFIntel = "x86";
		final String lineTerminator = (cpuType.equals(cpuCRLFIntel)) ? "\r\n" : "\n" ;
		// StringTokenizer skips empty tokens, so runs of blank lines collapse. For example,
		// "a\n\n\nb" becomes "a", a blank line, and "b", each ending with the terminator, and the
		// last token gets a single terminator.
		StringTokenizer tokenizer = new StringTokenizer(rawText.trim(), "\n");
		while (tokenizer.hasMoreElements()) {
			String token = (String) tokenizer.nextElement();
			if (tokenizer.hasMoreElements()){
				buffer.append(token + lineTerminator + lineTerminator); // 2 new lines
			}
			else {
				buffer.append(token + lineTerminator);
			}
		}
		return buffer.toString();
	}

	/**
	 * Writes the given DocumentDataSource to the given filePath.
	 */
	private static void writeToStream(DocumentDataSource source, String filePath) throws IOException {
		// Writing is delegated to the data source's saveToStream, given a new stream opened on
		// filePath. Creating that stream fails with FileNotFoundException when the path cannot be
		// opened.
		source.saveToStream(new FileOutputStream(filePath));
	}


}
