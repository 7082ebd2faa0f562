/*
 * Callbacks for a byte-mode TCPClient: each received chunk goes to receiveByte, and the end of the
 * connection goes to closeConnection.
 */
package com.solnetec.KszGameBase;

/****************************************************************************************************
受信リスナーインターフェース
****************************************************************************************************/

public interface TCPClientByteListener {
	public void receiveByte(byte[] data, TCPClient cl);	// データ受信
	public void closeConnection(TCPClient cl);			// 接続終了
}
