/*
 * Static helpers for files and directories: listing entries by name suffix in sorted order,
 * finding files by exact name or by a shared base name, splitting names into base and extension,
 * recursive deletion, extracting a ZIP archive, parsing XML and reading or writing whole files as
 * byte arrays. The methods keep no shared state, and several report failure by returning null or
 * false after printing a stack trace instead of throwing. getFileByExtName builds paths with
 * getFileName, and initXml gets its parser from newXmlFactory; the root it returns is what
 * getNodeValue expects.
 */
package com.alrelor.android.tools.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FileUtil {

    /**
     * Returns the direct children of parentFilePath whose names end with extName, compared
     * case-insensitively, sorted by name. A null extName gives null, while a missing path or no
     * match gives an empty list. Directories are not excluded, so a folder named 'x.txt' is
     * returned too.
     */
    public static List<File> getAllFileByExtName(String parentFilePath,
                                                 final String extName) {
        if (extName == null)
            return null;

        // 根据路径
        List<File> list = new ArrayList<File>();
        File parentFilePathFile = new File(parentFilePath);
        if (!parentFilePathFile.exists())
            return list;

        // 查找文件
        File[] files = parentFilePathFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (extName != null) {
                    String name = pathname.getName().toLowerCase();
                    if (name.endsWith(extName.toLowerCase()))
                        return true;
                }
                return false;
            }
        });
        // listFiles returns null when the path is not a directory or cannot be read, which also
        // lands here.
        if (files == null || files.length <= 0)
            return list;

        // 排序
        Arrays.sort(files, new Comparator<Object>() {
            @Override
            public int compare(Object file1, Object file2) {
                String name1 = ((File) file1).getName();
                String name2 = ((File) file2).getName();
                // String.compareTo is case-sensitive, so uppercase names sort first: 'B.txt'
                // precedes 'a.txt'.
                return name1.compareTo(name2);
            }
        });

        // 添加到list
        for (File myFile : files)
            list.add(myFile);
        return list;
    }

    /**
     * 获取目录下某类扩展名文件，排序，目录排前，文件排后
     */
    public static List<File> getFileByType(File dir, final String[] names) {
        // 根据路径
        List<File> list = new ArrayList<File>();
        // dir must be non-null; a missing directory yields an empty list.
        if (!dir.exists())
            return list;

        // 查找文件
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Hidden entries are dropped before the directory check, so hidden folders are
                // excluded as well.
                if (pathname.isHidden())
                    return false;

                // 目录
                if (pathname.isDirectory())
                    return true;

                // 文件
                for (int i = 0; names != null && i < names.length; i++) {
                    // Only the entry name is lowercased, so each suffix in names must already be
                    // lowercase: 'photo.JPG' matches '.jpg' but never '.JPG'. With null names only
                    // directories pass.
                    String str = pathname.getName().toLowerCase();
                    if (str.endsWith(names[i]))
                        return true;
                }
                return false;
            }
        });
        if (files == null || files.length <= 0)
            return list;

        // 排序
        Arrays.sort(files, new Comparator<Object>() {
            @Override
            public int compare(Object left, Object right) {
                File f1 = (File) left;
                File f2 = (File) right;
                if (f1.isDirectory() && f2.isFile()) // 左边为文件夹，右边为文件（文件夹排前面）
                    return -1;
                else if (f1.isFile() && f2.isDirectory()) // 左边为文件，右边为文件夹（文件夹排前面）
                    return 1;
                else if (f1.isDirectory() && f2.isDirectory()) // 均为文件夹
                    return f1.getName().compareTo(f2.getName());
                else if (f1.isFile() && f2.isFile()) // 均为文件
                    return f1.getName().compareTo(f2.getName());
                return 0;
            }
        });

        // 添加到list
        for (File file : files)
            list.add(file);
        return list;
    }

    /**
     * Resolves name directly under dir by joining paths, without listing the directory; returns
     * null when dir is null or missing or the child does not exist. A name containing separators
     * reaches deeper paths.
     */
    public static File findFileByNameToDir(File dir, String name) {
        if (dir != null && dir.exists()) {
            File file = new File(dir.getPath() + File.separator + name);
            if (file.exists())
                return file;
        }
        return null;
    }

    /**
     * Returns the first child whose lowercased name equals an entry of names, so those entries
     * must be lowercase. With several matches the result follows listFiles order, which is
     * unsorted. dir must be non-null.
     */
    public static File findFileByNamesToDir(File dir, final String[] names) {
        if (dir.exists()) {
            // 查找文件
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String name = pathname.getName().toLowerCase();
                    for (int i = 0; names != null && i < names.length; i++) {
                        if (name.equals(names[i]))
                            return true;
                    }
                    return false;
                }
            });
            if (files == null || files.length <= 0)
                return null;
            return files[0];
        }
        return null;
    }

    /**
     * Strips only the last extension: 'a.b.txt' gives 'a.b'. A dot at index 0 is not treated as a
     * separator, so '.hidden' is returned whole, as is a name with no dot; a null file gives null.
     */
    public static String getFileName(File file) {
        String name = null;
        if (file != null) {
            int index = file.getName().lastIndexOf(".");
            if (index > 0)
                name = file.getName().substring(0, index);
            else
                name = file.getName();
        }
        return name;
    }

    /**
     * Same rule on a raw string, which is not split on path separators first: 'dir.v2/file' gives
     * 'dir'.
     */
    public static String getFileName(String filename) {
        String name = null;
        if (filename != null) {
            int index = filename.lastIndexOf(".");
            if (index > 0)
                name = filename.substring(0, index);
            else
                name = filename;
        }
        return name;
    }

    /**
     * Returns the extension with its dot: 'a.tar.gz' gives '.gz'. Without a dot after index 0 the
     * whole name comes back, so 'README' yields 'README'.
     */
    public static String getFileExtName(File file) {
        String name = null;
        if (file != null) {
            int index = file.getName().lastIndexOf(".");
            if (index > 0)
                name = file.getName().substring(index,
                        file.getName().length());
            else
                name = file.getName();
        }
        return name;
    }

    /**
     * Tries each extension appended to mainFile's base name in the same directory, in array order,
     * and returns the first that exists: for /d/song.mp3 with {'.lrc', '.txt'} it checks
     * /d/song.lrc, then /d/song.txt. Extensions need their leading dot, since they are
     * concatenated directly.
     */
    public static File getFileByExtName(File mainFile, String extNames[]) {
        if (extNames == null || mainFile == null)
            return null;

        for (String extname : extNames) {
            // 组织目录
            File tmpFile = new File(mainFile.getParent() + File.separator
                    + FileUtil.getFileName(mainFile) + extname);
            if (tmpFile.exists())
                return tmpFile;
        }
        return null;
    }

    /**
     * Deletes depth-first: contents, including nested folders through the recursive call, go
     * before the folder itself, because File.delete fails on a non-empty directory. Results of
     * delete are not checked.
     */
    public static void deleteFile(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        deleteFile(file2);
                    } else {
                        file2.delete();
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Extracts each entry of zipFile under dis_dir, creating folders as needed. An existing file
     * is replaced when isover is true or when it is smaller than 128 bytes; otherwise it is kept.
     * A missing or empty archive returns silently, and an exception stops extraction with earlier
     * entries left on disk.
     */
    public static void unzip(File zipFile, String dis_dir, boolean isover) {
        if (zipFile == null || dis_dir == null) {
            return;
        }
        MLog.i("解压文件:" + zipFile.getPath() + " dir:" + dis_dir);

        try {
            if (!zipFile.exists() || !zipFile.isFile()
                    || zipFile.length() <= 0) {
                return;
            }
        } catch (Exception e1) {
            return;
        }
        MLog.i("解压文件11:" + zipFile.getPath());

        InputStream is = null;
        ZipInputStream zis = null;
        try {
            is = new FileInputStream(zipFile);
            zis = new ZipInputStream(is);
            ZipEntry zipEntry = null;
            File dis_file = null;
            // Both this prefix and each candidate path end with a separator, so '/out2/x' cannot
            // pass the check against '/out'; an entry such as '../x' resolves outside and is
            // skipped.
            String disDirPath = new File(dis_dir).getCanonicalPath() + File.separator;

            while ((zipEntry = zis.getNextEntry()) != null) {
                dis_file = new File(dis_dir + File.separator
                        + zipEntry.getName());
                // 跳过会写到目标目录之外的条目
                if (!(dis_file.getCanonicalPath() + File.separator).startsWith(disDirPath)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    MLog.i("解压,是目录." + dis_file.getPath());
                    if (!dis_file.exists()) {
                        dis_file.mkdirs();
                    }
                    continue;
                }
                MLog.i("解压:" + dis_file.getPath());
                // A 100-byte leftover is deleted and written afresh even with isover false, while
                // a 4 KB file survives.
                if (dis_file.exists() && (isover || dis_file.length() < 128)) {
                    dis_file.delete();
                }
                if (!dis_file.exists()) {
                    File parentDir = dis_file.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(dis_file);
                    byte[] buf = new byte[1024];
                    int readLen = 0;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry.
                    while ((readLen = zis.read(buf)) != -1) {
                        fos.write(buf, 0, readLen);
                    }
                    fos.close();
                } else {
                    // getNextEntry skips this entry's unread data, so the next entry still starts
                    // at its header.
                    MLog.i("文件已经存在,不解压了.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 不读外部实体的 XML 解析工厂 */
    public static DocumentBuilderFactory newXmlFactory() {
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        try {
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // 解析器不支持这些特性时照常解析
        }
        // Entity references stay as reference nodes instead of being replaced by their text.
        dbfactory.setExpandEntityReferences(false);
        return dbfactory;
    }

    /**
     * Parses file with a factory from newXmlFactory and returns the document's root element; null
     * for a null or missing file, or after printing any parse error.
     */
    public static Element initXml(File file) {
        if (file != null && file.exists()) {
            try {
                DocumentBuilderFactory dbfactory = newXmlFactory();
                DocumentBuilder db = dbfactory.newDocumentBuilder();
                Document dom = db.parse(file);
                return dom.getDocumentElement();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * getElementsByTagName searches the whole subtree in document order, so the first element
     * named id at any depth wins: for <a><b> x </b></a> and id 'b' this returns 'x'. An empty
     * element, or one whose first child is an element, yields null through the catch.
     */
    public static String getNodeValue(Element root, String id) {
        if (root != null) {
            try {
                NodeList nodeList = root.getElementsByTagName(id);
                if (nodeList != null && nodeList.getLength() > 0) {
                    return nodeList.item(0).getFirstChild().getNodeValue().trim();
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Replaces outFile with datas, creating missing parent directories first. Null or empty data
     * and a null file return false without touching the disk. True is returned once the write
     * succeeds; a failing close afterward is only printed.
     */
    public static boolean writeToFile(byte[] datas, File outFile) {
        if (datas == null || datas.length <= 0) {
            return false;
        }
        if (outFile == null) {
            return false;
        }
        OutputStream out = null;
        try {
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            if (outFile.exists()) {
                outFile.delete();
            }
            if (!outFile.exists()) {
                try {
                    outFile.createNewFile();
                } catch (IOException e) {
                    return false;
                }
            }
            out = new FileOutputStream(outFile);
            out.write(datas);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; a null, missing or non-regular file or
     * a read error gives null.
     */
    public static byte[] readByFile(File readFile) {
        if (readFile == null || !readFile.exists() || !readFile.isFile()) {
            return null;
        }
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            byte[] tmp = new byte[1024];
            in = new FileInputStream(readFile);
            out = new ByteArrayOutputStream();
            int len = -1;
            while ((len = in.read(tmp)) != -1) {
                out.write(tmp, 0, len);
            }
            // An empty file also yields null rather than a zero-length array.
            if (out != null && out.size() > 0) {
                return out.toByteArray();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }
}
