/*
 * Indexes a buffer of tag-length-value records without copying it: parse walks the 8-byte headers
 * and stores a Position holding tag, value offset and length for each record. Lookups by tag sort
 * this index once and binary-search it, then read values straight from the shared buffer by moving
 * its position. Because of this, every read changes the buffer's position, and the buffer must
 * stay unchanged after parse.
 */
package com.um.http;

import com.um.youpai.tv.utils.CrashHandler;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class TLVParser {
	
	private ByteBuffer mBufer;
	
	private String mEncodeing;
	
	private final ArrayList<Position> mData;

	public static class Position {
	    public final int mTag;
	    /**
	     * Offset of the value itself, just past the record's 8-byte header.
	     */
	    public final int mStart;
	    public final int mLen;

	    Position(int TLVTag, int TLVstart, int TLVLen) {
	      super();
	      mTag = TLVTag;
	      mStart = TLVstart;
	      mLen = TLVLen;
	    }
	    
	    public int getEnd(){
	        return mStart+mLen;
	    }
	}
	
	/**
	 * init
	 */
	public TLVParser()
	{
		// 容量设置为0
		mData = new ArrayList<TLVParser.Position>(0);
		
		mEncodeing = null;
		hasSort = false;
	}
	
	public int getAsInteger(int tag)
	{
		// Returns -1 when the tag is missing or reading fails, so this cannot be told apart from a
		// stored -1.
		int result = -1;
		try {
			Position pos = getPosition(tag);
			result = getAsInteger(pos);
		} catch (Exception e) {
			CrashHandler.recordNorMalException(e);
		}
		return result;
	}
	
	public int getAsInteger(Position pos)
	{
		int result = -1;
		if ( pos != null ) {
			mBufer.position(pos.mStart);
			// Reads four bytes at the value's start, whatever the record's length.
			result = mBufer.getInt();
		}
		return result;
	}
	
	public String getAsString(int tag)
	{
		String result = null;
		try {
			byte[] data = get(tag);
			if (data != null) {
				// Decodes with the encoding given to parse, or utf-8 when that was null.
				result = new String( data, mEncodeing);
			}
		} catch (Exception e) {
			CrashHandler.recordNorMalException(e);
		}
		return result;
	}
	
	public String getAsString(Position pos)
	{
		String result = null;
		try {
			byte[] data = get(pos);
			if (data != null) {
				result = new String( data, mEncodeing);
			}
		} catch (Exception e) {
			CrashHandler.recordNorMalException(e);
		}
		return result;
	}
	
	public long getAsLong(int tag)
	{
		long result = -1;
		try {
			Position pos = getPosition(tag);
			result = getAsLong(pos);
		} catch (Exception e) {
			CrashHandler.recordNorMalException(e);
		}
		return result;
	}
	
	public long getAsLong(Position pos)
	{
		long result = -1L;
		if ( pos != null ) {
			mBufer.position(pos.mStart);
			result = mBufer.getLong();
		}
		return result;
	}
	
	public byte[] get(int tag){
		byte[] result = null;
		try {
			Position postion = getPosition(tag);
			result = get(postion);
		} catch (Exception e) {
			CrashHandler.recordNorMalException(e);
		}
		return result;
	}
	
	public byte[] get(Position postion){
		byte[] result = null;
		if (postion != null) {
			result = new byte[postion.mLen];
			mBufer.position(postion.mStart);
			mBufer.get(result);
		}
		return result;
	}
	
	/**
	 * It will throw NullPointerException
	 * @param tag
	 * @return
	 * @throws NullPointerException
	 */
	public ByteBuffer subBuffer(int tag) throws NullPointerException{
		Position pos = getPosition(tag);
		return subBuffer(pos);
	}
	
	public ByteBuffer subBuffer(Position pos) throws NullPointerException{
		ByteBuffer reuslt = null;
		if (pos != null) {
			mBufer.position(pos.mStart);
			mBufer.limit(pos.getEnd());
			// The slice shares content with the parsed buffer and spans just this value; the limit
			// is then restored to capacity so that later reads can reach any record.
			reuslt = mBufer.slice();
			mBufer.limit(mBufer.capacity());
		}
		return reuslt;
	}
	
	public boolean parse(ByteBuffer buffer,String encoding) throws BufferUnderflowException{
		
		hasSort = false;
		mData.clear();
		int curPosition = 0;
		mBufer = buffer;
		mEncodeing = encoding == null ? "utf-8" : encoding;
		if ( buffer != null ) {
			// Data length is the buffer's position, where writing ended; a position of zero falls
			// back to the limit.
			int dataLen = buffer.position();
			if (dataLen == 0) {
				dataLen = buffer.limit();
			}
			buffer.flip();
			while ( curPosition < dataLen) {
				int tag = buffer.getInt();
				int len = buffer.getInt();
				// Rejects negative lengths and any value that would run past the data: with 20
				// bytes of data and a record at offset 12, the largest allowed length is 20 - 12 -
				// 8 = 0.
				if (len < 0 || len > dataLen - curPosition - 8) {
					throw new BufferUnderflowException();
				}
				
				Position pos = new Position(tag, curPosition + 8, len);
				mData.add(pos);

				curPosition = curPosition + 8 + len;
				// Jumping to the next header by offset skips the value bytes, which are never read
				// here.
				buffer.position(curPosition);
			}
		}
		// True only when at least one record was found.
		return mData.size() > 0;
	}
	
	
	/**
	 * Iterates in parse order until a sort or a lookup by tag reorders the index.
	 */
	public Iterator<Position> keyIterator(){
		return mData.iterator();
	}
	/**
	 * Allow duplicate values for the key
	 * @param tag
	 * @return
	 */
	public ArrayList<Position> getDuplicate(int tag)
	{
		// A linear scan, so it works whether or not the index is sorted and keeps every record
		// with the tag.
		ArrayList<Position> result = new ArrayList<Position>(0);
		
		for (Position pos : mData) {
			if (pos.mTag == tag) {
				result.add(pos);
			}
		}
		return result;
	}

	private boolean hasSort;
	public void sort()
	{
		// Collections.sort is stable, so records sharing a tag keep their parse order.
		hasSort = true;
		Collections.sort(mData, new Comparator<Position>(){

			public int compare(Position lhs, Position rhs) {
				try {
					 return lhs.mTag - rhs.mTag;
				} catch (Exception e) {
					return lhs== null?-1:1;
				}
			}
		});
	}
	
	/**
	 * Return the regular tag.
	 * 
	 * @param tag
	 * @return
	 */
	private Position getPosition(int tag){
		// 先排序
		if (!hasSort) {
			// parse resets hasSort, so a fresh index is sorted on its first lookup.
			sort();
		}
		
		// 二分法查询
		int low = 0;
		int high = mData.size()-1;

		while (low <= high) {
			int mid = (low + high)>>>1;
			Position midVal = mData.get(mid);
			int cmp = midVal.mTag -tag;
			if (cmp < 0){
			   low = mid + 1;
			}else if (cmp > 0){
			   high = mid - 1;
			}else{
				// With duplicate tags this may be any one of them, depending on where the search
				// lands; getDuplicate returns them all.
				return midVal;
			}
		}
		
		return null;
	}
}
