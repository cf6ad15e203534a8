package com.alrelor.android.tools.view.test;

/**
 * Supplies raw bytes for a path. Callers here treat null or empty data as a missing file.
 */
public interface FileServer {
    /**
     * 根据文件路径返回文件内容
     *
     * @param filePath 文件路径
     * @return 文件内容
     */
    public byte[] getDataByFilePath(String filePath);
}
