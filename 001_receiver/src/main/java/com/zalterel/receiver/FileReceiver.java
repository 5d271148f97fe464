/*
 * Receives one file over a socket: it reads a directory line, a file-name line and a number line,
 * then every remaining line until the sender closes the stream. It writes those lines to the named
 * file, creating the directory if needed. The socket is closed in every case, and errors are
 * printed rather than rethrown.
 */
package com.zalterel.receiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

/**
 * File Receiver : 파일을 수신하여 파일로 저장함.
 *
 * Protocol : 
 * (line1)=저장 할 PATH,(line2)=저장할 파일명,(line3)=길이, (line4~)=내용 
 */
public class FileReceiver {

    /**
     * 
     * 소켓으로부터 데이터를 수신하여 파일로 저장함.
     */
	public void receive(Socket socket)  {
		BufferedWriter out = null;
		try {
	        DataInputStream is = new DataInputStream(socket.getInputStream());
	        BufferedReader br = new BufferedReader(new InputStreamReader(is));
	        String path = br.readLine();
	        String fileName = br.readLine();
	        // If the third line is not a number, a NumberFormatException jumps to the catch block
	        // and nothing is written.
	        long fileLength = Long.parseLong(br.readLine());
	        File f = new File(path, fileName);
	        
	        String tempData ;
	        Vector <String>receivedData = new Vector <String>();
	        // All content lines are held in memory, so the file is only written after the sender
	        // has finished sending.
	        while ( (tempData = br.readLine()) != null) {
	        	receivedData.add(tempData);
	        }
	        
	        // Missing parent directories are created before FileWriter opens the file inside them.
	        if (!f.exists()) {
	        	File tempFile = new File(path);
	        	if (tempFile.isDirectory()==false) {
	        		tempFile.mkdirs();
	        	}
	        }
	        
	        // FileWriter replaces an existing file's contents, and newLine writes the platform's
	        // line separator, so the original line endings are not kept.
	        out = new BufferedWriter (new FileWriter (f ));
	        for (String tempRec:receivedData) {
	        	out.write( tempRec );
	        	out.newLine();
	        }
	        System.out.println ( new Date() + " Saved path="+path+", Save FileName="+fileName+", File line size="+fileLength);
	        
	        out.close();
	        br.close();
	        is.close();
	        
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// This runs after an exception too, so the socket is always released; errors while
			// closing are ignored.
			try {
				socket.close();
				if (out != null) out.close();
			} catch (Exception ex) {}
		}
	}
}
