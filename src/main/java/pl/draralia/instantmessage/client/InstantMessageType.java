/*
 * Lists the three ways an entry is sent, each with the translation key for its label; only
 * CHAT_MESSAGE counts as a message, and the others go out as commands.
 */
package pl.draralia.instantmessage.client;

import net.minecraft.network.chat.Component;

enum InstantMessageType {
	CHAT_MESSAGE("type.instant_message.chat"),
	COMMAND("type.instant_message.command"),
	GUI_COMMAND("type.instant_message.gui_command");

	private final String translationKey;

	InstantMessageType(String translationKey) {
		this.translationKey = translationKey;
	}

	Component label() {
		return Component.translatable(translationKey);
	}

	boolean isMessage() {
		return this == CHAT_MESSAGE;
	}
}
