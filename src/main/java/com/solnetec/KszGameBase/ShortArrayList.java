/*
 * Growable list of primitive shorts that collects index data without boxing.
 */
package com.solnetec.KszGameBase;

class ShortArrayList { 
	private static final short[] emptyArray = new short[0];
	private short[] array;
	private int lastIndex = 0;
	
	public ShortArrayList() {
		this(0);
	}
	
	public ShortArrayList(int capacity) {

        try {
            array = newElementArray(capacity);
        } catch (NegativeArraySizeException e) {
            throw new IllegalArgumentException();
        }
    }
	
	private short[] newElementArray(int size) {
    	return size == 0 ? emptyArray : new short[size];
    }
	
	/**
	 * When full, capacity grows to size plus the larger of size/2 and 12: 0 becomes 12, 12 becomes
	 * 24, 24 becomes 36, and 36 becomes 54.
	 */
	public boolean add(short value) {
		if (lastIndex == array.length) {
			int size = size();
			int increment = size / 2;
			if (increment < 12) {
				increment = 12;
			}
			short[] newArray = newElementArray(size + increment);
			if (size > 0) {
				System.arraycopy(array, 0, newArray, 0, size);
				lastIndex = size;
			}
			array = newArray;
		}
		array[lastIndex++] = value;
		return true;
	}
	
	public short[] toArray() { 
		int size = size();
		short[] result = new short[size];
		System.arraycopy(array, 0, result, 0, size);
		return result;
	}

	/**
	 * Returns the live backing array, which may hold unused slots past size().
	 */
	public short[] getShortArray() {
		return array;
	}

	public int size() {
		return lastIndex;
	}
}
