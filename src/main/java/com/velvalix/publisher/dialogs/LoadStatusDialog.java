/*
 * Modal dialog that reports the progress and outcome of the owner's importer. It registers for
 * importer event 1, and each update queues scaled progress for the bar on the Swing thread. When
 * the importer leaves state 1, the Close button is enabled. State 3 only completes the bar. Any
 * other end state builds a text report of loaded pages, images, errors and warnings, shows it in
 * the results area, and writes it with a timestamp to load_results.txt. show() resets counters and
 * widgets first, so the same dialog can be shown for each load.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.BaseDialog;
import com.velvalix.shared.ui2.RelativeConstraint;
import com.velvalix.shared.ui2.RowUpdateListener;
import com.velvalix.shared.ui2.SizeRegistry;
import com.velvalix.shared.ui2.SwingHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

final class LoadStatusDialog extends BaseDialog implements RowUpdateListener
{
	/**
	 * Disabled on every show and re-enabled by update once the importer's state is no longer 1.
	 */
	private JButton closeButton;
	private JLabel statusLabel;

	/**
	 * Range 0 to 100. update scales the importer's progress by 0.8 and posts 100 when the load
	 * ends.
	 */
	JProgressBar progressBar;
	JTextArea resultsArea;
	JScrollPane resultsScroll;

	/**
	 * Sum of the six backslash, unresolved and missing counts, computed when a load ends and reset
	 * to 0 by show.
	 */
	private int errorCount;
	/**
	 * Taken from the importer's external-link count when a load ends.
	 */
	private int warningCount;
	/**
	 * Relative path, so the report is written into the process's working directory.
	 */
	private File resultsFile;

	/**
	 * Source of the importer and the frame used for the warning box. It is also handed to the
	 * results scroll pane and the close listener.
	 */
	private PublishSetupDialog owner4;
    
	public LoadStatusDialog( PublishSetupDialog owner, JFrame parent )
	{
		super( parent, Messages.getMessages().getString( "Load_Status" ), true );

		this.owner4 = owner;

		// The importer must exist before construction, because the dialog subscribes to it at the
		// end of the constructor.
		Asserts.assertCondition(owner.importer != null);

        setResizable( false );

		// The registry serves both as this panel's layout and as the place where stretch settings
		// are set for its components.
		SizeRegistry registry = new SizeRegistry();

		JPanel buttonPanel = new JPanel( registry );
		buttonPanel.setBorder( new EmptyBorder( 7, 7, 7, 7 ) );
		getContentPane().add( buttonPanel, BorderLayout.CENTER );

		JLabel progress = new JLabel( Messages.getMessages().getString( "Progress:" ) );
		buttonPanel.add( progress );

		progressBar = new JProgressBar();
		progressBar.setMinimum( 0 );
		progressBar.setMaximum( 100 );
		buttonPanel.add( progressBar, new RelativeConstraint( progress, 2, 0, 102, 7 ) );
		registry.setStretch( progressBar, 1 );

		JLabel results = new JLabel( Messages.getMessages().getString( "Results:" ) );
		buttonPanel.add( results, new RelativeConstraint( progress, 6, 0, 101, 15 ) );
        
        // Read-only, word-wrapped text 40 columns wide. With no horizontal bar, long report lines
        // wrap instead of running off the side.
        resultsArea = new JTextArea();
        resultsArea.setColumns( 40 );
        resultsArea.setLineWrap( true );
        resultsArea.setWrapStyleWord( true );
        resultsArea.setMargin( new Insets( 3, 5, 3, 5 ) );
		resultsArea.setEditable( false );
		resultsArea.setBackground( SystemColor.control );

		resultsScroll = new ResultsScrollPane( owner, resultsArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		resultsScroll.setBackground( SystemColor.control );
		Dimension size = resultsScroll.getPreferredSize();
		// Keeps the width the pane computed from the 40 columns but fixes the preferred height at
		// 150 pixels.
		resultsScroll.setPreferredSize( new Dimension( size.width, 150 ) );
		registry.setStretch( resultsScroll, 1 );
		buttonPanel.add( resultsScroll, new RelativeConstraint( results, 6, 0, 101 ) );

		// A single space instead of an empty string gives the label a text line, so it keeps its
		// height before any status appears.
		statusLabel = new JLabel( " " );
		buttonPanel.add( statusLabel, new RelativeConstraint( resultsScroll, 6, 0, 101, 10 ) );
		registry.setStretch( statusLabel, 1 );

		closeButton = new JButton( Messages.getMessages().getString( "Close" ) );
		closeButton.setMnemonic( 'C' );
		closeButton.addActionListener( new CloseDialogListener( this, owner ) );
		buttonPanel.add( closeButton, new RelativeConstraint( statusLabel, 4, 2, 101, 10 ) );

		// Layout is complete before the observer is registered, so update only runs once every
		// widget exists.
		pack();

		// The dialog listens for importer event 1 only; update asserts that.
		owner.importer.addObserver( this, 1 );

		// Resolved against the working directory when written. The status label later shows its
		// canonical path.
		resultsFile = new File( "load_results.txt" );
	}

	/**
	 * Accessor for the current error count.
	 */
	public final int inheritKeyBindings()
	{
		return errorCount;
	}

	@Override
	public final void show()
	{
		// Clears everything from any previous load before super.show(), so each display starts
		// from an empty bar, empty results and zero counts.
		progressBar.setValue( 0 );
		resultsArea.setText( "" );
		resultsArea.revalidate();
		errorCount = 0;
		warningCount = 0;

		statusLabel.setText( " " );

		// Re-enabled by update once the importer's status is no longer 1.
		closeButton.setEnabled( false );

		super.show();
	}

	/**
	 * Progress, results and button changes are queued through postStatus and SwingHelper instead
	 * of being set directly here.
	 */
	public final void update( int event, Object source )
	{
		// Only the owner's importer and event 1 are expected, matching the subscription made in
		// the constructor.
		Asserts.assertCondition(source == owner4.importer && event == 1);

		// The product is truncated: a progress of 57 gives 45.6, which is posted as 45. The bar
		// only reaches 100 when the load ends.
		int progress = (int)( owner4.importer.getProgress() * 0.8 );

		postStatus( progress, owner4.importer.getStatusMessage() );

		// The code treats any state other than 1 as the end of the load and makes Close usable.
		if ( owner4.importer.getState() != 1 )
		{
			SwingHelper.setEnabledLater(closeButton, true);

			// In state 3 the bar is filled, and no report is built, shown or written.
			if ( owner4.importer.getState() == 3 )
			{
				postStatus( 100, null );
				return;
			}

			// Example: one backslash link and two missing images, with every other count zero,
			// give an errorCount of 3.
			errorCount   = owner4.importer.getBackslashImageCount() +
							owner4.importer.getBackslashLinkCount() +
							owner4.importer.getUnresolvedImageCount() +
							owner4.importer.getUnresolvedLinkCount() +
							owner4.importer.getMissingImageCount() +
							owner4.importer.getMissingLinkCount();
			warningCount = owner4.importer.getExternalLinkCount();

			// The warning box opens directly from update, before the report is posted to the
			// dialog.
			if ( errorCount > 0 )
			{
				String msg = Messages.getMessages().getString( "The_HTML_files_contain_errors;_they_cannot_be_loaded_as_custom_feature_pages." );
				JOptionPane.showMessageDialog( owner4.appFrame, msg, owner4.appFrame.getName(), JOptionPane.WARNING_MESSAGE );
			}

			StringBuffer buf = new StringBuffer();

			// Write the summary first.
			
			buf.append( "--------------------\n" );
			buf.append( "Load Summary\n" );
			buf.append( "--------------------\n\n" );

			int fileCount  = owner4.importer.getPageCount();
			int imageCount = owner4.importer.getDependencyCount();

			buf.append( fileCount + " HTML file(s) and " + imageCount + 
							" image file(s) were loaded.\n" );
			buf.append( "There were " + errorCount + " error(s) and " + warningCount + 
								" warning(s).\n\n" );

			buf.append( "--------------------\n" );
			buf.append( "File Details\n" );
			buf.append( "--------------------\n\n" );

			buf.append( "Main directory: " + owner4.importer.getRootDir() + "\n\n" );
			buf.append( "Index file: " + owner4.importer.getCurrentPath() + "\n\n" );

			buf.append( "HTML files:\n" );

			// Each page entry is a String array, and only its first element, the file name, is
			// listed.
			Enumeration e = owner4.importer.getPages();

			while ( e.hasMoreElements() )
			{
				String[] filenameData = (String[])e.nextElement();

				buf.append( "- " + filenameData[0] + "\n" );
			}

			buf.append( "\n" );

			buf.append( "Image files:\n" );

			e = owner4.importer.getDependencies();

			while ( e.hasMoreElements() )
			{
				String[] filenameData = (String[])e.nextElement();

				buf.append( "- " + filenameData[0] + "\n" );
			}

			buf.append( "\n" );

			// The rest of this method checks for errors and warnings and formats the
			// output appropriately.

			if ( errorCount > 0 || warningCount > 0 )
			{
				// This heading appears only when there is at least one error or warning. Each
				// section below checks its own counts.
				buf.append( "--------------------\n" );
				buf.append( "Errors & Warnings\n" );
				buf.append( "--------------------\n\n" );
			}

			if ( owner4.importer.getBackslashImageCount() > 0 || 
					owner4.importer.getBackslashLinkCount() > 0 )
			{
				buf.append( 	"Error(s): the following links must use '/' instead of '\\' "
									+ "for referencing other content pages or images:\n" );

				Enumeration elem = owner4.importer.getBackslashImages();

				while ( elem.hasMoreElements() )
				{
					// Every problem entry is printed as element 1, a colon, then element 0.
					String[] data = (String[])elem.nextElement();

					buf.append( "- " + data[1] + ": " + data[0] + "\n" );
				}

				elem = owner4.importer.getBackslashLinks();

				while ( elem.hasMoreElements() )
				{
					String[] data = (String[])elem.nextElement();

					buf.append( "- " + data[1] + ": " + data[0] + "\n" );
				}

				buf.append( "\n" );
			}
		
			if ( owner4.importer.getUnresolvedImageCount() > 0 || 
					owner4.importer.getUnresolvedLinkCount() > 0 )
			{
				buf.append( 	"Error(s): the following links reference files outside of the"
									+ " main directory. All referenced files must be in the main "
									+ "directory or its subdirectories.\n" );

				Enumeration elem = owner4.importer.getUnresolvedImages();

				while ( elem.hasMoreElements() )
				{
					String[] data = (String[])elem.nextElement();

					buf.append( "- " + data[1] + ": " + data[0] + "\n" );
				}

				elem = owner4.importer.getUnresolvedLinks();

				while ( elem.hasMoreElements() )
				{
					String[] data = (String[])elem.nextElement();

					buf.append( "- " + data[1] + ": " + data[0] + "\n" );
				}

				buf.append( "\n" );
			}
		
			if ( owner4.importer.getMissingImageCount() > 0 || 
					owner4.importer.getMissingLinkCount() > 0 )
			{
				buf.append( 	"Error(s): the following links reference files that were not accessible:\n" );

				Enumeration elem = owner4.importer.getMissingImages();

				while ( elem.hasMoreElements() )
				{
					String[] data = (String[])elem.nextElement();

					buf.append( "- " + data[1] + ": " + data[0] + "\n" );
				}

				elem = owner4.importer.getMissingLinks();

				while ( elem.hasMoreElements() )
				{
					String[] data = (String[])elem.nextElement();

					buf.append( "- " + data[1] + ": " + data[0] + "\n" );
				}

				buf.append( "\n" );
			}

			if ( owner4.importer.getExternalLinkCount() > 0 )
			{
				buf.append( 	"Warning(s): the following links reference external sources; they "
									+ "will not be accessible inside of feature column pages.\n" );

				Enumeration elem = owner4.importer.getExternalLinks();

				while ( elem.hasMoreElements() )
				{
					String[] data = (String[])elem.nextElement();

					buf.append( "- " + data[1] + ": " + data[0] + "\n" );
				}

				buf.append( "\n" );
			}

			String results = buf.toString();

			// The same text goes to the results area and, below, to the file.
			postStatus( 100, results );

			try
			{
				// FileWriter replaces any earlier results file rather than appending to it.
				FileWriter writer = new FileWriter( resultsFile );

				DateFormat dateFormat = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT, Application.getLocale() );
				String date = dateFormat.format( new Date() );

				// The timestamp line appears only in the file, not in the dialog.
				writer.write( "Results written on " + date + ".\n\n" );
				writer.write( results );

				writer.close();

				String str = Messages.getMessages().getString( "Results_saved_to" );

				// The canonical path is shown only after the write and close have succeeded.
				SwingHelper.setTextLater(statusLabel, MessageFormat.format( str, new Object[] {resultsFile.getCanonicalPath()} ) );
			}
			catch ( IOException ioe )
			{
				// A write failure is only printed to standard output. The report stays in the
				// dialog, and the status label keeps its previous text.
				System.out.println( "Exception while writing results: " + ioe );
			}
		}
	}

	private void postStatus( int progress, String results )
	{
		// invokeLater runs queued tasks in order, so a later post always lands after an earlier
		// one on the event thread.
		SwingUtilities.invokeLater(new LoadResultsRunnable( this, progress, results ) );
	}
}
