/*
 * Reads files for a FileServer from an RXJ_FS container opened with the stored path and password,
 * looking each name up under the stored directory.
 */
package com.alrelor.android.tools.view.test;

import com.alrelor.android.tools.util.RXJ_FS;

/**
 * 通过RXJ实现Fileserver
 */
public class FileServerByRXJ implements FileServer {
    /**
     * 文件路径
     */
    private String rxjFilePath = null;

    /**
     * 解包秘钥
     */
    private String password = null;

    /**
     * 目录
     */
    private String dir = null;

    public FileServerByRXJ(String rxjFilePath, String password, String dir) {
        this.rxjFilePath = rxjFilePath;
        this.password = password;
        this.dir = dir;
    }

    @Override
    public byte[] getDataByFilePath(String filePath) {
        byte[] data = null;

        // Each call opens the container and closes it in finally; an exception in the lookup or
        // read, including one caused by a null from openFile, leaves the result null.
        RXJ_FS rxjFs = RXJ_FS.openFile(rxjFilePath, password, null);
        try {

            // For dir "img" and filePath "a.png" the entry looked up is "img/a.png".
            RXJ_FS.RXJ_File_Info rfi = rxjFs.getFileInfo(dir + "/" + filePath);
            if (rfi != null) data = rfi.readFile();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rxjFs != null) rxjFs.closeFile();
        }
        return data;
    }
}
