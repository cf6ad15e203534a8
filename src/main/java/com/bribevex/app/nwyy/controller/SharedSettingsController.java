/*
 * Keeps app settings as one JSON object in a hidden file under the directory from
 * AppUtil.getPublicDir, reached through a single lazily built instance. Every typed getter reads
 * and parses the whole file through readJsonData and getJSONObject, then falls back to its default
 * on any failure. Every setter loads the same object, puts one key and rewrites the whole file via
 * saveJsonData. Nothing is cached between calls, so each call sees the file as it is on disk. The
 * lock password is stored only in the form produced by Util.md5 over the password with a fixed
 * suffix.
 */
package com.bribevex.app.nwyy.controller;

import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

public class SharedSettingsController {
    /**
     * Created on the first getInstance call; the private constructor keeps other code from making
     * a second copy.
     */
    private static SharedSettingsController instance = null;
    private static final String LOCK_PASSWORD = "lock_password";
    
    /**
     * 设置文件
     */
    private static final String SETTING_FILE_NAME = ".Settings";
    
    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     */
    public static synchronized SharedSettingsController getInstance() {
        if (instance == null) {
            instance = new SharedSettingsController();
        }
        return instance;
    }
    
    private SharedSettingsController() {
        
    }
    
    /**
     * Returns the whole file as bytes, or null when the file is absent, has zero length, or a read
     * fails. It also returns null when the path exists but is not a regular file, after trying to
     * delete it. The 1024-byte buffer is only a chunk size, so a file of any length is read in
     * full.
     */
    private byte[] readJsonData() {
        byte[] buf = null;
        ByteArrayOutputStream baos = null;
        RandomAccessFile raf = null;
        File settingFile;

        try {
            settingFile = new File(AppUtil.getPublicDir() + File.separator
                    + SETTING_FILE_NAME);
            if(settingFile.exists()) {
                //存在
                if(!settingFile.isFile()) {
                    //文件不合法
                    settingFile.delete();
                } else {
                    //文件合法
                    baos = new ByteArrayOutputStream();
                    raf = new RandomAccessFile(settingFile, "r");
                    
                    byte[] temp = new byte[1024];
                    int len;
                    while((len = raf.read(temp)) != -1) {
                        baos.write(temp, 0, len);
                    }
                    // Leaving buf null for an empty file lets getJSONObject treat it the same as a
                    // missing one.
                    if(baos.size() > 0) {
                        buf = baos.toByteArray();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Both streams are closed in finally, so the file handle is released even after a read
            // error.
            if(raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buf;
    }
    
    /**
     * Errors are only printed, so callers cannot tell whether the value reached disk.
     */
    private void saveJsonData(byte[] jsonBuf) {
        RandomAccessFile raf = null;
        try {
            File settingFile = new File(AppUtil.getPublicDir() + File.separator
                    + SETTING_FILE_NAME);
            if(!settingFile.exists()) {
                // Parent directories are created first because createNewFile fails when they do
                // not exist.
                settingFile.getParentFile().mkdirs();
                settingFile.createNewFile();
            }
            
            raf = new RandomAccessFile(settingFile, "rw");
            // Opening in rw mode does not shorten an existing file. Without this truncate, a
            // shorter JSON text would leave the tail of the old one behind and the next parse
            // would fail.
            raf.getChannel().truncate(0);
            raf.write(jsonBuf);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Always returns an object. It is empty when the file is missing or empty, or when its text
     * does not parse as JSON; in that last case the next setter rewrites the file with only its
     * own key.
     */
    private JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        
        byte[] jsonBuf = readJsonData();
        if(jsonBuf != null && jsonBuf.length > 0) {
            try {
                jsonObject = new JSONObject(new String(jsonBuf, "UTF-8"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return jsonObject;
    }
    
    /**
     * A missing key or a value JSONObject cannot convert throws, and the catch returns defValue.
     * getInt, getLong and getBoolean behave the same way, except that getBoolean does not print
     * the error.
     */
    public String getString(String key, String defValue) {
        String value = defValue;
        
        try {
            JSONObject jsonObject = getJSONObject();
            
            value = Util.objToString(jsonObject.getString(key), defValue);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
    
    public int getInt(String key, int defValue) {
        int value = defValue;
        
        try {
            JSONObject jsonObject = getJSONObject();
            
            value = Util.objToInt(jsonObject.getInt(key), defValue);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
    
    public long getLong(String key, long defValue) {
        long value = defValue;
        
        try {
            JSONObject jsonObject = getJSONObject();
            
            value = Util.objToLong(jsonObject.getLong(key), defValue);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
    
    public boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;
        
        try {
            JSONObject jsonObject = getJSONObject();
            
            value = Util.objToBoolean(jsonObject.getBoolean(key), defValue);
            
        } catch (Exception ex) {
        }
        return value;
    }
    
    /**
     * This is a read-modify-write of the whole file: other keys survive only because the current
     * object is loaded before put. Passing null removes the key, since JSONObject.put with a null
     * value drops the mapping.
     */
    public void setString(String key, String value) {
        try {
            JSONObject jsonObject = getJSONObject();
            
            jsonObject.put(key, value);
            
            saveJsonData(jsonObject.toString().getBytes());
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void setInt(String key, int value) {
        try {
            JSONObject jsonObject = getJSONObject();
            
            jsonObject.put(key, value);
            
            saveJsonData(jsonObject.toString().getBytes());
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void setLong(String key, long value) {
        try {
            JSONObject jsonObject = getJSONObject();
            
            jsonObject.put(key, value);
            
            saveJsonData(jsonObject.toString().getBytes());
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void setBoolean(String key, boolean value) {
        try {
            JSONObject jsonObject = getJSONObject();
            
            jsonObject.put(key, value);
            
            saveJsonData(jsonObject.toString().getBytes());
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Input that fails Util.isNotNull is ignored and the stored value stays as it was. Otherwise
     * the text with a fixed suffix appended goes through Util.md5, and only that result is stored.
     */
    public void setLockPassword(String lockPassword) {
        if(Util.isNotNull(lockPassword)) {
            //加密后设置
            String lockPasswordMd5 = Util.md5(lockPassword + "YLX");
            setString(LOCK_PASSWORD, lockPasswordMd5);
        }
    }
    
    /**
     * Returns the stored hashed form, not the password, or the empty string when none has been
     * set.
     */
    public String getLockPassword() {
        return getString(LOCK_PASSWORD, "");
    }
    
    /**
     * Recomputes the stored form the same way setLockPassword does, so the suffix must stay
     * identical in both places or every saved password stops matching. Returns false for input
     * that fails Util.isNotNull.
     */
    public boolean isPasswordMatch(String lockPassword) {
        boolean isMatch = false;
        if(Util.isNotNull(lockPassword)) {
            String oldLockPasswordMd5 = getLockPassword();
            String newLockPasswordMd5 = Util.md5(lockPassword + "YLX");
            isMatch = newLockPasswordMd5.equals(oldLockPasswordMd5);
        }
        return isMatch;
    }
}
