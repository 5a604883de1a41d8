/*
 * Background thread whose run deletes old temporary files through TempFile.cleanOldFiles;
 * OpenMapCommand starts one per execute.
 */
package com.velvalix.publisher.command;

import com.velvalix.shared.model.TempFile;

final class BackgroundRunner extends Thread 
{       
    BackgroundRunner(OpenMapCommand command)
    {
    }

    @Override
    public final void run() 
    {
    	TempFile.cleanOldFiles();
    }
}
