// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: a netty ByteBuf with Minecraft's
// var-ints, length-checked UTF-8 strings, identifiers and NBT. Written from its callers in this project.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.WrappedByteBuf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    /** 7 bits per byte, low bits first, high bit set while more bytes follow; at most 5 bytes. */
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** Like {@link #readVarInt}, at most 10 bytes. */
    public long readVarLong() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte next = readByte();
            value |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /** A var-int byte length, then UTF-8. Throws if the string is longer than {@code maxLength} characters. */
    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength < 0 || byteLength > maxLength * 3) {
            throw new IllegalStateException("Encoded string length " + byteLength + " exceeds " + maxLength * 3 + " bytes");
        }
        if (byteLength > readableBytes()) {
            throw new IllegalStateException("Encoded string length " + byteLength
                    + " exceeds the " + readableBytes() + " readable bytes");
        }
        String text = toString(readerIndex(), byteLength, StandardCharsets.UTF_8);
        skipBytes(byteLength);
        if (text.length() > maxLength) {
            throw new IllegalStateException("String length " + text.length() + " exceeds " + maxLength);
        }
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    /** Throws if the string is longer than {@code maxLength} characters. */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String length " + text.length() + " exceeds " + maxLength);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("Encoded string length " + bytes.length + " exceeds " + maxLength * 3 + " bytes");
        }
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public Identifier readIdentifier() {
        return Identifier.parse(readUtf());
    }

    public FriendlyByteBuf writeIdentifier(Identifier identifier) {
        return writeUtf(identifier.toString());
    }

    /** A nameless tag (type id, payload); null when an end tag was written. */
    public CompoundTag readNbt() {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(this));
            if (tag != null && !(tag instanceof CompoundTag)) {
                throw new IllegalStateException("Expected a compound tag, got " + tag);
            }
            return (CompoundTag) tag;
        } catch (IOException exception) {
            throw new IllegalStateException("Unreadable NBT", exception);
        }
    }

    /** Null writes an end tag. */
    public FriendlyByteBuf writeNbt(Tag tag) {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(this));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return this;
    }
}
