/*
 * Implements AES in ECB mode without cipher padding, so it pads the plaintext itself to whole
 * 16-byte blocks. Ciphertext is written as uppercase hexadecimal. On decryption, trimming the text
 * removes the fill bytes again. getInstance builds a separate instance keyed from a 16-character
 * string.
 */
package com.veltanex.spuu.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具.
 * 负责AES加密算法的实现.
 * 模式采用ECB.
 * 填充采用NoPadding.
 */
public class AES_ECB_NoPadding_Hex extends AES_
{
	/**
	 * 初始化AES加密解密工具.
	 * @param strKey 密钥内容字符串
	 */
	public AES_ECB_NoPadding_Hex getInstance( String strKey )
	{
		// Returns a new instance rather than setting a key on this one; a null key, or one that is
		// not 16 characters long, leaves the new instance without a key.
		AES_ECB_NoPadding_Hex aes = new AES_ECB_NoPadding_Hex();
		if ( strKey != null && strKey.length() == 16 )
		{
			byte[] keyb;
			try
			{
				keyb = strKey.getBytes( charset );
				aes.setKey( new SecretKeySpec( keyb, "AES" ) );
			}
			catch ( UnsupportedEncodingException e )
			{
			}
		}
		return aes;
	}
	
	@Override
	public Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		return Cipher.getInstance( "AES/ECB/NoPadding" );
	}

	@Override
	protected byte[] encryptToBytes( String data )
	{
		byte[] dataByte = super.encryptToBytes( data );
		int dataByteLength = dataByte.length;
		// Example: 20 bytes gives left 4, fillLength 12 and fill value 8, for 32 bytes in total.
		// 32 bytes gives left 0 and a whole extra block of 16 bytes, each with the value 16.
		int left = dataByteLength % 16;
		// 补齐到下一个16字节边界
		int fillLength = 16 - left;
		int fillValue = 16;
		if ( left > 0 )
		{
			fillValue = 8;
		}
		byte[] fillByte = new byte[dataByteLength + fillLength];
		int i = 0;
		for ( ; i < dataByteLength; i++ )
		{
			fillByte[i] = dataByte[i];
		}
		for ( ; i < fillByte.length; i++ )
		{
			fillByte[i] = (byte) fillValue;
		}
		return fillByte;
	}

	@Override
	protected String decryptToString( byte[] data )
	{
		// trim strips leading and trailing chars up to U+0020, which covers fill values 8 and 16,
		// and also any whitespace at the ends of the original text.
		return super.decryptToString( data ).trim();
	}
	
	@Override
	public String encryptToString( byte[] data )
	{
		StringBuilder builder = new StringBuilder();
		for ( byte b : data )
		{
			// Masking with 0xFF maps negative bytes to 0–255, and the zero prefix keeps every byte
			// two digits long, e.g. 10 becomes "0A".
			int i = b & 0xFF;
			if ( i < 0x10 ) builder.append( '0' );
			builder.append( Integer.toString( i, 16 ) );
		}
		return builder.toString().toUpperCase();
	}
	
	@Override
	protected byte[] decryptToBytes( String data )
	{
		// Two hex digits make one byte. An odd trailing digit is ignored, input shorter than two
		// chars gives null, and non-hex digits make parseInt throw NumberFormatException.
		int length = data.length() / 2;
		if ( length < 1 ) return null;
		byte[] result = new byte[length];
		for ( int i = 0; i < length; i++ )
		{
			result[i] = (byte) Integer.parseInt( data.substring( i * 2, i * 2 + 2 ), 0x10 );
		}
		return result;
	}
}
