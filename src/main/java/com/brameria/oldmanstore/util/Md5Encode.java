/*
 * Computes MD5 digests of files or UTF-8 strings and renders them as lowercase hex. Both getMD5
 * overloads return null on failure instead of throwing, and both format through
 * byteToHexStringSingle. A 16-byte digest yields 32 characters.
 */
package com.brameria.oldmanstore.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encode {

	/**
	 * 对文件进行MD5加密
	 * 
	 * @param file
	 * @return
	 */
	public static String getMD5(File file) {
		FileInputStream fis = null;
		try {

			MessageDigest md = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(file);
			// Reads in 2048-byte chunks so a large file is never loaded whole; only the bytes read
			// each pass go to the digest.
			byte[] buffer = new byte[2048];
			int length = -1;
			while ((length = fis.read(buffer)) != -1) {
				md.update(buffer, 0, length);
			}
			return byteToHexStringSingle(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 输入字符串，输出md5加密的字符串
	 * 
	 * @param message
	 *            ：加密内容
	 * @return md5加密的字符串
	 */
	public static String getMD5(String message) {
		MessageDigest md5 = null;
		byte[] b = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			// Encodes as UTF-8, so the same text hashes the same whatever the platform default
			// charset is.
			b = md5.digest(message.getBytes("utf-8"));
			return byteToHexStringSingle(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			b = null;
			md5 = null;
		}

		return null;
	}


	public static String byteToHexStringSingle(byte[] byteArray) {
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF turns a signed byte into 0..255; e.g. -1 becomes "ff", and 10
			// gives "a", padded to "0a", so each byte takes two digits. An empty array gives "".
			if (Integer.toHexString((0xFF & byteArray[i])).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString((0xFF & byteArray[i])));
			else
				md5StrBuff.append(Integer.toHexString((0xFF & byteArray[i])));
		}
		return md5StrBuff.toString();
	}

	public static void main(String[] args) {

	}

}
