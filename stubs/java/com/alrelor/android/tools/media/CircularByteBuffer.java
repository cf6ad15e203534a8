/*
 * 代替外部库的 CircularByteBuffer（环形字节缓冲区）: 一个线程往 getOutputStream() 写, 另一个线程从
 * getInputStream() 读; 没有数据时读取等待, 写满时写入等待读取; 输出流关闭且数据读完后读取返回 -1。
 * clear() 清空数据, 让正在等待的读取结束（返回 -1）, 缓冲区可以重新使用。
 * 只含 HttpGetProxy 调用的成员。
 */
package com.alrelor.android.tools.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CircularByteBuffer {

	private byte[] buffer = new byte[1024];
	// 下一个可读字节的位置
	private int readPosition = 0;
	// 可读字节数
	private int available = 0;
	private boolean outputClosed = false;
	// clear() 的次数, 用来结束 clear() 之前开始等待的读取
	private int clearCount = 0;

	private InputStream in = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			synchronized (CircularByteBuffer.this) {
				int count = clearCount;
				while (available == 0 && !outputClosed && count == clearCount) {
					try {
						CircularByteBuffer.this.wait();
					} catch (InterruptedException e) {
						throw new IOException(e.toString());
					}
				}
				if (available == 0) {
					return -1;
				}
				int n = Math.min(len, available);
				for (int i = 0; i < n; i++) {
					b[off + i] = buffer[(readPosition + i) % buffer.length];
				}
				readPosition = (readPosition + n) % buffer.length;
				available -= n;
				CircularByteBuffer.this.notifyAll();
				return n;
			}
		}
	};

	private OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (CircularByteBuffer.this) {
				if (outputClosed) {
					throw new IOException("output stream closed");
				}
				int done = 0;
				while (done < len) {
					// 写满时等待读取
					while (available == buffer.length) {
						try {
							CircularByteBuffer.this.wait();
						} catch (InterruptedException e) {
							throw new IOException(e.toString());
						}
					}
					int n = Math.min(len - done, buffer.length - available);
					for (int i = 0; i < n; i++) {
						buffer[(readPosition + available + i) % buffer.length] = b[off + done + i];
					}
					available += n;
					done += n;
					CircularByteBuffer.this.notifyAll();
				}
			}
		}

		@Override
		public void close() {
			synchronized (CircularByteBuffer.this) {
				outputClosed = true;
				CircularByteBuffer.this.notifyAll();
			}
		}
	};

	public CircularByteBuffer() {
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	/**
	 * 清空数据并重新打开输出流
	 */
	public synchronized void clear() {
		readPosition = 0;
		available = 0;
		outputClosed = false;
		clearCount++;
		notifyAll();
	}
}
