/*
 * Pins the conversions of Tools that the download frame is built from: hex pairs to bytes, decimal
 * to little-endian bytes, and the count of spaces.
 */
package com.calvevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules of Tools that the download frame rests on. */
public class ToolsTest {

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void stringToNumReadsHexPairsInOrder() {
        // Short input is padded with zeros, input past the width is dropped, and an odd last digit
        // stands alone, so "ABC" gives AB then 0C.
        assertArrayEquals(bytes(0x1A, 0x2B, 0, 0), Tools.stringToNum("1A 2B", 4));
        assertArrayEquals(bytes(0xAA, 0xBB), Tools.stringToNum("aabbcc", 2));
        assertArrayEquals(bytes(0xAB, 0x0C), Tools.stringToNum("ABC", 2));
        assertArrayEquals(bytes(0x01), Tools.stringToNum("1G", 1));
    }

    @Test
    public void stringToNumLittleEndianWritesDecimalLowByteFirst() {
        // 19200 is 0x4B00, hence 00 4B; 70000 is 0x11170, and two bytes keep only 70 11.
        assertArrayEquals(bytes(0x00, 0x4B, 0, 0), Tools.stringToNumLittleEndian("19200", 4));
        assertArrayEquals(bytes(0x23, 0x01), Tools.stringToNumLittleEndian("291", 2));
        assertArrayEquals(bytes(0x70, 0x11), Tools.stringToNumLittleEndian("70000", 2));
        assertArrayEquals(bytes(0, 0), Tools.stringToNumLittleEndian("", 2));
    }

    @Test
    public void numOfSpaceCountsOnlySpaces() {
        assertEquals(2, Tools.numOfSpace("01 A2 FF"));
        assertEquals(1, Tools.numOfSpace("a\tb c"));
    }
}
