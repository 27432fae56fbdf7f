// Stand-in for Minecraft's ByteBufCodecs: a UTF-8 string behind its VarInt byte length.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * No length limit here; Minecraft's STRING_UTF8 rejects strings longer than 32767 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = StreamCodec.ofMember((value, buffer) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        buffer.writeVarInt(bytes.length);
        for (byte next : bytes) {
            buffer.writeByte(next);
        }
    }, buffer -> {
        byte[] bytes = new byte[buffer.readVarInt()];
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = buffer.readByte();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    });
}
