/*
 * Turns typed text into raw bytes: counting spaces, truncating an int to one byte, and two hex
 * packers. stringToNumLittleEndian parses a decimal string, rewrites it as hex and packs digit
 * pairs from the right, lowest byte first; stringToNum packs hex digit pairs in reading order.
 * Both return exactly len bytes, zero past the last digit, and drop digits that do not fit.
 */
package com.calvevan;

public class Tools {

	/**
	 * Counts only the ' ' character, not tabs; "01 02 03" gives 2.
	 */
	public static int numOfSpace(String string) {
		int numOfSpace = 0;
		for (int index = 0; index < string.length(); index++) {
			if (' ' == string.charAt(index)) {
				numOfSpace++;
			}
		}
		return numOfSpace;
	}
	/**
	 * Keeps the low 8 bits, so 300 (0x12C) becomes {0x2C}.
	 */
	public static byte[] intToByte(int value){
		byte[] result = {0};
		result[0] = (byte)value;
		return result;
	}
	
	// Converts a decimal number string into len bytes, least significant byte first.
	public static byte[] stringToNumLittleEndian(String string, int len) {

		int sn = 0;
		int resultsn = 0;
		byte[] result = new byte[len];
		boolean firstDigit = true;
		for (; sn < len; sn++) {
			result[sn] = 0x00;
		}
		// Empty text gives all zero bytes; other text must parse as a decimal int or
		// Integer.parseInt throws NumberFormatException. Negatives become 32-bit two's complement
		// hex, so "-1" gives "ffffffff".
		if ("".equals(string)) {
			string = "0";
		} else {
			string = Integer.toHexString(Integer.parseInt(string));
		}

		// Walking back from the last digit makes the rightmost digit of each pair the low nibble:
		// 4660 becomes "1234" and yields {0x34, 0x12}, or {0x34, 0x12, 0x00} with len 3; when
		// len*2 is below the digit count the highest digits are lost.
		sn = string.length()-1;
		resultsn = 0;
		for (; sn >= 0 && resultsn < len; sn--) {
			if (' ' == string.charAt(sn)) {

			} else {
				if (firstDigit) {
					// toUpperCase is needed because toHexString writes lowercase letters.
					switch (string.toUpperCase().charAt(sn)) {
					case '0':
						result[resultsn] = 0x00;
						break;
					case '1':
						result[resultsn] = 0x01;
						break;
					case '2':
						result[resultsn] = 0x02;
						break;
					case '3':
						result[resultsn] = 0x03;
						break;
					case '4':
						result[resultsn] = 0x04;
						break;
					case '5':
						result[resultsn] = 0x05;
						break;
					case '6':
						result[resultsn] = 0x06;
						break;
					case '7':
						result[resultsn] = 0x07;
						break;
					case '8':
						result[resultsn] = 0x08;
						break;
					case '9':
						result[resultsn] = 0x09;
						break;
					case 'A':
						result[resultsn] = 0x0A;
						break;
					case 'B':
						result[resultsn] = 0x0B;
						break;
					case 'C':
						result[resultsn] = 0x0C;
						break;
					case 'D':
						result[resultsn] = 0x0D;
						break;
					case 'E':
						result[resultsn] = 0x0E;
						break;
					case 'F':
						result[resultsn] = 0x0F;
						break;
					default:
						break;
					}
					firstDigit = false;
				} else {
					// Adds the high nibble; compound assignment narrows to byte, so 0x0F + 0xF0
					// stores 0xFF. An odd digit count leaves the leading digit alone as a low
					// nibble: 291 as "123" gives {0x23, 0x01}.
					switch (string.toUpperCase().charAt(sn)) {
					case '0':
						result[resultsn] += 0x00;
						break;
					case '1':
						result[resultsn] += 0x10;
						break;
					case '2':
						result[resultsn] += 0x20;
						break;
					case '3':
						result[resultsn] += 0x30;
						break;
					case '4':
						result[resultsn] += 0x40;
						break;
					case '5':
						result[resultsn] += 0x50;
						break;
					case '6':
						result[resultsn] += 0x60;
						break;
					case '7':
						result[resultsn] += 0x70;
						break;
					case '8':
						result[resultsn] += 0x80;
						break;
					case '9':
						result[resultsn] += 0x90;
						break;
					case 'A':
						result[resultsn] += 0xA0;
						break;
					case 'B':
						result[resultsn] += 0xB0;
						break;
					case 'C':
						result[resultsn] += 0xC0;
						break;
					case 'D':
						result[resultsn] += 0xD0;
						break;
					case 'E':
						result[resultsn] += 0xE0;
						break;
					case 'F':
						result[resultsn] += 0xF0;
						break;
					default:
						break;
					}
					firstDigit = true;
					resultsn++;
				}
			}
		}
		return result;
	}
	// Parses a hex string (spaces ignored) into up to len bytes, in reading order.
	public static byte[] stringToNum(String string, int len) {

		int sn = 0;
		int resultsn = 0;
		byte[] result = new byte[len];
		boolean firstDigit = true;
		for (; sn < len; sn++) {
			result[sn] = 0x00;
		}

		sn = 0;
		resultsn = 0;
		// Spaces take no nibble slot, so "12 AB" and "12AB" both give {0x12, 0xAB} with len 2;
		// digits past len*2 are ignored.
		for (; sn < string.length() && resultsn < len; sn++) {
			if (' ' == string.charAt(sn)) {

			} else {
				if (firstDigit) {
					switch (string.toUpperCase().charAt(sn)) {
					case '0':
						result[resultsn] = 0x00;
						break;
					case '1':
						result[resultsn] = 0x01;
						break;
					case '2':
						result[resultsn] = 0x02;
						break;
					case '3':
						result[resultsn] = 0x03;
						break;
					case '4':
						result[resultsn] = 0x04;
						break;
					case '5':
						result[resultsn] = 0x05;
						break;
					case '6':
						result[resultsn] = 0x06;
						break;
					case '7':
						result[resultsn] = 0x07;
						break;
					case '8':
						result[resultsn] = 0x08;
						break;
					case '9':
						result[resultsn] = 0x09;
						break;
					case 'A':
						result[resultsn] = 0x0A;
						break;
					case 'B':
						result[resultsn] = 0x0B;
						break;
					case 'C':
						result[resultsn] = 0x0C;
						break;
					case 'D':
						result[resultsn] = 0x0D;
						break;
					case 'E':
						result[resultsn] = 0x0E;
						break;
					case 'F':
						result[resultsn] = 0x0F;
						break;
					default:
						break;
					}
					firstDigit = false;
				} else {
					// Multiplying by 16 shifts the first nibble up before the second is added,
					// each step narrowed to byte: 'A','B' goes 0x0A, 0xA0, 0xAB. A trailing
					// unpaired digit stays low, so "ABC" with len 2 gives {0xAB, 0x0C}.
					switch (string.toUpperCase().charAt(sn)) {
					case '0':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x00;
						break;
					case '1':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x01;
						break;
					case '2':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x02;
						break;
					case '3':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x03;
						break;
					case '4':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x04;
						break;
					case '5':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x05;
						break;
					case '6':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x06;
						break;
					case '7':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x07;
						break;
					case '8':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x08;
						break;
					case '9':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x09;
						break;
					case 'A':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x0A;
						break;
					case 'B':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x0B;
						break;
					case 'C':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x0C;
						break;
					case 'D':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x0D;
						break;
					case 'E':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x0E;
						break;
					case 'F':
						result[resultsn] *= 0x10;
						result[resultsn] += 0x0F;
						break;
					default:
						break;
					}
					firstDigit = true;
					resultsn++;
				}
			}
		}
		return result;
	}
}
