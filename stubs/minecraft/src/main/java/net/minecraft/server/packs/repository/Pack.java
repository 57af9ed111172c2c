// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack: a data pack the server can offer.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public record Pack(String id, Component title, boolean defaultEnabled, boolean required) {
}
