/*
 * Wraps a javax.crypto Cipher for AES so that subclasses only choose the transformation and how
 * ciphertext is written as text. String encryption runs plaintext through encryptToBytes (charset
 * bytes), then encrypt(byte[]), then encryptToString. Decryption runs the mirror path:
 * decryptToBytes, then decrypt(byte[]), then decryptToString. The key is kept in a mutable field
 * set by setKey, and each call initialises the cipher from it. When no key is set, the cipher
 * getters and the byte methods return null instead of throwing.
 */
package com.veltanex.spuu.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密解密工具抽象类.
 * 负责AES加密算法基础功能的抽象和实现.
 */
public abstract class AES_
{
	/** 字符集编码. */
	String charset = "UTF-8";
	/** AES密钥. */
	protected SecretKeySpec key = null;
	
	/**
	 * 设置AES密钥.
	 * @param key 密钥SecretKeySpec对象
	 */
	public void setKey( SecretKeySpec key )
	{
		this.key = key;
	}
	
	/**
	 * 获取AES密钥.
	 * @return 密钥SecretKeySpec对象
	 */
	public SecretKeySpec getKey()
	{
		return key;
	}
	
	/**
	 * 获取加密密码器.
	 */
	protected Cipher getEncryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		// The key is read through getKey() rather than the field, so a subclass that overrides
		// getKey changes the key used here.
		SecretKeySpec key = getKey();
		if ( key != null )
		{
			Cipher cipher = getCipher();
			// init puts the cipher returned by getCipher into encryption mode with the current key
			// before each use.
			cipher.init( Cipher.ENCRYPT_MODE, key );
			return cipher;
		}
		return null;
	}
	
	/**
	 * 获取解密密码器.
	 */
	protected Cipher getDecryptCipher() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		SecretKeySpec key = getKey();
		if ( key != null )
		{
			Cipher cipher = getCipher();
			cipher.init( Cipher.DECRYPT_MODE, key );
			return cipher;
		}
		return null;
	}
	
	/**
	 * 字节数据加密.
	 */
	public byte[] encrypt( byte[] data ) throws Exception
	{
		Cipher cipher = getEncryptCipher();
		// doFinal handles the whole array in one step; with a no-padding transformation, an input
		// whose length is not a multiple of the block size makes it throw.
		if ( cipher != null ) { return cipher.doFinal( data ); }
		return null;
	}

	/**
	 * 字节数据解密.
	 */
	public byte[] decrypt( byte[] encryptedData ) throws Exception
	{
		Cipher cipher = getDecryptCipher();
		if ( cipher != null ) { return cipher.doFinal( encryptedData ); }
		return null;
	}
	
	/**
	 * 字符串数据加密.
	 */
	public String encrypt( String data ) throws Exception
	{
		// The order matters: the text becomes bytes first, those bytes are encrypted, and only the
		// ciphertext is encoded by the subclass.
		return encryptToString( encrypt( encryptToBytes( data ) ) );
	}
	
	/**
	 * 字符串数据解密.
	 */
	public String decrypt( String data ) throws Exception
	{
		return decryptToString( decrypt( decryptToBytes( data ) ) );
	}
	
	/**
	 * 将字符串转换为字节数组.
	 */
	protected byte[] encryptToBytes( String data )
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch path that leads to
			// null is not expected to run.
			return data.getBytes( charset );
		}
		catch ( UnsupportedEncodingException e )
		{
		}
		return null;
	}
	
	/**
	 * 将字节数组转换为字符串.
	 */
	protected String decryptToString( byte[] data )
	{
		try
		{
			return new String( data, charset );
		}
		catch ( UnsupportedEncodingException e )
		{
		}
		return null;
	}
	
	/**
	 * 将字节数组转换为字符串.
	 */
	protected abstract String encryptToString( byte[] data );
	
	/**
	 * 将字符串转换为字节数组.
	 */
	protected abstract byte[] decryptToBytes( String data );
	
	/**
	 * 获取AES密码器子类实现.
	 */
	protected abstract Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException;
}
