package net.mitaren.j9.framework.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 查找文件扩展名过滤类
 */
public class FileNameSelector implements FilenameFilter {
    String extension = ".";

    /**
     * 构造
     * @param extension String extension
     */
    public FileNameSelector(String extension) {
        // A dot is put in front, so "txt" matches names ending in ".txt".
        this.extension += extension;
    }

    /**
     * accept
     *
     * @param dir
     *            dir
     * @param name
     *            name
     * @return boolean boolean
     */
    @Override
    public boolean accept(File dir, String name) {
        // The match is case-sensitive, so ".TXT" does not match ".txt".
        return name.endsWith(extension);
    }

}
