/*
 * Computes a SHA-256 digest and renders it as uppercase hex, so any input yields a 64-character
 * string.
 */
package kd.ebg.aqap.banks.bosh.dc.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

public class SHA256 {

	public static String signSHA256(byte[] content) throws EBServiceException{
		byte[] shaByte = null;
		try{
			shaByte = MessageDigest.getInstance("SHA-256").digest(content);
		} catch (NoSuchAlgorithmException e){
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("摘要失败", "SHA256_0", "ebg-aqap-banks-bosh-dc", new Object[0]), e);
		}
		String hexStr = byte2Hex(shaByte);
		return hexStr;
	}

	/**
	 * 二进制转大写十六进制字符串
	 * @param content
	 * @return
	 */
	public static String byte2Hex(byte[] content) {
		StringBuilder hs = new StringBuilder();
		String stmp = "";
		for (int n = 0; n < content.length; n++) {
			// Masking with 0xFF makes negative bytes positive. Byte -1 becomes 255, giving "ff"
			// and, after the final uppercasing, "FF"; byte 10 gives "a", which is padded to "0A".
			stmp = Integer.toHexString(content[n] & 0xFF);
			if (stmp.length() == 1)
				hs.append("0").append(stmp);
			else
				hs.append(stmp);
		}
		return hs.toString().toUpperCase(Locale.ENGLISH);
	}

}
