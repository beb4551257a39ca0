package com.bramerel.awesome.filter.grid.pattern;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.io.File;
import java.util.Arrays;

/**
 * The page PatternPanelController.removeDetailFragment looks up under "PatternDetailFragmentTAG".
 * It also names the place where downloaded pattern folders are kept.
 */
public class PatternDetailFragment extends Fragment {

    /**
     * The folder name under the app's own files directory; each downloaded set is a subfolder.
     */
    static final String PATTERN_FOLDER = "patterns";

    /**
     * Returns the subfolder name of the pattern folder, or the pattern folder itself for "". The
     * folder is not created here.
     */
    public static File getPatternDir(Context context, String name) {
        return new File(new File(context.getFilesDir(), PATTERN_FOLDER), name);
    }

    /**
     * Sorts by path name, so downloaded sets keep the same tab order on every load.
     */
    public static void sortFiles(File[] files) {
        Arrays.sort(files);
    }
}
