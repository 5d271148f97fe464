package com.zalterel.receiver;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * 요청을 받아들이는 클래스.
 */
public class FileReceiverMain {
    /**
     * main 함수.
     * @param args java instance를 실행시킬 때 파라미터 값. 없으면 서비스 포트는 4226로 설정됨.
     */
	public static void main(String[] args) {
        System.out.println("File Receiver V2009.01.19 by Jane Doe");
	    FileReceiverMain frm = new FileReceiverMain ();
	    int port = 4226;
	    if(args.length != 0) {
	      try {
	        port= Integer.parseInt(args[0]);
	      } catch (Exception e) {}
	    }
	    frm.waitForRequest(port);
	  }

    /**
     * Socket으로 요청이 들어오는 것을 기다림.
     */
	public void waitForRequest( int port) {
	    try {
	      ServerSocket listener = new ServerSocket( port );
	      FileReceiver fileReceiver = new FileReceiver ();
	      Socket socket;
	      while ( true ){
	        socket = listener.accept();
	        fileReceiver.receive (socket);
	      }
	    } catch (Exception e) {
	      e.printStackTrace(System.out);
	    }
	  }
}
