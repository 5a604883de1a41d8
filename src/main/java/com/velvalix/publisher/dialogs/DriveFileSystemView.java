package com.velvalix.publisher.dialogs;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * File system view for the export directory chooser. It is the platform's view, except that the
 * floppy drive root A:\ is given as a RootDirectoryFile, so the drive is never probed.
 */
final class DriveFileSystemView extends FileSystemView
{
	private FileSystemView system = FileSystemView.getFileSystemView();

	DriveFileSystemView( PublishSetupDialog owner )
	{
	}

	@Override
	public final File createNewFolder( File containingDir ) throws IOException
	{
		return system.createNewFolder( containingDir );
	}

	@Override
	public final File[] getRoots()
	{
		File[] roots = system.getRoots();
		for ( int i = 0; i < roots.length; i++ )
		{
			if ( roots[i].getPath().equalsIgnoreCase( "A:\\" ) )
			{
				roots[i] = new RootDirectoryFile( this );
			}
		}
		return roots;
	}
}
