/*
 * Eagerly created singleton that hashes a string's UTF-8 bytes with MD5. generMD5 returns the
 * standard 32-character lowercase hex digest. conversionMD5 computes the same digest but maps each
 * 4-bit value through its own 16-entry character table. It then rearranges the 32 characters by a
 * fixed index table.
 */
package com.dev.intelligentfurnituremanager.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * md5 加密
 *
 */
public class MD5Util {
	private static final MD5Util instance = new MD5Util();
	private MD5Util() {
	}
	
	public static final MD5Util getInstance() {
		return instance;
	}
	
	/**
	 * 生成md5字符串
	 * @param str
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public String generMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException{

        char[] hexDigits={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

        // UTF-8 is fixed so the digest doesn't vary with the device's default charset.
        byte[] btInput = str.getBytes("utf-8");

        //获得MD5摘要算法的 MessageDigest 对象

        MessageDigest mdInst = MessageDigest.getInstance("MD5");

        //使用指定的字节更新摘要
        mdInst.update(btInput);

       //获得密文
        byte[] md = mdInst.digest();
        //把密文转换成十六进制的字符串形式
        int j = md.length;
        char hexChars[] = new char[j*2];
        int k = 0;
        for (int i = 0; i < j; i++) {
            byte b = md[i];
            // The byte is sign-extended when shifted, but & 0xf keeps only the high nibble: 0xA3
            // gives 'a' here and '3' on the next line. The result is two characters per byte, 32
            // for MD5's 16 bytes.
            hexChars[k++] = hexDigits[b >>> 4 & 0xf];
           hexChars[k++] = hexDigits[b & 0xf];
        }
   
        return new String(hexChars);
    }

	/**
	 * 转化密文
	 * @param str
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public String conversionMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException{

		 // Same lookup as generMD5 but with this table, so different nibble values can yield the
		 // same character.
		 char[] hexDigits={'0','1','2','3','4','5','6','7','8','9','9','8','7','6','5','1'};
	        //{4,5,31,28,20,16,23,7,21,30,24,12,17,13,1,25,0,2,27,19,10,3,6,18,8,22,26,29,9,15,11,14}
		 	int [] sequence=new int[32];
		 	sequence[0]=4;
			sequence[1]=5;
			sequence[2]=31;
			sequence[3]=28;
			sequence[4]=20;
			sequence[5]=16;
			sequence[6]=23;
			sequence[7]=7;
			sequence[8]=21;
			sequence[9]=30;
			sequence[10]=24;
			sequence[11]=12;
			sequence[12]=17;
			sequence[13]=13;
			sequence[14]=1;
			sequence[15]=25;
			sequence[17]=2;
			sequence[18]=27;
			sequence[19]=19;
			sequence[20]=10;
			sequence[21]=3;
			sequence[22]=6;
			sequence[23]=18;
			sequence[24]=8;
			sequence[25]=22;
			sequence[26]=26;
			sequence[27]=29;
			sequence[28]=9;
			sequence[29]=15;
			sequence[30]=11;
			sequence[31]=14;
	        byte[] btInput = str.getBytes("utf-8");
	        //获得MD5摘要算法的 MessageDigest 对象
	        MessageDigest mdInst = MessageDigest.getInstance("MD5");
	        //使用指定的字节更新摘要
	        mdInst.update(btInput);
	       //获得密文
	        byte[] md = mdInst.digest();
	        //把密文转换成十六进制的字符串形式
	        int j = md.length;
	        char hexChars[] = new char[j*2];
	        int k = 0;
	        for (int i = 0; i < j; i++) {
	            byte b = md[i];
	            hexChars[k++] = hexDigits[b >>> 4 & 0xf];
	            hexChars[k++] = hexDigits[b & 0xf];
	        }
	        // Output position i takes hexChars[sequence[i]]. Every index in sequence is within 0
	        // to 31, so it stays inside the 32-character array.
	        char shuffled[] = new char[32];
	        for(int i=0;i<shuffled.length;i++){
	        	shuffled[i]=hexChars[sequence[i]];
	        }
	        return new String(shuffled);
	}
}
