/*
 * Hands out reusable objects by integer index, either one per index (positions null) or in a ring
 * of slots where positions records the index each slot serves. Subclasses supply create, newArray
 * and release; get creates objects lazily and, when another index takes over a ring slot, calls
 * release on its object and hands that same object out again. ensureCapacity stores size,
 * allocates on first use and grows an existing array to whole blocks of maxBlockSize.
 */
package com.mivorio.dev518376.app501477;

import java.util.Arrays;

public abstract class ObjectPool<E> {

    private int minCapacity;
    private int maxBlockSize;

    private E[] elements;
    /**
     * Ring mode only: positions[i] is the index slot i currently serves, or -1 when free.
     */
    private int[] positions;
    private int size;

    protected ObjectPool( int minCapacity, int maxBlockSize ) {
        this.minCapacity = minCapacity;
        this.maxBlockSize = maxBlockSize;
    }

    protected abstract E create();

    protected abstract E[] newArray( int size );

    protected abstract void release( E value );

    public final void ensureCapacity( int newDataLength, int size ) {

        if ((elements != null) && (newDataLength > elements.length)) {
            // Rounds up past newDataLength to whole blocks: newDataLength 70 with maxBlockSize 32
            // gives 3 blocks, capacity 96.
            int blocks = newDataLength / maxBlockSize + 1;
            int capacity = blocks * maxBlockSize;
            if (positions != null) {
                if ((elements == null) || (elements.length < positions.length))
                    throw new IllegalStateException("positions.length > elements.length");
                E[] newElements = newArray(capacity);
                int[] newPositions = new int[capacity];
                Arrays.fill(newPositions, -1);
                for (int i = 0; i < positions.length; i++) {
                    int position = positions[i];
                    if (position != -1) {
                        // Move the element to the slot of its position in the larger array
                        newElements[position % capacity] = elements[i];
                        newPositions[position % capacity] = position;
                    } else if (elements[i] != null) {
                        // Objects sitting in free slots are released and left out of the new
                        // array.
                        release(elements[i]);
                    }
                }
                elements = newElements;
                positions = newPositions;
            } else if (elements != null) {
                E[] newElements = newArray(capacity);
                System.arraycopy(elements, 0, newElements, 0, elements.length);
                elements = newElements;
            }
        }

        if (elements == null) {
            int count = newDataLength;
            // If the size fits within max(count, minCapacity), every index gets its own slot.
            // Otherwise a fixed number of slots is reused by position.
            if (size <= Math.max(count, minCapacity)) {
                elements = newArray(Math.max(size, count));
                positions = null;
            } else {
                count = Math.max(count, maxBlockSize);
                elements = newArray(count);
                positions = new int[count];
                Arrays.fill(positions, -1);
            }
        }

        this.size = size;
    }

    public final E get( int index ) {
        // With an existing array this never grows it; the first call allocates, using maxBlockSize
        // as the length.
        ensureCapacity(elements != null ? elements.length : maxBlockSize, size);
        if (elements != null) {
            if (elements.length >= size) {
                if (elements[index] == null)
                    elements[index] = create();
            } else {
                // Ring mode: index 70 in 32 slots lands in slot 6; an object there serving another
                // index is released and reused.
                int n = index % elements.length;
                if (elements[n] != null) {
                    if ((positions == null) || (positions[n] != index))
                        release(elements[n]);
                } else {
                    elements[n] = create();
                }
                if (positions != null)
                    positions[n] = index;
            }
        }
        return elements[elements.length >= size ? index : index % elements.length];
    }
}
