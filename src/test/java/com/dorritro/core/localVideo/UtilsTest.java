/*
 * Checks Utils' filters: a file counts as a video by its extension, in any case, and a folder is
 * refused when its name starts with a dot or when it matches a blacklist entry without regard to
 * case.
 */
package com.dorritro.core.localVideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.Collections;
import java.util.Set;

public class UtilsTest {

    @Test
    public void videoFilesAreTakenByExtension() {
        assertTrue(Utils.isQualifiedFile(new File("/sd/a.MP4")));
        assertTrue(Utils.isQualifiedFile(new File("/sd/b.rmvb")));
        assertFalse(Utils.isQualifiedFile(new File("/sd/c.mp3")));
        // A name with no dot is refused even when it equals an extension.
        assertFalse(Utils.isQualifiedFile(new File("/sd/mp4")));
    }

    @Test
    public void hiddenAndBlacklistedFoldersAreSkipped() {
        Set<String> black = Collections.singleton("/sd/android");
        assertTrue(Utils.isQualifiedDirectory(new File("/sd/Movies"), black));
        assertFalse(Utils.isQualifiedDirectory(new File("/sd/.thumbs"), black));
        // The blacklist entry is lower-case, yet "Android" is refused.
        assertFalse(Utils.isQualifiedDirectory(new File("/sd/Android"), black));
    }
}
