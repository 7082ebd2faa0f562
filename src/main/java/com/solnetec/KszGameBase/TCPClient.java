/*
 * Wraps one socket in a thread that keeps reading from it and hands what arrives to a single
 * listener, either as text lines or as raw byte chunks. The mode is chosen by which listener type
 * the constructor gets. Each constructor ends by starting the thread, so callbacks can fire before
 * the caller holds the returned object. Sends run on the caller's thread over the same socket.
 * When the stream ends or a read fails, the socket is closed and the listener's closeConnection is
 * called.
 */
package com.solnetec.KszGameBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

/****************************************************************************************************
TCPクライアントクラス
****************************************************************************************************/

public class TCPClient extends Thread{

	private Socket            socket;
	private InputStream       byteIn;
	private OutputStream      byteOut;
	private PrintWriter       out;
	private BufferedReader    in;
	private TCPClientListener client       = null;
	private TCPClientByteListener clientByte = null;

	public int                ID = -1;


	public TCPClient(Socket so, TCPClientByteListener cl) throws IOException{
		clientByte = cl; socket = so;
		// Turns off Nagle batching so short game messages go out at once instead of waiting to be
		// merged.
		socket.setTcpNoDelay(true);
		byteIn = socket.getInputStream();
		byteOut = socket.getOutputStream();
		in     = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Auto-flush is on, so each println in send is pushed to the socket right away.
		out    = new PrintWriter(socket.getOutputStream(), true);
		start();
	}
	public TCPClient(Socket so, TCPClientListener cl) throws IOException{
		client = cl; socket = so;
		socket.setTcpNoDelay(true);
		byteIn = socket.getInputStream();
		byteOut = socket.getOutputStream();
		in     = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out    = new PrintWriter(socket.getOutputStream(), true);
		start();
	}

	public TCPClient(String ip, int port, TCPClientListener cl) throws IOException {
		this(new Socket(ip, port), cl);
	}
	public TCPClient(String ip, int port, TCPClientByteListener cl) throws IOException {
		this(new Socket(ip, port), cl);
	}

	public Socket retSocket(){return socket;}

	public void send(String str){out.println(str);}
	public void sendByte(byte[] byt){
		// A failed write is dropped without telling the caller; the read loop in run is what
		// notices a dead connection.
		try {byteOut.write(byt);byteOut.flush();} catch (IOException e) {}
	}
	public void sendByte(byte[] byt, int len){
		try {byteOut.write(byt, 0, len);byteOut.flush();} catch (IOException e) {}
	}
	
	public void run() {
		
		String lineStr;
		byte[] byt;
		int len;
		try{
			while(true){
				// Each constructor sets exactly one listener, so this test fixes the mode for the
				// life of the thread.
				if (client != null) {
					lineStr = in.readLine();
					// A null line is end of stream, sent to the same close path as a read error.
					if (lineStr == null) {throw new IOException();}
					client.receiveString(lineStr, this);
				} else {
					byte[] buf = new byte[1024];
					// Reads at most 1024 bytes. Chunks follow what each read returns, not the
					// sender's message boundaries, so one message may arrive split or merged.
					len = byteIn.read(buf);
					if (len < 0){throw new IOException();}
					// Copies into an array of exactly len bytes, so the listener can use
					// data.length as the byte count.
					byt = new byte[len];
					System.arraycopy(buf, 0, byt, 0, len);
					clientByte.receiveByte(byt, this);
				}
			}
		} catch(IOException e) {
			try {
				System.out.println("Client Connect Close");
				// The socket is closed before the listener is told, so the listener always sees a
				// closed connection.
				socket.close();
				if (client != null) {client.closeConnection(this);}
				else {clientByte.closeConnection(this);}
			} catch (IOException e1) {
				System.out.println("クローズ失敗");
			}
		}
	}
	

}
