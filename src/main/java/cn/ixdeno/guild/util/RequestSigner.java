/*
 * Derives a signing token from a millisecond timestamp and a map of string parameters.
 * buildSignPayload joins the values in sorted key order, and makeKeyPair uses the weekday of the
 * timestamp in GMT+8 to pick how many trailing hex characters to keep from two MD5 digests: one of
 * payload plus time and one of the time alone. sign hashes the two kept tails together and returns
 * null when any step throws.
 */
package cn.ixdeno.guild.util;

import java.io.Serializable;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RequestSigner {

	/**
	 * The args parameter is ignored; this signs an empty map with a fixed timestamp and prints the
	 * token.
	 */
	public static void printSample(String[] args) {
		//demo
		Map<String,String> map = new HashMap<String, String>();
		long time = 1521207342783L;
		String s = sign(time,map);
		System.out.println(s);
	}

	private static class Md5Util {

		public static void printEmptyDigest(String[] args) {
			System.out.print(md5Hex(""));
		}

		//双md5
		public static final String doubleMd5(String origin){
			return md5Hex(md5Hex(origin));
		}

		/**
		 * 说明 : MD5加密.
		 */
		public static final String md5Hex(String origin){
			//用来将字节转换成 16 进制表示的字符
			char hexDigits[]={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
			//字符数组，用来组成结果字符串
			char [] str = null;
			// getBytes uses the platform default charset, so non-ASCII input can give different
			// digests on different platforms; the method returns null if MD5 is unavailable.
			try{
				//转换成字节数组
				byte [] strTemp = origin.getBytes();
				//MD5消息摘要算法生成器
				MessageDigest mdTemp = MessageDigest.getInstance("MD5");
				//使用指定的字节更新摘要
				mdTemp.update(strTemp);
				//计算md5函数
				byte [] md = mdTemp.digest();
				//每个字节用16进制表示，使用两个字符
				int j = md.length;
				str = new char[j*2];
				// 该代码通过将其返回一个表示结果的字节数组转换成十六进制形式
				int k = 0;
				for (int i = 0; i < j; i++) {
					byte byte0 = md[i];
					// The >>> binds tighter than &, so the sign-extended shift is masked down to
					// the high nibble: byte 0xAB gives 'a' here and 'b' on the next line.
					str[k++] = hexDigits[byte0 >>> 4 & 0xf];
					str[k++] = hexDigits[byte0 & 0xf];
				}
			}catch(Exception ex){
				return null;
			}
			return new String(str);
		}

	}




	/**
	 * The start index from computeOffset lies between 25 and 31, so each tail is 1 to 7 characters
	 * and the length check passes for a non-negative time. A negative time gives a negative
	 * remainder, and substring then throws, so the method returns null.
	 */
	public static String sign(Long time,Map<String,String> map){
		String mapStr = buildSignPayload(map);
		String token = null;
		try {
			KeyValuePair kv = makeKeyPair(time,mapStr);
			if(kv.getKey().length() <= 7 && kv.getValue().length() <= 7){
				token = Md5Util.md5Hex(kv.getKey() + kv.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Keys are sorted in natural String order and values are joined with no separator, skipping
	 * the keys "", "sign" and "time": {b:"2", a:"1", time:"x"} gives "12". A null value is
	 * appended as the text "null".
	 */
	private static String buildSignPayload(Map<String,String> map){
		String s = "";

		List<String> keys = new ArrayList<String>(map.keySet());
		Collections.sort(keys);

		for(int i = 0; i < keys.size(); ++i){
			String key = keys.get(i);
			if("".equals(key) || "sign".equals(key) || "time".equals(key)){
				continue;
			}
			String value = map.get(key);
			s += value;
		}

		return s;
	}

	private static KeyValuePair makeKeyPair(Long time, String payload) throws ParseException {
		Date date = normalizeToSecond(time);
		//date to weekday
		Integer week = getWeekday(date);
		Integer rndLen = computeOffset(week, time);
		String shaKey = Md5Util.md5Hex(payload + time);
		// For example, with weekday 5 and time%5 equal to 3, rndLen is 29 and only the last 3 hex
		// characters are kept.
		String key = shaKey.substring(rndLen);

		shaKey = Md5Util.md5Hex(String.valueOf(time));
		String value = shaKey.substring(rndLen);

		// The arguments are swapped on purpose relative to the local names: getKey returns the
		// time-only tail and getValue the payload tail, so sign hashes the time tail followed by
		// the payload tail.
		return new KeyValuePair(value, key);
	}

	/**
	 * Formatting and parsing in the same GMT+8 zone gives back the same instant truncated to whole
	 * seconds.
	 */
	private static Date normalizeToSecond(long time) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String dtStr = sdf.format(time);
		return sdf.parse(dtStr);
	}

	/**
	 * week is always 1 to 7, so there is no division by zero. A remainder of 0 counts as 7, and
	 * the result is a start index into a 32-character hex string: time 1000 with week 3 leaves
	 * remainder 1 and returns 31, which keeps only the last character.
	 */
	private static Integer computeOffset(Integer week,long time){
		Integer offset = (int)(time%week);
		if(offset == 0){
			offset = 7;
		}
		return 32 - offset; //截取最后几位
	}

	/**
	 * Calendar's DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); after subtracting one, the
	 * table maps Sunday to 7 and Monday to Saturday to 1 through 6. A null date falls back to the
	 * current time.
	 */
	private static Integer getWeekday(Date date){
		Integer[] withDays = { 7, 1, 2, 3, 4, 5, 6 };
		Date dt = null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		if(date != null){
			dt = date;
			cal.setTime(dt);
		}
		int dayIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int day = dayIndex > 0 ? dayIndex : 0;
		return withDays[day];
	}

	/**
	 * Pairs the two digest tails built by makeKeyPair so that sign can read both of them.
	 */
	private static class KeyValuePair implements Serializable {

		private static final long serialVersionUID = -4561614073697244848L;

		private String key;
		private String value;

		@Override
		public String toString() {
			return "KVPO [key=" + key + ", value=" + value + "]";
		}

		KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}

}
