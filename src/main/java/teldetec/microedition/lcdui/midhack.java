package teldetec.microedition.lcdui;

import java.io.UnsupportedEncodingException;

public class midhack
{
	private midhack() {}
  
	// Maps a Base64 character to its 6-bit value
	public static int base64Value(int b64)
	{
		// Every char outside A-Z, a-z, 0-9 and '+' maps to 63, including '/' and '='.
		return ('A' <= b64) && (b64 <= 'Z') ? b64 - 65 : ('a' <= b64) && (b64 <= 'z') ? 26 + b64 - 97 : ('0' <= b64) && (b64 <= '9') ? 52 + b64 - 48 : b64 == 43 ? 62 : 63;
	}
  
	// Decodes a Base64 string and reads the result as UTF-8
	public static String decode(String b64)
	{
		if ((b64 == null) || (b64.length() <= 0)) return "";
    
		int paddingCount = 0;
		for (int i = b64.length() - 1; b64.charAt(i) == '='; i--) paddingCount++;
    
		// Byte count: "QUI=" gives (4*6>>3) - 1 = 2 bytes.
		int arraySize = (b64.length() * 6 >> 3) - paddingCount;
		StringBuffer uncoded = new StringBuffer(arraySize);
		// Input length must be a multiple of four, or charAt runs past the end.
		int i = 0; for (int b64Pos = 0; b64Pos < b64.length();) { int x = (base64Value(b64.charAt(b64Pos++)) << 18) + (base64Value(b64.charAt(b64Pos++)) << 12) + (base64Value(b64.charAt(b64Pos++)) << 6) + base64Value(b64.charAt(b64Pos++));
    
			// The capacity bound drops the filler bytes that padding leaves in the last group.
			for (int r = 0; (r < 3) && (i + r < uncoded.capacity()); r++) {
				uncoded.append((char)(x >> 8 * (2 - r) & 0xFF));
			}
			i += 3;
		}try
		{
			// Each char holds one decoded byte. getBytes turns them into bytes in the default
			// encoding, and those are read as UTF-8.
			return new String(uncoded.toString().getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		// Reached only when UTF-8 is unsupported.
		return "";
	}
}
