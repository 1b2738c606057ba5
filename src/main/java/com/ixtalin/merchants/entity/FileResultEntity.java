package com.ixtalin.merchants.entity;

import java.io.Serializable;

/**
 * One stored file of the file service's upload reply.
 */
public class FileResultEntity implements Serializable {
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
