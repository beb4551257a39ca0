/*
 * Catalogues the pattern images. It holds fixed drawable ids for the tab icons and for each
 * built-in pattern group, and scans app storage for downloaded pattern folders. loadPatterns
 * builds the tab list with downloaded pack icons placed between the two fixed leading tabs and the
 * built-in group icons. listPatternFiles turns a pack icon path into the list of that pack's
 * images. grids[i] lines up with icons[i + 2], and the panel controller relies on that order when
 * it pairs tabs with grids.
 */
package com.bramerel.awesome.filter.grid.pattern;

import android.content.Context;

import com.editlab.photo.editor.studio.R;

import java.io.File;
import java.util.ArrayList;

public class PatternRepository {

    /**
     * Tab icons: index 0 and 1 are the two fixed leading tabs, and indexes 2 to 7 head the six
     * groups in grids.
     */
    public static final int[] icons = {
            R.drawable.no_pattern,
            R.drawable.color_picker,
            R.drawable.pattern_icon_g1,
            R.drawable.pattern_icon_g2,
            R.drawable.pattern_icon_g3,
            R.drawable.pattern_icon_g4,
            R.drawable.pattern_icon_g5,
            R.drawable.pattern_icon_g6,
    };

    /**
     * Six groups of drawable ids: the first has 16 patterns and the rest have 12 each.
     */
    public static final int[][] grids = {
            {
                    R.drawable.pattern_g1_01,
                    R.drawable.pattern_g1_02,
                    R.drawable.pattern_g1_03,
                    R.drawable.pattern_g1_04,
                    R.drawable.pattern_g1_05,
                    R.drawable.pattern_g1_06,
                    R.drawable.pattern_g1_07,
                    R.drawable.pattern_g1_08,
                    R.drawable.pattern_g1_09,
                    R.drawable.pattern_g1_10,
                    R.drawable.pattern_g1_11,
                    R.drawable.pattern_g1_12,
                    R.drawable.pattern_g1_13,
                    R.drawable.pattern_g1_14,
                    R.drawable.pattern_g1_15,
                    R.drawable.pattern_g1_16
            },
            {
                    R.drawable.pattern_g2_01,
                    R.drawable.pattern_g2_02,
                    R.drawable.pattern_g2_03,
                    R.drawable.pattern_g2_04,
                    R.drawable.pattern_g2_05,
                    R.drawable.pattern_g2_06,
                    R.drawable.pattern_g2_07,
                    R.drawable.pattern_g2_08,
                    R.drawable.pattern_g2_09,
                    R.drawable.pattern_g2_10,
                    R.drawable.pattern_g2_11,
                    R.drawable.pattern_g2_12,
            },
            {
                    R.drawable.pattern_g3_01,
                    R.drawable.pattern_g3_02,
                    R.drawable.pattern_g3_03,
                    R.drawable.pattern_g3_04,
                    R.drawable.pattern_g3_05,
                    R.drawable.pattern_g3_06,
                    R.drawable.pattern_g3_07,
                    R.drawable.pattern_g3_08,
                    R.drawable.pattern_g3_09,
                    R.drawable.pattern_g3_10,
                    R.drawable.pattern_g3_11,
                    R.drawable.pattern_g3_12,
            },
            {
                    R.drawable.pattern_g4_01,
                    R.drawable.pattern_g4_02,
                    R.drawable.pattern_g4_03,
                    R.drawable.pattern_g4_04,
                    R.drawable.pattern_g4_05,
                    R.drawable.pattern_g4_06,
                    R.drawable.pattern_g4_07,
                    R.drawable.pattern_g4_08,
                    R.drawable.pattern_g4_09,
                    R.drawable.pattern_g4_10,
                    R.drawable.pattern_g4_11,
                    R.drawable.pattern_g4_12,
            },
            {
                    R.drawable.pattern_g5_01,
                    R.drawable.pattern_g5_02,
                    R.drawable.pattern_g5_03,
                    R.drawable.pattern_g5_04,
                    R.drawable.pattern_g5_05,
                    R.drawable.pattern_g5_06,
                    R.drawable.pattern_g5_07,
                    R.drawable.pattern_g5_08,
                    R.drawable.pattern_g5_09,
                    R.drawable.pattern_g5_10,
                    R.drawable.pattern_g5_11,
                    R.drawable.pattern_g5_12,
            },
            {
                    R.drawable.pattern_g6_01,
                    R.drawable.pattern_g6_02,
                    R.drawable.pattern_g6_03,
                    R.drawable.pattern_g6_04,
                    R.drawable.pattern_g6_05,
                    R.drawable.pattern_g6_06,
                    R.drawable.pattern_g6_07,
                    R.drawable.pattern_g6_08,
                    R.drawable.pattern_g6_09,
                    R.drawable.pattern_g6_10,
                    R.drawable.pattern_g6_11,
                    R.drawable.pattern_g6_12,
            }
    };

    /**
     * Resulting order: icons[0], icons[1], one icon file per downloaded pack, then icons[2..7].
     * With two packs that gives 10 tabs.
     */
    public static ArrayList<PatternItem> loadPatterns(Context c) {
        ArrayList<PatternItem> items = new ArrayList<>();
        items.add(new PatternItem(icons[0]));
        items.add(new PatternItem(icons[1]));
        // isIcon true keeps only files whose names contain "pattern_icon", so each pack adds its
        // icon files as tabs.
        addDownloadedPatterns(c, items, true);
        for (int i = 2; i < icons.length; i++)
            items.add(new PatternItem(icons[i]));
        return items;
    }

    static ArrayList<PatternItem> listPatternFiles(String path) {
        // Keeps everything up to and including the last separator, e.g. "/d/pack/pattern_icon.png"
        // gives "/d/pack/".
        int idx = path.lastIndexOf(File.separator) + 1;
        String parentDir = path.substring(0, idx);

        ArrayList<PatternItem> itemList = new ArrayList<>();
        File dir = new File(parentDir);

        if (dir == null || !dir.exists())
            return itemList;

        String[] patterns = dir.list();
        // A folder with at most one entry yields an empty list, and the controller then skips that
        // pack.
        if (patterns != null && patterns.length > 1) {
            for (String pattern : patterns) {
                // Name tests are substring matches: "pattern_icon.png" is skipped for containing
                // "icon", "p01.jpg" is kept, and "notes.txt" is skipped for having neither "jpg"
                // nor "png".
                if (pattern.contains("icon") || (!pattern.contains("jpg") && !pattern.contains("png")))
                    continue;
                // parentDir already ends in a separator, so the built path has a doubled slash,
                // e.g. "/d/pack//p01.jpg".
                itemList.add(new PatternItem(parentDir + "/" + pattern));
            }
        }
        return itemList;
    }

    static void addDownloadedPatterns(Context c, ArrayList<PatternItem> patternItems, boolean isIcon) {
        // Each subfolder of this pattern directory is treated as one downloaded pack.
        File parent = PatternDetailFragment.getPatternDir(c, "");
        File[] dirs = parent.listFiles();
        if (dirs == null || dirs.length <= 0)
            return;
        // Folders are ordered by PatternDetailFragment.sortFiles so the tab order is repeatable
        // between loads.
        PatternDetailFragment.sortFiles(dirs);
        for (int i = 0; i < dirs.length; i++) {
            String[] patterns = dirs[i].list();
            // Empty or single-entry folders and unreadable entries, where list() returns null, are
            // not counted as packs.
            if (patterns == null || patterns.length <= 1)
                continue;
            for (String pattern : patterns) {
                // isIcon picks which side of the "pattern_icon" name test is kept: only icons when
                // true, everything else when false.
                if (isIcon) {
                    if (!pattern.contains("pattern_icon"))
                        continue;
                    patternItems.add(new PatternItem(dirs[i].getAbsolutePath() + "/" + pattern));
                } else {
                    if (pattern.contains("pattern_icon"))
                        continue;
                    patternItems.add(new PatternItem(dirs[i].getAbsolutePath() + "/" + pattern));
                }
            }
        }
    }


}
