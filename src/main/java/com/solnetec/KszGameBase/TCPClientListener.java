/*
 * Callbacks for a line-mode TCPClient: each received line, without its terminator, goes to
 * receiveString, then closeConnection at the end.
 */
package com.solnetec.KszGameBase;

/****************************************************************************************************
受信リスナーインターフェース
****************************************************************************************************/

public interface TCPClientListener {
	public void receiveString(String str, TCPClient cl);
	public void closeConnection(TCPClient cl);
}
