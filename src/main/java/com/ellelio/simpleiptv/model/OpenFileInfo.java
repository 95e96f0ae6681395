/*
 * Holds one explorer row: a display name, its File and a type code. The two-argument constructor
 * takes the name from the File, while the three-argument one lets a row show a name other than the
 * file's own.
 */
package com.ellelio.simpleiptv.model;

import java.io.File;

/**
 * One row of the file explorer. The type is 0 for the parent, 1 for a folder and 2 for a file.
 */
public class OpenFileInfo {

    private final String fileName;
    private final File file;
    private final int fileType;

    public OpenFileInfo(String fileName, File file, int fileType) {
        this.fileName = fileName;
        this.file = file;
        this.fileType = fileType;
    }

    public OpenFileInfo(File file, int fileType) {
        this(file.getName(), file, fileType);
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }

    public int getFileType() {
        return fileType;
    }
}
