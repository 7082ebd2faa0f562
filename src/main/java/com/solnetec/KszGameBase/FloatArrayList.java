/*
 * Growable float buffer. add() appends and enlarges the backing array when it is full, and
 * toArray() returns a copy trimmed to size(). getFloatArray() hands out the backing array itself,
 * including unused slots past size().
 */
package com.solnetec.KszGameBase;

// 単純な可変配列
class FloatArrayList
{
    /**
     * Shared zero-length array, so empty lists allocate nothing.
     */
    private static final float[] emptyArray = new float[0];
 
    private int lastIndex = 0;
    private float[] array;
 
    public FloatArrayList() {
        this(0);
    }
 
    public FloatArrayList(int capacity)
    {
        try {
            array = newElementArray(capacity);
        } catch (NegativeArraySizeException e) {
            // A negative capacity is reported as IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }
 
    private float[] newElementArray(int size) {
        return size == 0 ? emptyArray : new float[size];
    }
 
    public boolean add(float object)
    {
        if (lastIndex == array.length)
        {
            int size = size();
            // Grows by half the size, at least 12: 0→12, 12→24, 24→36, 36→54.
            int increment = size / 2;
            if (increment < 12) {
                increment = 12;
            }
            float[] newArray = newElementArray(size + increment);
            if (size > 0) {
                System.arraycopy(array, 0, newArray, 0, size);
                // lastIndex already equals size at this point.
                this.lastIndex = size;
            }
            array = newArray;
        }
 
        array[lastIndex++] = object;
        return true;
    }
 
    public float[] toArray() {
        int size = size();
        float[] result = new float[size];
        System.arraycopy(array, 0, result, 0, size);
        return result;
    }
    
    public float[] getFloatArray() {
    	return array;
    }
 
    public int size() {
        return lastIndex;
    }
}
