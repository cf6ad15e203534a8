/*
 * Packs a PCM recording and its lesson text into one self-describing file, and parses such files
 * back. The ten-argument constructor writes the file: it builds a name from the pen file name, the
 * zero-padded line and an inverted hex time, writes a header with zeroed offset and length slots,
 * appends the PCM bytes, then seeks back to fill those slots. The one-argument constructor reads
 * the header back into the same fields. Both paths set the complete flag only on success.
 * getRecordFileList keeps only fully parsed files, in ascending name order, where a later
 * recording of the same line gets a smaller hex suffix.
 */
package com.alrelor.android.tools.media;

import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 自定义的录音文件
 * 在普通PCM文件基础上, 增加了一些课程信息
 * 格式说明:
 *  标志符 4字节, 为固定值(LABU)
 *  PCM数据起始位置 8字节
 *  PCM数据文件长度 8字节
 *  数据版本号 4字节
 *  时间 8字节
 *  课件名称字节数组长度 4字节
 *  对应的点读笔文件名字节数组长度 4字节
 *  英文字节数组长度 4字节
 *  中文字节数组长度 4字节
 *  课件名称字节数组
 *  对应的点读笔文件名字节数组
 *  英文字节数组
 *  中文字节数组
 *  其它信息 16字节
 *  PCM数据的起始标志 4字节
 *  PCM数据
 */

public class  MyRecordFile {
	//录音文件的后缀名
	public final static String FILE_EXT_NAME = ".mr";
	//用于生成降序文件名的最大时间
	public final static long MAX_TIME_LONG =  2000000000000L;
	
	//当前数据版本
	private final int DATA_FORMAT_VERSION = 1001;
	
	//头标志符
	private final byte[] DATA_HEAD_FLAG = new byte[]{0x4c, 0x41, 0x42, 0x55};//LABU
	//PCM开始标志
	private final byte[] DATA_START_FLAG = new byte[]{0x64, 0x61, 0x74, 0x61};//data
	
	/**
	 * Byte position where the PCM data begins; it is stored at file position 4, right after the
	 * head flag, and equals the header size when written. With all four strings empty it is
	 * 4+8+8+4+8+16+16+4 = 68.
	 */
	private long offset;
	/**
	 * Number of PCM bytes copied after the header; it is stored at file position 12, right after
	 * offset.
	 */
	private long length;
	
	//文件创建时间
	private long createTime = 0;
	//课件名称
	private String otherName = "";
	//对应点读文件名
	private String dzdFileName = "";
	//行
	private int line = 0;
	//英文
	private String en;
	//中文
	private String cn;
	//采样率
	private int sampleRateInHz = 8000;
	//声道
	private int channelConfig = 2;
	//数据格式
	private int audioFormat = 2;
	
	/**
	 * Backing .mr file. read assigns it even when the file does not exist, but write assigns it
	 * only after the directory and PCM checks pass.
	 */
	private File mySoundFile = null;
	/**
	 * Set only after write has patched the header, or after read has matched the head flag, the
	 * version and the start flag. Callers must check it before trusting the other fields.
	 */
	private boolean dataComplete = false;
	
	/**
	 * Parses an existing file; on any mismatch or error the fields keep their defaults and
	 * isComplete returns false.
	 */
	public MyRecordFile(File mySoundFile) {
		this.mySoundFile = mySoundFile;
		read(mySoundFile);
	}
	
	/**
	 * The metadata is stored before write runs because write uses dzdFileName and line to name the
	 * file and serializes every field.
	 */
	public MyRecordFile(File workbenchDir, File pcmSoundFile, String otherName, String dzdFileName, int line, String en, String cn, int sampleRateInHz, int channelConfig, int audioFormat) {
		this.otherName = otherName;
		this.dzdFileName = dzdFileName;
		this.line = line;
		this.en = en;
		this.cn = cn;
		this.sampleRateInHz = sampleRateInHz;
		this.channelConfig = channelConfig;
		this.audioFormat = audioFormat;
		
		write(workbenchDir, pcmSoundFile);
	}

	/**
	 * 写入
	 * @param workbenchDir
	 * @param pcmSoundFile
	 */
	private void write(File workbenchDir, File pcmSoundFile) {
		// A missing directory or PCM file makes write return silently, leaving dataComplete false
		// and mySoundFile unassigned.
		if(workbenchDir == null || !workbenchDir.exists() || !workbenchDir.isDirectory() || pcmSoundFile == null || !pcmSoundFile.exists() || !pcmSoundFile.isFile()) {
			return ;
		}
		
		mySoundFile = new File(workbenchDir.getPath() + File.separator + getRecordFileName());
		
		// An existing file with the same name is replaced rather than appended to.
		if(mySoundFile.exists()) mySoundFile.delete();
		
		RandomAccessFile outRaf = null;
		FileInputStream pcmStream = null;
		
		try {
			byte[] otherNameByte = new byte[0];
			byte[] dzdFileNameByte = new byte[0];
			byte[] enByte = new byte[0];
			byte[] cnByte = new byte[0];
			
			// Null strings are written as zero-length arrays, so read later returns them as empty
			// strings rather than null.
			if(otherName != null) otherNameByte = otherName.getBytes("UTF-8");
			if(dzdFileName != null) dzdFileNameByte = dzdFileName.getBytes("UTF-8");
			if(en != null) enByte = en.getBytes("UTF-8");
			if(cn != null) cnByte = cn.getBytes("UTF-8");
			
			outRaf = new RandomAccessFile(mySoundFile, "rw");
			
			//标志符
			outRaf.write(DATA_HEAD_FLAG);
			//offset、length 预留空位置
			outRaf.writeLong(0);
			// Placeholders for offset and length, whose values are known only after the PCM copy;
			// they are patched at the end.
			outRaf.writeLong(0);
			//版本号
			outRaf.writeInt(DATA_FORMAT_VERSION);
			//文件创建时间
			outRaf.writeLong(System.currentTimeMillis());
			//课件名称字节数组长度
			outRaf.writeInt(otherNameByte.length);
			//对应的点读笔文件名字节数组长度
			outRaf.writeInt(dzdFileNameByte.length);
			//英文字节数组长度
			outRaf.writeInt(enByte.length);
			//中文字节数组长度
			outRaf.writeInt(cnByte.length);
			//文件头信息
			outRaf.write(otherNameByte);
			outRaf.write(dzdFileNameByte);
			outRaf.write(enByte);
			outRaf.write(cnByte);
			//其它信息:行、采样率、声道、数据格式(各个占4字节)
			outRaf.writeInt(line);
			outRaf.writeInt(sampleRateInHz);
			outRaf.writeInt(channelConfig);
			outRaf.writeInt(audioFormat);
			
			//PCM数据起始标志
			outRaf.write(DATA_START_FLAG);
			//PCM数据起始位置
			offset = outRaf.length();
			
			// The PCM bytes are copied verbatim in 1024-byte chunks, and pos counts them to give
			// length. offset, taken just above, is 68 plus the UTF-8 byte lengths of the four
			// strings.
			pcmStream = new FileInputStream(pcmSoundFile);
			byte[] pcmBuf = new byte[1024];
			int pos = 0;
			int len = 0;
			while((len=pcmStream.read(pcmBuf)) != -1) {
				pos += len;
				outRaf.write(pcmBuf, 0, len);
			}
			
			length = pos;
			
			// Position 4 skips the head flag, so the two longs overwrite the zeroed placeholders
			// in order; without this seek the header would keep offset and length at 0.
			outRaf.seek(4);
			outRaf.writeLong(offset);
			outRaf.writeLong(length);
			
			// Reached only when every write succeeded; any exception skips this and may leave a
			// partial file on disk.
			dataComplete = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(pcmStream != null) {
				try {
					pcmStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			
			if(outRaf != null) {
				try {
					outRaf.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 读取
	 * @param mySoundFile
	 */
	private void read(File mySoundFile) {
		this.mySoundFile = mySoundFile;
		// mySoundFile is assigned before this check, so getMySoundFile returns the argument even
		// when reading fails.
		if(mySoundFile == null || !mySoundFile.exists() || !mySoundFile.isFile()) {
			MLog.i("文件不存在!" + mySoundFile);
			return ;
		}
		
		RandomAccessFile inRaf = null;
		
		try {
			inRaf = new RandomAccessFile(mySoundFile, "r");
			byte[] temp = new byte[DATA_HEAD_FLAG.length];
			inRaf.read(temp);
			//标识符不是当前录音文件标识符
			if(!Arrays.equals(temp, DATA_HEAD_FLAG)) {
				// Not this format: return with dataComplete false and the default field values.
				return ;
			}
			
			// Fields are read in the exact order write emitted them; a change to either side must
			// be mirrored in the other.
			offset = inRaf.readLong();
			length = inRaf.readLong();
			int dataVersion = inRaf.readInt();
			//版本不匹配
			if(dataVersion != DATA_FORMAT_VERSION) return ;
			//文件创建时间
			createTime = inRaf.readLong();
			int otherNameByteLen = inRaf.readInt();
			int dzdFileNameByteLen = inRaf.readInt();
			int enByteLen = inRaf.readInt();
			int cnByteLen = inRaf.readInt();
			// The lengths come straight from the header and size the arrays, so the four strings
			// are consumed in the same order they were written.
			byte[] otherNameByte = new byte[otherNameByteLen];
			byte[] dzdFileNameByte = new byte[dzdFileNameByteLen];
			byte[] enByte = new byte[enByteLen];
			byte[] cnByte = new byte[cnByteLen];
			inRaf.read(otherNameByte);
			inRaf.read(dzdFileNameByte);
			inRaf.read(enByte);
			inRaf.read(cnByte);
			otherName = getUTF8String(otherNameByte);
			dzdFileName = getUTF8String(dzdFileNameByte);
			en = getUTF8String(enByte);
			cn = getUTF8String(cnByte);
			line = inRaf.readInt();
			sampleRateInHz = inRaf.readInt();
			channelConfig = inRaf.readInt();
			audioFormat = inRaf.readInt();
			
			inRaf.read(temp);
			// The reused 4-byte buffer now checks the marker that precedes the PCM data; the PCM
			// bytes themselves are not read or checked here.
			if(!Arrays.equals(temp, DATA_START_FLAG)) {
				return ;
			}
			
			dataComplete = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(inRaf != null) {
				try {
					inRaf.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}
	
	public boolean isComplete() {
		return dataComplete;
	}
	
	public boolean delete() {
		// Removes the backing file from disk; the fields of this object keep their values.
		return mySoundFile.delete();
	}
	
	public long getCreateTime() {
		return createTime;
	}

	public String getOtherName() {
		return otherName;
	}

	public String getDzdFileName() {
		return dzdFileName;
	}

	public int getLine() {
		return line;
	}

	public String getEn() {
		return en;
	}

	public String getCn() {
		return cn;
	}

	public int getSampleRateInHz() {
		return sampleRateInHz;
	}

	public int getChannelConfig() {
		return channelConfig;
	}

	public int getAudioFormat() {
		return audioFormat;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public File getMySoundFile() {
		return mySoundFile;
	}

	/**
	 * Decodes as UTF-8 and returns null if decoding throws.
	 */
	private String getUTF8String(byte[] byteData) {
		String str = null;
		try {
			str = new String(byteData, "UTF-8");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	private String getRecordFileName() {
		StringBuilder s = new StringBuilder();
		// Name layout is dzdFileName, '-', the 3-digit line, '-', a hex time suffix and '.mr';
		// getRecordFileList filters on this prefix and extension.
		s.append(dzdFileName).append("-").append(getLineString(line)).append("-"); 
		
		/**
		 * 用最大时间减去当前系统时间, 以十六进制作为文件名后缀, 使同一行的新录音文件排在前面
		 */
		long curtime = System.currentTimeMillis();
		
		// Subtracting the current time makes later recordings yield smaller values; two recordings
		// 1000 ms apart get suffixes that differ by 0x3e8.
		String timeStr = Long.toHexString(MAX_TIME_LONG - curtime);
		s.append(timeStr).append(FILE_EXT_NAME);
		
		return s.toString();
	}
	
	private String getDate(long time, String dateFormat) {
		return new SimpleDateFormat(dateFormat).format(time);
	}
	
	public static String getLineString(int line) {
		// Pads to three digits: 7 gives 007, 42 gives 042, and 123 stays 123.
		return line < 10 ? "00" + line : (line < 100 ? "0" + line : (line + ""));
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("文件生成时间:").append(getDate(createTime, "yyyy-MM-dd HH:mm:ss")).append(" ");
		s.append("课件名称:").append(otherName).append(" ");
		s.append("对应文件名:").append(dzdFileName).append(" ");
		s.append("行:").append(line).append(" ");
		s.append("英文:").append(en).append(" ");
		s.append("中文:").append(cn).append(" ");
		s.append("采样率:").append(sampleRateInHz).append(" ");
		s.append("声道:").append(channelConfig).append(" ");
		s.append("数据格式:").append(audioFormat).append(" ");
		s.append("PCM数据起始位置:").append(offset).append(" ");
		s.append("PCM数据长度:").append(length).append(" ");
		
		return s.toString();
	}
	
	/**
	 * 获取对应点读笔文件下录音文件列表
	 * @param dir
	 * @param start
	 * @return
	 */
	public static List<MyRecordFile> getRecordFileList(File dir, final String start) { 
		MLog.i("文件夹:" + dir.getPath() + " 文件名头:" + start);
		
		List<MyRecordFile> list = new ArrayList<MyRecordFile>();
		
		// A missing path, or one that is not a directory, yields an empty list rather than null.
		if(!dir.exists() || !dir.isDirectory()) return list;
		
		FileFilter labuFileFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				//首先必须得是文件 其次是指定扩展名文件
				if(file.isFile() && file.getName().endsWith(MyRecordFile.FILE_EXT_NAME)) {
					//start null表示不用判断开始字串
					if(start != null) { 
						//附加开始字串
						return file.getName().startsWith(start);
					} else {
						// A null start accepts every .mr file in the directory.
						return true;
					}
				} else {
					return false;
				}
			}
		};
		
		//获取文件
		File[] files = dir.listFiles(labuFileFilter);
		//对文件排序
		Arrays.sort(files, new Comparator<Object>() {
			@Override
			public int compare(Object obj1, Object obj2) {
				String f1Name = ((File)obj1).getName();
				String f2Name = ((File)obj2).getName();
				
				// Plain lexicographic name order; under the shared prefix, the time suffix decides
				// the order within one line.
				return f1Name.compareTo(f2Name);
			}
		});
		
		//输出文件
		for(File file : files) { 
			// Each matching file is fully parsed, and files that fail the header checks are
			// dropped.
			MyRecordFile mrDzdFile = new MyRecordFile(file);
			
			if(mrDzdFile.isComplete()) {
				list.add(mrDzdFile);
			}
		}
		
		return list;
	}
	
	/**
	 * 获取默认文件
	 * @param mrfList
	 * @return
	 */
	public static MyRecordFile getDefaultFile(List<MyRecordFile> mrfList) {

		// Returns null for a null or empty list.
		if(mrfList != null && mrfList.size() > 0) {
			int defaultIndex = 0;
			long maxLastModifiedTime = 0;
			
			for(int i=0; i<mrfList.size(); i++) {
				MyRecordFile mrf = mrfList.get(i);
				// Strict greater-than keeps the earliest index on ties, so a list whose files all
				// report 0 returns its first entry.
				if(mrf.getMySoundFile().lastModified() > maxLastModifiedTime) {
					defaultIndex = i;
					maxLastModifiedTime = mrf.getMySoundFile().lastModified();
				}
			}
			
			return mrfList.get(defaultIndex);
		}
		
		return null;
	}
}
