package com.velvalix.publisher.dialogs;

import java.io.File;

final class RootDirectoryFile extends File
{
	public RootDirectoryFile( DriveFileSystemView owner )
	{
		super( "A:\\" );
	}

	// Always reports itself as a directory.

	@Override
	public final boolean isDirectory()
	{
		return true;
	}
}
