/*
 * Serializes tag-length-value records into a growable ByteBuffer, each record being a 4-byte tag,
 * a 4-byte length and the value bytes in the buffer's default big-endian order. Every put method
 * reserves room through ensureCapacityHelper before writing, and the bytes written so far are read
 * out up to the current position by getData, writeInOutStream or appendByteBuffer.
 */
package com.um.http;

import com.um.youpai.tv.utils.CrashHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class TLVBuilder
{
    private ByteBuffer mBuffer;
    
    public TLVBuilder(int len){
        mBuffer = ByteBuffer.allocate(len);
    }
    
    public TLVBuilder(){
        // Default capacity is 0x1c00 bytes, which is 7168.
        this(0x1c00);
    }
    
    public ByteBuffer putInteger( int tag, int n )
    {
        ensureCapacityHelper(12);
        // An int record always takes 12 bytes: the tag, the fixed length 4, then the value.
        mBuffer.putInt(tag).putInt(4).putInt(n);
        return mBuffer;
    }
    
    public ByteBuffer putLong( int tag, long n )
    {
    	ensureCapacityHelper(16);
        mBuffer.putInt(tag).putInt(8).putLong(n);
        return mBuffer;
    }
    
    public ByteBuffer putString( int tag, String str )
    {
        if (str != null ) {
        	// Encodes with the platform default charset; a null string writes nothing.
        	putByteArray(tag, str.getBytes());
        }
        return mBuffer;
    }
    
    public ByteBuffer putByteArray( int tag, byte[] value )
    {
        if(value != null) {   
        	putByteArray(tag,value,0,value.length);
        }
        return mBuffer;
    } 
    
    public ByteBuffer putByteArray( int tag, byte[] value, int offset, int len )
    {
        if(value != null)
        {   
        	try {
                // Failures here are recorded through CrashHandler rather than thrown to the
                // caller.
                ensureCapacityHelper(len + 8);
                mBuffer.putInt(tag).putInt(len).put(value, offset, len);
			} catch (Exception e) {
				CrashHandler.recordNorMalException(e);
			}
        }
        return mBuffer;
    }
    
    public ByteBuffer putByteBuffer(int tag, ByteBuffer buffer)
    {
    	if(buffer != null)
        {
    		// The source buffer's position, not its limit, is taken as the length of its content.
    		int len = buffer.position();
    		ensureCapacityHelper(len + 8);
            mBuffer.putInt(tag).putInt(len).put(buffer.array(), 0, len);
        }
        return mBuffer;
    }
    
    public ByteBuffer getBuffer()
    {
        return mBuffer;
    }
    
    public byte[] getData()
    { 
    	int len = mBuffer.position();
        byte[] data = new byte[len];
        mBuffer.flip();
        mBuffer.get(data);
        return data;
    }
    public void writeInOutStream(OutputStream out) throws IOException{
    	// Afterwards the builder holds no buffer, so it must not be used again.
    	int len = mBuffer.position();
        out.write(mBuffer.array(), 0, len);
        mBuffer.clear();
        mBuffer = null;
    }

    public void appendByteBuffer(ByteBuffer in){
    	if (in != null) {
			int len = in.position();
			if (len > 0) {
				// When space is short, the new buffer is sized exactly to the old content plus the
				// appended bytes and leaves no spare room.
				if (mBuffer.remaining() < len) {
					ByteBuffer tmpBufer = ByteBuffer.allocate(mBuffer.position() + len);
					tmpBufer.put(mBuffer.array(), 0, mBuffer.position());
					tmpBufer.put(in.array(), 0, len);
					
					mBuffer = null;
					mBuffer = tmpBufer;
				}else {
					mBuffer.put(in.array(), 0, len);
				}
			}
		}
    }
    
	public void clear() {
		mBuffer.clear();
	}
    
    private void ensureCapacityHelper(int minCapacity) {

    	if (mBuffer.remaining() < minCapacity) {
    		// Growth adds four times the requested size: with capacity 7168, 5 bytes left and a
    		// 12-byte request, the new capacity is 7168 + 48 = 7216; only bytes up to the old
    		// position are carried over.
    		int newCapacty = ( mBuffer.capacity() + (minCapacity << 2));
    		
    		ByteBuffer tmpBufer = ByteBuffer.allocate(newCapacty);
			tmpBufer.put(mBuffer.array(), 0, mBuffer.position());
			mBuffer = null;
			mBuffer = tmpBufer;
		}
	}
}
