package com.alrelor.android.app.recite.tools;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 按小端(低字节在前)读取 BYTE/WORD/DWORD 的文件, 同 MobC_Tool.Read_WORD/Read_DWORD
 */
class MyRandomAccessFile {
    private RandomAccessFile file;

    MyRandomAccessFile(String path, String mode) throws FileNotFoundException
    {
        file = new RandomAccessFile(path, mode);
    }

    int readByte() throws IOException
    {
        int b = file.read();
        if (b < 0) throw new EOFException();
        return b;
    }

    int readWORD() throws IOException
    {
        return readByte() | (readByte() << 8);
    }

    long readDWORD() throws IOException
    {
        return readWORD() | ((long) readWORD() << 16);
    }

    void close() throws IOException
    {
        file.close();
    }
}
