/*
 * Accepts files whose name ends in .jpg in any letter case and does not start with a dot. INSTANCE
 * is a shared filter that holds no state.
 */
package app.document.listeners;

import java.io.File;
import java.io.FileFilter;

public final class JpgFileFilter implements FileFilter {

    public static final JpgFileFilter INSTANCE = new JpgFileFilter();

    @Override
    public final boolean accept(File fileToCheck) {
        String fileName = fileToCheck.getName();
        if (fileName.toLowerCase().endsWith(".jpg") && !fileName.startsWith(".")) {
            return true;
        }
        return false;
    }
}
