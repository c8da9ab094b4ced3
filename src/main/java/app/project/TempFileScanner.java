/*
 * Fills the inherited primary and secondary entry lists with one new, empty ActionEntity per file
 * in the session's two entry directories, which come from getEntryDir(true) and
 * getEntryDir(false).
 */
package app.project;

import app.actions.ActionHistory;
import app.history.ActionEntity;

import java.io.File;

public class TempFileScanner extends ActionHistory {

    public void loadFiles(EditSession session) {

        primaryDir = session.getEntryDir(true);
        secondaryDir = session.getEntryDir(false);

        // listFiles returns null for a missing or unreadable directory, which adds nothing.
        // Entries are appended to whatever the lists already hold.
        File files[] = primaryDir.listFiles();
        if (files != null) {
            for (File file : files) {
                ActionEntity entity = new ActionEntity();
                primaryEntries.add(entity);
            }
        }

        files = secondaryDir.listFiles();
        if (files != null) {
            for (File file : files) {
                ActionEntity entity = new ActionEntity();
                secondaryEntries.add(entity);
            }
        }
    }
}
