/*
 * Fresco's calls reach these static methods in place of the native ones. nativeAllocate hands out
 * an address. The copy, memcpy and read methods turn an address into its chunk's array plus an
 * offset. nativeFree drops the array. The map and the counter are static and shared by every
 * chunk.
 */
package com.velbevik.dailyfunnypics;

import java.util.Map;
import java.util.TreeMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the phone's native heap, which Robolectric lacks, for Fresco's encoded images: each chunk
 * is a byte array under a made-up address, and an address with an offset finds its chunk by a
 * floor lookup.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
public class ShadowNativeMemoryChunk {
    private static final TreeMap<Long, byte[]> chunks = new TreeMap<>();
    private static long next = 0x1000;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        // Each allocation leaves a further 0x1000 past its size, so chunks never overlap.
        // Allocating 100 bytes at 0x1000 (4096) moves next to 4096 + 100 + 4096 = 8292.
        next += size + 0x1000;
        chunks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        chunks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long from, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = find(from);
        // The offset is the address minus the chunk's start. Reading at 4096 + 10 finds the chunk
        // at 4096 and copies from index 10.
        System.arraycopy(chunk.getValue(), (int) (from - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long to, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = find(to);
        System.arraycopy(array, offset, chunk.getValue(), (int) (to - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> target = find(to);
        Map.Entry<Long, byte[]> source = find(from);
        // Source and target are looked up separately, so a copy can run between two different
        // chunks.
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = find(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }

    private static synchronized Map.Entry<Long, byte[]> find(long address) {
        // floorEntry gives the chunk with the greatest start not above the address, which is the
        // one holding an address with an offset.
        return chunks.floorEntry(address);
    }
}
