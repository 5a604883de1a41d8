/*
 * Export tool that adds extra format options, read from applet parameters, to the base export
 * dialog. Up to two document-export entries appear when the export_feature flag is on, followed in
 * every case by an entry for copying document IDs to the clipboard. The options carry the integer
 * codes 2, 4 and 3. createCommand builds a DocumentExportCommand from a document selection and an
 * integer.
 */
package com.velvalix.publisher.dialogs;

import com.velvalix.publisher.command.DocumentExportCommand;
import com.velvalix.publisher.Messages;
import com.velvalix.shared.Application;
import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;
import com.velvalix.shared.model.Document;
import com.velvalix.shared.ui.ExportDialog;
import com.velvalix.shared.ui.ExportTool;

public final class ExportDocsMenu extends ExportTool
{
	public ExportDocsMenu( MainFrame framework )
	{
		super( framework );
	}

	@Override
	protected final void configureDialog( ExportDialog dialog )
	{
		super.configureDialog( dialog );

		// Add the document export options when the export feature is turned on.

		if ( Application.getAppletBooleanParameter( "export_feature", false ) )
		{
			// This label has no fallback, and its charAt(0) also supplies the default mnemonic.
			// When the feature is on, the parameter must therefore be present and non-empty, or
			// charAt fails.
			String displayString = Application.getAppletParameter( "export_docs_label" );

			dialog.addFormatOption(	displayString,
																	Application.getAppletCharParameter( "export_docs_mnemonic", displayString.charAt( 0 ) ),
																	2,
																	false	);

			// The second option is added only when its label parameter exists, and its mnemonic
			// defaults to that label's first character.
			if ( ( displayString = Application.getAppletParameter( "export_docs_label_2" ) ) != null )
			{
				dialog.addFormatOption(	displayString,
																		Application.getAppletCharParameter( "export_docs_mnemonic_2", displayString.charAt( 0 ) ),
																		4,
																		false	);
			}
		}

		// Now add the option for exporting titles to the clipboard.

		String clipText = Application.getAppletParameter( "titles_to_clipboard_label", null );

		// An absent or empty label falls back to the localized message, so charAt(0) below has a
		// character to read.
		if ( clipText == null || clipText.length() == 0 )
		{
			clipText = Messages.getMessages().getString( "Copy_Document_IDs_to_Clipboard" );
		}

		char mnemonic = Application.getAppletCharParameter( "titles_to_clipboard_mnemonic", clipText.charAt( 0 ) );

		dialog.addFormatOption( clipText, mnemonic, 3, false );
	}

	@Override
	protected final Command createCommand( Document[] selection, int intData )
	{
		return new DocumentExportCommand( selection, intData );
	}
}
