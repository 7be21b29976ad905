/*
 * Runs a standalone console demo of Triple-DES. It encodes a fixed string as UTF-8, generates a
 * 168-bit DESede key and encrypts the bytes. It then reinitialises the same Cipher for decryption
 * and prints each stage. The steps must run in this order: the cipher object created for
 * encryption is reused for decryption.
 */
package common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class EncryptDecryptData {
	static String sourceText = "示例公司+-example";

	public static void main(String[] args) {
		System.out.println("明文");
		System.out.println(sourceText);

		byte[] text = new byte[0];
		KeyGenerator keygen = null;

		// 把要加密的字符串通过编码转成字节码放入缓冲区
		try {
			text = sourceText.getBytes("UTF-8");
			// 返回生成指定算法的秘密密钥的 KeyGenerator 对象
			keygen = KeyGenerator.getInstance("DESede");
			// 初始化此密钥生成器，使其具有确定的密钥长度
			keygen.init(168);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// 生成一个密钥
		SecretKey secretkey = keygen.generateKey();
		// 获得原始对称密钥的字节数组
		byte[] secrekey = secretkey.getEncoded();

		System.out.println("密钥");
		// A 168-bit DESede key encodes to 24 bytes, printed as signed values.
		for (int i = 0; i < secrekey.length; i++)
			System.out.print(secrekey[i] + ",");

		Cipher cipher = null;

		// Starts as an empty array so that the ciphertext print still has an array if encryption
		// throws.
		byte[] cipherByte = new byte[0];
		try {
			// 返回转换为指定算法的 Cipher 对象。
			cipher = Cipher.getInstance("DESede");
			// 用密钥初始化 Cipher对象,ENCRYPT_MODE用于将 Cipher初始化为加密模式的常量
			cipher.init(Cipher.ENCRYPT_MODE, secretkey);
			// 加密操作,byte[] doFinal(byte[] input)按单部分操作加密或解密数据，或者结束一个多部分操作
			cipherByte = cipher.doFinal(text);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		System.out.println();
		System.out.println("==============================");
		System.out.println("密文=" + Arrays.toString(cipherByte));

		byte[] sourceByte = new byte[0];
		try {
			// 用密钥初始化 Cipher对象,DECRYPT_MODE用于将 Cipher初始化为解密模式的常量
			cipher.init(Cipher.DECRYPT_MODE, secretkey);
			sourceByte = cipher.doFinal(cipherByte);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		String s = new String(sourceByte);
		System.out.println("解密后的原文");
		System.out.println(s);
	}
}
