/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as a 32-character lowercase hex
 * string, or null if anything throws, including on a null input.
 */
package com.weltatra.yizhiliao.util;

import java.security.MessageDigest;

/**
 * Md5工具类
 * 
 */
public class Md5Utils {

    /**
     * 使用md5算法计算摘要，返回十六进制字符串
     */
    public static String md5(String plainText) {
        try {
            byte[] src = plainText.getBytes("UTF-8");
            //生成一个MD5加密计算摘要  
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            //计算md5函数  
            md5.update(src);

            //调用digest()方法将哈希计算结果以字节数组的形式返回，由于是MD5加密，所以返回长度为16的字节数组。  
            byte[] digest = md5.digest();

            //构造一个StringBuffer对象sb  
            StringBuffer sb = new StringBuffer();
            for (int offset = 0; offset < digest.length; offset++){
                //Integer.toHexString(int i)将十进制转换为十六进制  
                //将返回的16进制数转换为字符串  
                //如果计算结果小于十六进制16(即0-15),那么通过toHexString函数转换为字符串则字符串仅长1位，  
                //为了保证每一个字节对应的十六进制字符都是两位，不足两位则左端补0  
                //计算结果与0xff做与负责保留计算结果的低八位，舍弃负数。  
                int value = digest[offset] & 0xff;
                // For example, byte -1 masks to 255 and prints ff, while byte 10 prints a and is
                // padded to 0a.
                if (value < 0x10)
                    sb.append("0");
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
