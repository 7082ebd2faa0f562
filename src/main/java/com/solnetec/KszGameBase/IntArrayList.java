/*
 * An append-only growable int list. When full, it grows by half its length, but by at least 12:
 * from 0 to 12, 12 to 24, 24 to 36, then 36 to 54.
 */
package com.solnetec.KszGameBase;

class IntArrayList {
	private static final int[] emptyArray = new int[0];

	private int[] array;

	private int lastIndex = 0;

	public IntArrayList() {
		this(0);
	}

	public IntArrayList(int capacity) {
		try {
			array = newElementArray(capacity);
		} catch (NegativeArraySizeException e) {
			// A negative capacity is reported as IllegalArgumentException.
			throw new IllegalArgumentException();
		}
	}

	private int[] newElementArray(int size) {
		// Every size-0 list shares one empty array, which the first add replaces.
		return (size == 0 ? emptyArray : new int[size]);
	}

	public boolean add(int object) {
		if (lastIndex == array.length) {
			int length = size();
			//半分ずつ、最低12個分拡張する
			int increment = length / 2;
			if (increment < 12) {
				increment = 12;
			}
			int[] newArray = newElementArray(length + increment);
			if (length > 0) {
				System.arraycopy(array, 0, newArray, 0, length);
				lastIndex = length;
			}
			array = newArray;
		}
		array[lastIndex++] = object;
		return true;
		
	}


	public int[] toArray() {
		int size = size();
		int[] result = new int[size];
		System.arraycopy(array, 0, result, 0, size);
		return result;
	}

	/**
	 * Returns the backing array, which can be longer than size().
	 */
	public int[] getIntArray(){
		return array;
	}
	
	public int size() {
		return lastIndex;
	}
}
