package com.zalterel.sender;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Scanner;
import java.util.Vector;

/**
* File sender class.
*/

public class FileSender 
{	
    /**
     * Matched against an exception message by FileDistributorControl.sendData to pick the
     * too-big-file error text.
     */
    public static final String tooBigFile = "Too big file";
	
    /**
    * Read sending file.
    * @param - String - sending file full path.
    * @return - Vector 
    */
    public Vector<String> readSendingFile(String fileName) throws Exception
    {
        Vector<String> retVec = new Vector<String>();
        
        // Scanner drops each line's terminator, so the result holds bare line contents. An empty
        // file yields an empty vector.
        Scanner sc = 
                new Scanner(new File(fileName));
        
        while(sc.hasNextLine())
        {
            String tempData = sc.nextLine();
            retVec.add(tempData);
        }
        sc.close();
        
        return retVec;
    }
    
   
    /**
     * Send file data to an agent.
     * @param receiverIP - agent ip.
     * @param port - agent port.
     * @param path - receive path on the agent.
     * @param fileName - receive file name.
     * @param sendFileData - lines of the sending file.
     */
    public void sendFile
        (String receiverIP, int port, String path, String fileName,
             Vector<String> sendFileData) throws Exception     
    {
        Socket socket = null;
        try
        {     
            socket = new Socket(receiverIP, port);
            // This is the number of lines, not bytes, sent as the length header. An empty file
            // gives 0 and is sent as a header with no content lines.
            int fileLength = sendFileData.size();            
         
            BufferedWriter bw =
                new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream()));
         
            System.out.println("Send to:" + receiverIP);
         
            // Header order is path, file name, then line count, one per line. The receiving side
            // must read them in this order before the content lines.
            bw.write(path);
            bw.newLine();
            bw.flush();
         
            bw.write(fileName);
            bw.newLine();
            bw.flush();
         
            bw.write("" + fileLength);
            bw.newLine();
            bw.flush();
         
            
            for(String tempData : sendFileData)
            {
                // Every line is re-terminated with the platform separator, whatever the source
                // file used.
                bw.write(tempData);
                bw.newLine();
            }
            
            bw.flush();
                    
            socket.close();
        } catch(Exception e)
        {
            if(socket != null) socket.close();
            throw e;
        }
    }
}
