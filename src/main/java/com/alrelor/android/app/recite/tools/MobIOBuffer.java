/*
 * A sequential little-endian reader over a byte array, with a single cursor that starts at zero.
 * Each read returns a value and advances the cursor by the bytes it consumed, so callers must read
 * fields in record order. Integer reads delegate to MobC_Tool. String reads decode a given byte
 * count, or a zero-terminated run, as UTF-16LE, UTF-8 or US-ASCII and then trim the result. Skip,
 * Seek and Tell move or report the cursor with no bounds check.
 */
package com.alrelor.android.app.recite.tools;

public class MobIOBuffer {
    /**
     * The caller's array is stored directly, so later changes to it are seen by reads.
     */
    byte[] byBuffer;
    int nPos;

    public MobIOBuffer(byte[] by__Buffer)
    {
        byBuffer = by__Buffer;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public int Read_BYTE()
    {
        int nRet;
        // Masking turns the signed byte into the range 0..255, so 0xFF reads as 255, not -1.
        nRet = byBuffer[nPos] & 0xFF;  nPos++;

        return nRet;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public int Read_WORD()
    {
        int nRet;

        nRet = MobC_Tool.Read_WORD(byBuffer, nPos); nPos += 2;

        return nRet;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public long Read_DWORD()
    {
        long lRet;
        lRet = MobC_Tool.Read_DWORD(byBuffer, nPos); nPos += 4;

        return lRet;

    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public String Read_String(int nUnicodeLen)
    {
        // The length counts UTF-16 code units of two bytes each, so a length of 3 consumes 6
        // bytes. A length of zero or less returns null and leaves the cursor where it was.
        String str = null;

        if(nUnicodeLen > 0)
        {
            int nOldPos;
            int len = nUnicodeLen * 2;
            // The cursor moves before decoding, so if decoding fails the bytes are still skipped
            // and later fields stay aligned.
            nOldPos = nPos; nPos += len;

            try
            {
                str = new String(byBuffer, nOldPos, len, "UTF-16LE");
                // trim() removes leading and trailing characters up to and including the space, so
                // padding zero bytes are dropped too.
                str = str.trim();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return str;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public String Read_String_Utf8(int nUtf8Len)
    {
        String str = null;

        if(nUtf8Len > 0)
        {
            int nOldPos;
            // The cursor moves by the full byte count before decoding, for the same alignment
            // reason as in Read_String.
            nOldPos = nPos; nPos += nUtf8Len;

            try
            {
                str = new String(byBuffer, nOldPos, nUtf8Len, "UTF-8");
                str = str.trim();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return str;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public String Read_Ascii()
    {
        // 查找结尾的 0，长度包含该 0
        int nEndPos = nPos;

        // The scan stops after the first zero byte, or at the array end if there is none. For
        // example, the bytes 'a', 'b', 0 at position 0 give a length of 3, and trim then drops the
        // zero, leaving "ab".
        for(; nEndPos < byBuffer.length; nEndPos++)
        {
            if(byBuffer[nEndPos] == 0)
            {
                nEndPos++;
                break;
            }
        }

        // If the cursor is already at the array end, the length is 0 and null is returned.
        return Read_Ascii(nEndPos - nPos);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public String Read_Ascii(int nAsciiLen)
    {
        String str = null;

        if(nAsciiLen > 0)
        {
            int nOldPos = nPos; nPos += nAsciiLen;

            try
            {
                str = new String(byBuffer, nOldPos, nAsciiLen, "US-ASCII");
                str = str.trim();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return str;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void Skip(int nCount)
    {
        // No bounds check is made here; a later read past the end throws, or for string reads
        // prints the error and returns null.
        nPos += nCount;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void Seek(int n_Pos)
    {
        // Seek takes an absolute offset, so Seek(Tell()) after a look-ahead puts the cursor back.
        nPos = n_Pos;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    public int  Tell()
    {
        return nPos;
    }
}
