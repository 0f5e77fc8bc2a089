// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer that writes and reads length-capped UTF
// strings, failing past the cap as the game does.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private DataInputStream in;

    /** writeUtf */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        // The length is a fixed four-byte int, where Minecraft writes a VarInt, and the byte count
        // goes unchecked.
        writeInt(utf.length);
        bytes.writeBytes(utf);
        return this;
    }

    /** readUtf */
    public String m_130136_(int maxLength) {
        try {
            String value = new String(input().readNBytes(readInt()), StandardCharsets.UTF_8);
            if (value.length() > maxLength) {
                throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
            }
            return value;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int readInt() {
        try {
            return input().readInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private DataInputStream input() {
        // Takes the bytes once, at the first read, so later writes are never read, unlike a Netty
        // buffer, whose reader sees them.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return in;
    }
}
