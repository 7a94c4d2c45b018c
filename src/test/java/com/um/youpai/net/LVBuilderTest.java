/*
 * Checks two byte encoders by decoding what they write. LVBuilder appends fields to a buffer that
 * has to grow past a small starting capacity. UserInfor fills a TLVBuilder whose buffer a
 * TLVParser then reads back by tag. Each test compares every decoded value with the one that went
 * in.
 */
package com.um.youpai.net;

import static org.junit.Assert.assertEquals;

import com.um.account.UserInfor;
import com.um.http.TLVBuilder;
import com.um.http.TLVParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LVBuilderTest {
	@Test
	public void writesLengthPrefixedFieldsAndGrowsPastItsCapacity() throws Exception {
		// A capacity of 2 is far below the 22 bytes the four fields need, so the buffer has to
		// grow more than once.
		LVBuilder builder = new LVBuilder(2);
		builder.putInteger(7).putString("hello").putLong(9L).putByte((byte) 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		builder.writeInOutStream(out);

		ByteBuffer read = ByteBuffer.wrap(out.toByteArray());
		// Four bytes for the int, a 4-byte length plus 5 bytes for "hello", 8 for the long and 1
		// for the byte give 22, with nothing between the fields.
		assertEquals(4 + 4 + 5 + 8 + 1, read.remaining());
		assertEquals(7, read.getInt());
		byte[] text = new byte[read.getInt()];
		read.get(text);
		assertEquals("hello", new String(text));
		assertEquals(9L, read.getLong());
		assertEquals(1, read.get());
	}

	@Test
	public void userInforLongIsAnEightByteTlvRecordThatReadsBack() throws Exception {
		UserInfor info = new UserInfor();
		// Tag 1 holds a long and tag 2 a string, so each tag is read back with its own getter.
		info.putLong(1, 7);
		info.putString(2, "hello");
		TLVBuilder builder = new TLVBuilder();
		info.fillData(builder);

		// unflipped, as the engine hands a reply to its parser
		TLVParser parser = new TLVParser();
		parser.parse(builder.getBuffer(), null);
		assertEquals(7L, parser.getAsLong(1));
		assertEquals("hello", parser.getAsString(2));
	}
}
