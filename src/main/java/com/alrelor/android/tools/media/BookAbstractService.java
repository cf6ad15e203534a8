/*
 * Base class for a book entry. Subclasses supply the id, title, status, type and media list, while
 * this class keeps a JSON object as a free-form key/value store and forwards click and delete
 * events to an optional listener. The typed setters and getters share that one object, and
 * getConfigJson serialises it so the values can be saved as a string.
 */
package com.alrelor.android.tools.media;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.json.JSONObject;

public abstract class BookAbstractService {

    public static final int BOOK_TYPE_VIDEO_DIR = 40961;
    public static final int BOOK_TYPE_RXJ = 40962;
    public static final int BOOK_TYPE_EXT = 40963;

    public static final int BOOK_STATUS_COMPLETE = 0;
    public static final int BOOK_STATUS_MISSING = 1;
    public static final int BOOK_STATUS_OMISSION = 2;
    public static final int BOOK_STATUS_UNPAID = 3;
    public static final int BOOK_STATUS_REMOVE = -1;

    private JSONObject jsonObject = new JSONObject();

    /**
     * Errors from put, such as a null key, are swallowed, so a failed set leaves the store
     * unchanged.
     */
    public void setInt(String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setLong(String key, long value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setString(String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    public void setBoolean(String key, boolean value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
        }
    }

    /**
     * Returns def when the key is missing or its value cannot be read as an int; org.json coerces
     * numeric strings, so a stored "12" gives 12.
     */
    public int getInt(String key, int def) {
        try {
            return jsonObject.getInt(key);
        } catch (Exception e) {
        }
        return def;
    }

    public long getLong(String key, long def) {
        try {
            return jsonObject.getLong(key);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Non-string values come back in string form, so a stored 5 gives "5"; a missing key gives
     * def.
     */
    public String getString(String key, String def) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
        }
        return def;
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return jsonObject.getBoolean(key);
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Only the key/value store is serialised; the values from the abstract getters are not
     * included.
     */
    public String getConfigJson() {
        return jsonObject.toString();
    }


    public abstract long getBookId();

    public abstract String getIcon();

    public abstract String getTitle();

    public abstract int getBookStatus();

    public abstract int getBookType();

    public abstract String getComment();

    public abstract MediaFileAbstractService getLastOpenMedia();

    public abstract List<MediaFileAbstractService> getMediaFileList();


    /**
     * Starts true and is cleared by onDelete; nothing in this class sets it back.
     */
    public boolean allowDelete = true;
    public boolean allowDelete(){
        return allowDelete;
    }

    public interface OnClickListener {
        void onClick(BookAbstractService bookAbstractService);

        void onDelete(BookAbstractService bookAbstractService);
    }

    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    /**
     * The listener is not called directly. A new Handler bound to the calling thread's Looper
     * receives the message, so onClick runs later on that thread, and calling this from a thread
     * without a Looper throws.
     */
    public void onClick(final BookAbstractService bas) {
        if (onClickListener != null) {
            Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onClickListener.onClick(bas);
                }
            };
            Message hm = h.obtainMessage(0, null);
            h.sendMessage(hm);
        }
    }


    public void onDelete(final BookAbstractService bas) {
        // Cleared even when no listener is set, so allowDelete() reports false from the first
        // delete request onward.
        allowDelete = false;
        if (onClickListener != null) {
            Handler h = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onClickListener.onDelete(bas);
                }
            };
            Message hm = h.obtainMessage(0, null);
            h.sendMessage(hm);
        }
    }
}
