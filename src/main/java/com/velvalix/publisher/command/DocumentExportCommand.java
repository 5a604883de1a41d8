/*
 * Export command that hands modes 2, 3 and 4 to a DocumentExportTask thread, which sends documents
 * to a webapp or copies their text to the clipboard, and leaves every other mode to the inherited
 * export. The task reads the documents and mode fields directly, so they stay package-visible.
 */
package com.velvalix.publisher.command;

import com.velvalix.shared.command.ExportDocumentAction;
import com.velvalix.shared.model.Document;

/**
 * ExportDocumentAction which also sends documents to the webapp or copies their
 * URLs to the clipboard.
 */
public final class DocumentExportCommand extends ExportDocumentAction {
    
    Document[] documents;
    int mode;
    
    public DocumentExportCommand(Document[] docs, int mode) {
        super(docs, mode);
        
        this.documents = docs;
        this.mode = mode;
    }

    @Override
    public final void execute() {
        if (mode == 2 || mode == 4 || 
        		mode == 3) {
            DocumentExportTask exportTask = new DocumentExportTask(this, getTracker(), view);
            exportTask.start();
        } else {
            super.execute();
        }
    }
}
