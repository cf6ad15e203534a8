/*
 * Unpacks a zlib-compressed bundle of several files and reads little-endian integers from byte
 * arrays. DZD_MUL_FILES_Expand inflates the input and reads the file count and a table of sizes.
 * It then walks the name table, building each destination path in a StringBuilder and advancing a
 * running data offset, and returns the file count. Read_WORD and Read_DWORD are also the integer
 * readers behind MobIOBuffer.
 */
package com.alrelor.android.app.recite.tools;

import java.io.ByteArrayOutputStream;
import java.util.zip.Inflater;

public class MobC_Tool {

    public static int DZD_MUL_FILES_Expand(String strDestDir , byte[] byZipData)
    {
        int nFileDataPos;
        int nFileNameLenPos;
        int nFileNamePos;

        byte nFileNum = 0;

        byte[] bs = unzip(byZipData);

        if(bs != null)
        {
            nFileNum = bs[0];
        }
        else
        {
            return nFileNum;
        }

        // The inflated layout is: byte 0 the file count, byte 1 skipped, bytes 2-3 a word giving
        // where file data starts, then count+1 four-byte sizes, then count one-byte name lengths,
        // then the names, each ending in a 0 byte.
        nFileNameLenPos = 2;

        nFileDataPos = Read_WORD(bs, nFileNameLenPos);
        nFileNameLenPos+=2;

        // With 2 files, the sizes fill bytes 4-15, the name lengths sit at bytes 16-17, and the
        // names start at byte 18.
        int[] lFileSize= new int[nFileNum + 1];  //多一个，以便以大小
        int i;

        for(i = 0; i < lFileSize.length; i++ , nFileNameLenPos +=4)
        {
            lFileSize[i] = (int)Read_DWORD(bs, nFileNameLenPos);
        }

        nFileNamePos =  nFileNameLenPos + nFileNum;

        ////////////////////////////////////////////////

        StringBuilder TheStrBuffer = new StringBuilder(strDestDir);
        int j;
        for(i = 0 ; i < nFileNum;  i++,  nFileNameLenPos++ )
        {
            {
                TheStrBuffer.setLength(strDestDir.length());
                // Each name byte is cast straight to a char, so only single-byte characters come
                // through unchanged.
                for(j = 0; j < bs[nFileNameLenPos]; j++,nFileNamePos++)
                {
                    TheStrBuffer.append((char)bs[nFileNamePos]);
                }
                nFileNamePos++;  // 跳过结尾的 0
            }
            // The offset advances by entry i+1, not entry i, so the first size entry is never
            // added: with sizes [a, b, c] the offset moves by b, then by c.
            nFileDataPos += lFileSize[i + 1];
        }

        return nFileNum;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    public static int Read_WORD(byte[] byData, int nPos)
    {
        int nRet;
        // Low byte first: the bytes 0x34, 0x12 give 0x1234. The masks stop negative bytes from
        // sign-extending into the upper bits.
        nRet = byData[nPos] & 0xff;		nPos++;
        nRet |= (byData[nPos] << 8) &0xff00; nPos++;

        return nRet;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public static long Read_DWORD(byte[] byData, int nPos)
    {
        long nRet;
        // Low byte first: the bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
        nRet = byData[nPos++] & 0xff;
        nRet |= (byData[nPos++] << 8) & 0xff00;
        nRet |= (byData[nPos++] << 16) & 0xff0000;
        nRet |= (byData[nPos++] << 24) & 0xff000000;

        return nRet;
    }
    //////////////////////////////////////////////////////////////////////////////////
    public static byte[] unzip(byte[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Inflater decompresser = new Inflater();
        try {
            decompresser.setInput(data);

            byte[] result = new byte[1024];
            // The loop ends when inflation finishes. It also ends when a pass produces no output
            // and the inflater needs more input or a preset dictionary, so truncated data returns
            // what was decoded so far instead of looping forever.
            while (!decompresser.finished()) {
                int len = decompresser.inflate(result);
                if (len == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    break;
                }
                baos.write(result, 0, len);
            }

        } catch (Exception ex) {
            // Errors are printed and swallowed. Whatever was inflated before the error is still
            // returned, so the result is never null but may be partial or empty.
            ex.printStackTrace();
        } finally {
            // end() releases the inflater's native memory; putting it in finally runs it on every
            // path.
            decompresser.end();
        }

        return baos.toByteArray();
    }
}
