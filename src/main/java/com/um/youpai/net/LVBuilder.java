/*
 * Builds a binary record in a growable heap ByteBuffer: numbers are written big-endian, byte
 * arrays and strings get a 4-byte length prefix, and writeInOutStream sends all written bytes to a
 * stream.
 */
package com.um.youpai.net;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * 写一个lv数据类
 *
 */
public class LVBuilder {
	private ByteBuffer mBuffer;
	
	public LVBuilder(int size) {
		mBuffer= ByteBuffer.allocate(size);
	}
	public LVBuilder() {
		this(7 * 1024);
	}
	
	public LVBuilder putByte(byte b) {
		ensureCapacityHelper(1);
		mBuffer.put(b);
		return this;
	}
	
	public LVBuilder putInteger(int v) {
		ensureCapacityHelper(4);
		mBuffer.putInt(v);
		return this;
	}
	
	public LVBuilder putLong(long v) {
		ensureCapacityHelper(8);
		mBuffer.putLong(v);
		return this;
	}
	
	public LVBuilder putString(String str) {
		if (str != null) {
			putByteArray(str.getBytes());
		}
		return this;
	}
	
	public LVBuilder putByteArray(byte[] bytes) {
		if (bytes != null) {
			putByteArray(bytes, 0, bytes.length);
		}
		return this;
	}
	
	/**
	 * A null array or a negative off or len writes nothing, not even a length; otherwise a 3-byte
	 * array takes 7 bytes, the length int plus the data.
	 */
	public LVBuilder putByteArray(byte[] bytes, int off, int len) {
		if (bytes != null && off >= 0 && len >= 0) {
			ensureCapacityHelper(len + 4);
			mBuffer.putInt(len).put(bytes, off, len);
		}
		return this;
	}
	
	public LVBuilder putByteArrayNoLength(byte[] bytes, int off, int len) {
		if (bytes != null && off >= 0 && len >= 0) {
			ensureCapacityHelper(len);
			mBuffer.put(bytes, off, len);
		}
		return this;
	}
	
	public void appendByteBuffer(ByteBuffer srcbuffer) {
		if (srcbuffer != null) {
			// Copies the source's backing array from 0 up to its position, so the source must be
			// array-backed and not yet flipped.
			int srcSize = srcbuffer.position();
			if (srcSize > 0) {
				if (mBuffer.remaining() < srcSize) {
					ByteBuffer buffertemp = ByteBuffer.allocate(mBuffer.position() + srcSize);
					buffertemp.put(mBuffer.array(), 0, mBuffer.position());
					buffertemp.put(srcbuffer.array(), 0, srcSize);
					mBuffer = null;
					mBuffer = buffertemp;
				} else {
					mBuffer.put(srcbuffer.array(), 0, srcSize);
				}
			}
		}
	}
	
	/**
	 * The buffer is dropped afterwards, so the builder cannot be used again.
	 */
	public void writeInOutStream(OutputStream out) throws IOException {
		out.write(mBuffer.array(), 0, mBuffer.position());
		mBuffer.clear();
		mBuffer = null;
	}
	
	private void ensureCapacityHelper(int minimumCapacity) {
		if (mBuffer.remaining() < minimumCapacity) {
			// Growing by four times the request always covers it: capacity 10, position 8 and a
			// 4-byte put give capacity 26.
			ByteBuffer buffertemp = ByteBuffer.allocate(mBuffer.capacity() + (minimumCapacity << 2));
			buffertemp.put(mBuffer.array(), 0, mBuffer.position());
			mBuffer = null;
			mBuffer = buffertemp;
		}
	}
}
