/*
 * Accepts every directory, hidden or not. A non-hidden file is accepted when h.e returns true for
 * the owner's suffix, or when FileChooserFragment.matchesSuffix accepts it.
 */
package com.cybozu.kunailite.ui.schedule;

import java.io.File;
import java.io.FileFilter;

class VisibleFileFilter implements FileFilter {
    final FileChooserFragment owner;

    VisibleFileFilter(FileChooserFragment fileChooserFragment) {
        this.owner = fileChooserFragment;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || (!file.isHidden() && (androidx.core.app.h.e(this.owner.suffix) || FileChooserFragment.matchesSuffix(this.owner, file)));
    }
}
