/*
 * File filter that accepts exactly the files DiskContentCache.isCacheFile approves.
 */
package tv.dalneno.data;

import java.io.File;
import java.io.FileFilter;

public final class CacheFileFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        return DiskContentCache.isCacheFile(file);
    }
}
