/*
 * Converts between byte arrays and uppercase hexadecimal text, two characters per byte.
 */
package android.support.v7;

public final class HexCodec 
{
	public static byte[] hexToBytes(String hexText) 
	{
		// With an odd length the last character is ignored, and a pair that is not hex throws
		// NumberFormatException.
		byte[] bytes = new byte[hexText.length() / 2];
		for (int i = 0; i < bytes.length; i++) 
		{
			String hex = hexText.substring(i * 2, i * 2 + 2);
			int byteValue = Integer.valueOf(hex, 16).intValue();
			bytes[i] = (byte)byteValue;
		}
		
		return bytes;	
	}

	public static String bytesToHex(byte[] bytes) 
	{
		if (bytes == null)
			return "";
		else 
		{
		    StringBuffer hexText = new StringBuffer(bytes.length * 2);
		    for (int i = 0; i < bytes.length; i++) 
		    {
		    	// The high nibble comes first, so byte 0x3A gives "3A"; the 0x0F mask keeps
		    	// negative bytes in the range 0..15.
		    	hexText.append("0123456789ABCDEF".charAt((bytes[i] >> 4) & 0x0F)).append("0123456789ABCDEF".charAt(bytes[i] & 0x0F));
		    }
		    return hexText.toString();
		}
	}
}
