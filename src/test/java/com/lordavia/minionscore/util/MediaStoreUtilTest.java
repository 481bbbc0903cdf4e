/*
 * Checks that MediaStoreUtil.deletePath removes a folder under the cache dir together with one
 * file at its top level and one file in a nested folder.
 */
package com.lordavia.minionscore.util;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreUtilTest {

    @Test
    public void deletePathRemovesAFolderWithItsFilesAndSubfolders() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "takes");
        File sub = new File(root, "old");
        // mkdirs creates both root and the nested folder.
        sub.mkdirs();
        new File(root, "a.pcm").createNewFile();
        new File(sub, "b.pcm").createNewFile();
        MediaStoreUtil.deletePath(root.getPath());
        assertFalse(root.exists());
    }
}
