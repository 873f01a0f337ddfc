/*
 * Filters a directory listing down to subdirectories that are not hidden, for use as a
 * FilenameFilter.
 */
package net.mitaren.j9.framework.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 读取目录
 */
public class DirectorySelector implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        File temp = new File(dir, name);
        return temp.isDirectory() && !temp.isHidden();
    }
}
