package com.solnetec.KszGameBase;

//Functionレイヤーリスナー
//どのレイヤー処理として格納されているかの
//インターフェイス
public interface IFLAYER {}
