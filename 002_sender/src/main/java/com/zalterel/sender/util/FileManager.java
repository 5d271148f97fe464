/*
 * Keeps sender settings in plain files in the working directory: a properties file with the send
 * and receive file names, a one-line path file, and a line-per-entry IP list. Each method opens,
 * reads or writes, and closes its file within one call, so every save replaces the earlier
 * contents. Loaders return null on any failure, and savers print the stack trace and return.
 */
package com.zalterel.sender.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

public class FileManager {
	/**
	 * Relative name, so it resolves against the working directory and is shared by loadIpList and
	 * saveIPList.
	 */
	private static String ipListFileName="iplist.txt";

	public static void saveFileInformation(String sendFileName, String receivePath, String receiveFileName) {
		try {
			Properties prop = new Properties();
			prop.setProperty("sendFileName", sendFileName);
			prop.setProperty("receivePath", receivePath);
			prop.setProperty("receiveFileName", receiveFileName);
			
			OutputStream os = new FileOutputStream(new File("fileinfo.txt"));
			prop.store(os, null);
			os.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static Properties loadFileInformation() {
		try {
			Properties prop = new Properties();
			InputStream is = new FileInputStream(new File("fileinfo.txt"));
			prop.load(is);
			is.close();
			return prop;
		}catch(Exception e) {
			e.printStackTrace();
			// A missing or unreadable file yields null rather than empty Properties, so callers
			// must check.
			return null;
		}
	}
	// 경로 정보를 "path" 파일에 저장한다.
	public static void savePath(String path) {
		try {
			File pathFile =new File("path");
			BufferedWriter brw = new BufferedWriter(new FileWriter(pathFile), 1024*1024);
			brw.write(path);
			brw.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	// "path" 파일에서 경로 정보를 읽어온다
	public static String loadPath() {
		String sLine=null;
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("path"),"EUC-KR"));
			// Only the first line is read; an empty file also gives null.
			sLine = br.readLine();
			br.close();
		} catch (Exception e) {
			return null;
		}
		return sLine;
   }
	// IP 목록을 읽어온다
    public static Vector<String> loadIpList() {
 		try {
 			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(ipListFileName),"EUC-KR"));
 			String sLine;
 			Vector<String> retVec = new Vector<String>();
 			// Every line, blank ones included, becomes one element in file order.
 			while ((sLine = br.readLine()) != null) {
 				retVec.addElement(sLine);
 			}
 			br.close();
 			return retVec;
 		} catch (Exception e) {
 			return null;
 		}
    }
    
    public static void saveIPList(Vector<String>ipList) {
		try {
  			File writeFile = new File(ipListFileName);
			BufferedWriter bw = new BufferedWriter(new FileWriter(writeFile), 1024*1024);
			// Writes one entry per line, so loadIpList reads back the same list.
			for(int loop=0;loop<ipList.size();loop++) {
				bw.write(ipList.elementAt(loop));
				bw.newLine();
			}
			bw.close();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
    }
}
