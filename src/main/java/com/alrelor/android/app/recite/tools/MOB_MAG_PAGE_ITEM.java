/*
 * Reads one page entry from a MyRandomAccessFile: two single-byte fields, then a two-byte value,
 * then a four-byte file position, in that order.
 */
package com.alrelor.android.app.recite.tools;

import java.io.IOException;

class MOB_MAG_PAGE_ITEM {
    int byImgXOR;
    int byPageType;			// 页面类型
    int wImgTypeOrFilesHeadSize;
    long dwPosInFile;

    void Read(MyRandomAccessFile TheFile) throws IOException
    {
        byImgXOR    = TheFile.readByte();
        byPageType  = TheFile.readByte();
        wImgTypeOrFilesHeadSize = TheFile.readWORD();
        dwPosInFile = TheFile.readDWORD();
    }
}
