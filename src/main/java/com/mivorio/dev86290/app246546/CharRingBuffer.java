/*
 * Stores characters in a power-of-two array addressed through a mask, with head as the first slot
 * and size as the count, so indexes wrap with a bitwise AND instead of a modulo. Adding at either
 * end overwrites when the buffer is full: addLast drops the oldest first character, and addFirst
 * overwrites the last one. endsWith compares the newest characters with a pattern, and toString
 * copies the contents out in order.
 */
package com.mivorio.dev86290.app246546;

import java.util.NoSuchElementException;

/**
 * Fixed-capacity ring buffer of characters. When the buffer is full, adding a character
 * overwrites the one at the opposite end.
 */
public final class CharRingBuffer {
    final char[] buffer;
    int head, size, mask;

    public CharRingBuffer(int minCapacity) {
        // round the capacity up to a power of two, at least 4
        int c = (minCapacity >= 4) ? minCapacity : 4;
        // Example: 5 drops to 4, the shifts smear its bits into 7, and the increment gives 8; an
        // exact power such as 8 stays 8.
        c--;
        c |= c >>> 1;
        c |= c >>> 2;
        c |= c >>> 4;
        c |= c >>> 8;
        c |= c >>> 16;
        c++;
        buffer = new char[c];
        // The mask is the length minus one, for example 7 for 8 slots, and it works only because
        // the length is a power of two.
        mask = buffer.length - 1;
    }

    public final int remaining() {
        return buffer.length - size;
    }

    public final boolean addLast(char chr) {
        // When the buffer is full, tail equals head, so the new character replaces the oldest one
        // and head moves past it.
        int tail = (head + size) & mask;
        buffer[tail] = chr;
        if (size == buffer.length) {
            head = (head + 1) & mask;
        } else {
            size++;
        }
        return true;
    }

    public final void addFirst(char chr) {
        // The mask turns -1 into length minus one, so a head at 0 wraps to the last slot.
        head = (head - 1) & mask;
        buffer[head] = chr;
        if (size != buffer.length) {
            size++;
        }
    }

    public final char removeFirst() {
        if (size == 0) {
            throw new NoSuchElementException();
        }
        final char result = buffer[head];
        head = (head + 1) & mask;
        size--;
        return result;
    }

    public final char peekFirst() {
        // An empty buffer returns the char 0 instead of throwing.
        return (size == 0) ? 0 : buffer[head];
    }

    public final char peekLast() {
        int tail = (head + size - 1) & mask;
        return (size == 0) ? 0 : buffer[tail];
    }

    public final boolean endsWith(char[] sequence) {
        if (size < sequence.length) {
            return false;
        } else {
            int length = sequence.length;
            // endIndex may go past the array, and the mask wraps each index. Example: with length
            // 8, head 6, size 5 and a two-character sequence, endIndex is 9, so slots 1 and 2 are
            // checked.
            int endIndex = head + (size - sequence.length);
            for (int i = 0; i < length; i++) {
                if (buffer[(endIndex + i) & mask] != sequence[i]) {
                    return false;
                }
            }
            return true;
        }
    }

    public final boolean endsWith(CharSequence sequence) {
        if (size < sequence.length()) {
            return false;
        } else {
            int length = sequence.length();
            int endIndex = head + (size - sequence.length());
            for (int i = 0; i < length; i++) {
                if (buffer[(endIndex + i) & mask] != sequence.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public final String toString() {
        char[] result = new char[size];
        if (0 < size) {
            // end is the slot after the last character. With head 6, size 5 and length 8, end is
            // 3, so the copy takes slots 6 and 7 and then 0 to 2.
            int end = (head + size) & mask;
            if (head < end) {
                // reading buffer as is
                System.arraycopy(buffer, head, result, 0, size);
            } else {
                // ok we're wrapping
                if (0 == head) {
                    // special case
                    System.arraycopy(buffer, 0, result, 0, size);
                } else if (head >= end) {
                    // pivot counts the slots from head to the end of the array, 2 in that example.
                    int pivot = buffer.length - head;
                    System.arraycopy(buffer, head, result, 0, pivot);
                    System.arraycopy(buffer, 0, result, pivot, end);
                }
            }
        }
        return new String(result);
    }
}
