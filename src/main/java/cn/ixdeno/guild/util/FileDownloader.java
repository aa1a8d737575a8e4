/*
 * Provides file helpers: an HTTP download into the "download" folder of external storage with
 * progress reported to an optional Handler, a plain file copy, and an MD5 hex checksum of a file.
 * downloadFile runs its network and disk I/O on the calling thread and reports only by posting
 * Handler messages. It returns one of the MSG_ codes as its status, so the same constants serve as
 * both message "what" values and result codes.
 */
package cn.ixdeno.guild.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class FileDownloader {
	
	/**
	 * downloadFile posts MSG_START and MSG_PROGRESS as message "what" values and returns either
	 * MSG_FINISH or MSG_ERROR.
	 */
	public static final int MSG_ERROR = 25;
	public static final int MSG_FINISH = 26;
	public static final int MSG_PAUSE = 27;
	public static final int MSG_PROGRESS = 28;
	public static final int MSG_START = 29;
	
 
    /**
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageMounted(){
 
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
 
    /**
     * 下载文件到外部存储的下载目录
     * @param handler 接收进度消息的handler，可为null
     * @param srcPath 下载地址
     * @param dstFileName 保存的文件名
     * @return 下载成功或失败标识
     */
    public static int downloadFile(Handler handler, String srcPath, String dstFileName) {
        // Both streams are declared outside the try so that the finally block can close whichever
        // of them was opened, whichever way the method exits.
        FileOutputStream fos = null;
        InputStream is = null;
       
        try {
        	
            if(handler != null) {
            	 // MSG_START is sent before any I/O, with both arguments set to zero.
            	 Message msg = handler.obtainMessage();
                 msg.what = MSG_START;
                 msg.arg1 = 0;
                 msg.arg2 = 0;
                 handler.sendMessage(msg);
            } 
            
            String dirPath = Environment.getExternalStorageDirectory() + "/download";
            File dir = new File(dirPath);
            if(!dir.exists()) {
            	dir.mkdirs();
            }
            
            File file = new File(dir, dstFileName);
            // Any existing file with that name is deleted first, so the saved file holds only the
            // bytes of this download.
            if(file.exists()) {
            	file.delete();
            }
            
            URL url = new URL(srcPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
            conn.connect();
            is = conn.getInputStream();
            
            byte[] buffer = new byte[10240];
            int length;    
            int count = 0;
            // getContentLength returns -1 when the server sends no length, and the later check
            // then compares the byte count against -1.
            int size = conn.getContentLength();
            // The output file is created before the status code is checked, so an error response
            // can still leave a file in the download folder.
            fos = new FileOutputStream(file);
            if(conn.getResponseCode() >= 400){ 
            	 conn.disconnect();
            	 return MSG_ERROR;
         	} else {
         		// A blocking read returns at least one byte until end of stream, so count changes
         		// on every pass and one MSG_PROGRESS is posted per chunk, with arg1 set to the
         		// bytes so far and arg2 to the declared length.
         		int progress = count;
         		while((length = is.read(buffer)) != -1) {  
         			count += length;
         			fos.write(buffer, 0, length);
         			if(count != progress && handler != null){  
         				progress = count;
         			    Message progressMsg = handler.obtainMessage();
                        progressMsg.what = MSG_PROGRESS;
                        progressMsg.arg1 = count;
                        progressMsg.arg2 = size;
                        handler.sendMessage(progressMsg);  
         			 }  
         	    }  
         		
         		// Success requires the received bytes to equal the declared length: for a
         		// 5000-byte Content-Length, 5000 bytes read gives MSG_FINISH and 4096 gives
         		// MSG_ERROR.
         		if(count == size) {
         			return MSG_FINISH;
         		} else {
         			conn.disconnect();
         			return MSG_ERROR;
         		}
         	} 
        } catch(Exception e) {
            return MSG_ERROR;
        } finally {
            // Close failures are ignored here because the result has already been decided by the
            // try block.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
 
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
 
                }
            }
        }
    }
 
    /**
     * 拷贝文件
     */
    public static boolean copyFile(String src, String dst) {
        InputStream input;
        FileOutputStream output;
        try {
            File file = new File(src);
            if (file.exists()) {
                input = new FileInputStream(src);
                output = new FileOutputStream(dst);
                byte[] buf = new byte[1024];
                int len;
                while ((len = input.read(buf)) != -1) {
                    output.write(buf, 0, len);
                }
                input.close();
                output.close();
                
                return true;
            }
        } catch (Exception ex) {
 
        }
        return false;
    }
 
 
    /**
     * Feeds the file to the MD5 digest in chunks of up to 1024 bytes and returns the 16-byte
     * digest.
     */
    private static byte[] digestFile(String path) throws Exception {
 
        InputStream fis = new FileInputStream(path);
        byte[] buffer = new byte[1024];
        int numRead = 0;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        while ((numRead = fis.read(buffer)) > 0) {
 
            md5.update(buffer, 0, numRead);
        }
        fis.close();
        return md5.digest();
    }
 
    /**
     * Get md5 checksum of a file
     * @param path  file path
     * @return      the digest as 32 lowercase hex characters
     */
    public static String getFileMd5(String path) throws Exception {
 
        byte[] digest = digestFile(path);
        String result = "";
         for (int i = 0; i < digest.length; i++) {
            // Masking to 0..255 and adding 0x100 always gives three hex digits, and dropping the
            // first keeps the leading zero: byte 0x0a becomes 0x10a, which gives "10a" and then
            // "0a".
            result += Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
         }
 
        return result;
    }
}
