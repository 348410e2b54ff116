// Stand-in for Minecraft's RegistryFriendlyByteBuf: the bytes of a packet, written and read in order.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
	private byte[] bytes = new byte[64];
	private int writerIndex;
	private int readerIndex;

	public void writeByte(int value) {
		if (writerIndex == bytes.length) {
			bytes = Arrays.copyOf(bytes, bytes.length * 2);
		}
		bytes[writerIndex++] = (byte) value;
	}

	public byte readByte() {
		if (readerIndex >= writerIndex) {
			throw new IndexOutOfBoundsException("Packet ended early at byte " + readerIndex);
		}
		return bytes[readerIndex++];
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	public void writeBoolean(boolean value) {
		writeByte(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public void writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte next = readByte();
			value |= (next & 0x7F) << shift;
			if ((next & 0x80) == 0) {
				return value;
			}
		}
		throw new IllegalArgumentException("VarInt too big");
	}

	/**
	 * No length limit is checked here, unlike Minecraft, whose writeUtf rejects a string over
	 * 32767 characters with an exception.
	 */
	public void writeUtf(String value) {
		byte[] utf = value.getBytes(StandardCharsets.UTF_8);
		writeVarInt(utf.length);
		for (byte b : utf) {
			writeByte(b);
		}
	}

	public String readUtf() {
		byte[] utf = new byte[readVarInt()];
		for (int i = 0; i < utf.length; i++) {
			utf[i] = readByte();
		}
		return new String(utf, StandardCharsets.UTF_8);
	}
}
