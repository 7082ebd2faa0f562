/*
 * Persists a fixed count of ints to a private app file named after the option, stored as 4-byte
 * big-endian values, so 5 entries make 20 bytes.
 */
package com.solnetec.KszGameBase;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class SaveOption {
	private String optionName;
	private int data[];
	private int dataSize;
	
	/**
	 * When load fails, init runs from this constructor, before any subclass field initializer or
	 * constructor body. A short file may already have replaced some entries, so init should set
	 * all of them.
	 */
	public SaveOption(String name, int size) {
		this.optionName = name;
		this.dataSize = size;
		data = new int[dataSize];
		try {
			load();
		} catch (IOException e) {
			init();
		}
	}
	
	public abstract void init();
	
	
	public void save() throws IOException {
		FileOutputStream output = Global.activity.openFileOutput(optionName, Context.MODE_PRIVATE);
		DataOutputStream dos = new DataOutputStream(output);
		for (int i = 0; i < dataSize; i++) {
			dos.writeInt(data[i]);
		}
		dos.close();
	}
	
	public void load() throws IOException {
		FileInputStream input = Global.activity.openFileInput(optionName);
		DataInputStream dis = new DataInputStream(input);
		try {
			for (int i = 0; i < dataSize; i++) {
				data[i] = dis.readInt();
			}
		} finally {
			dis.close();
		}
	}
	
	/**
	 * An out-of-range number returns -1, which cannot be told apart from a stored -1.
	 */
	public int getData(int no) {
		if (no >= 0 && no <dataSize) {
			return data[no];
		} else {
			return -1;
		}
	}
	
	public void setData(int no, int value) {
		if (no >= 0 && no < dataSize) {
			data[no] = value;
		}
	}
}
