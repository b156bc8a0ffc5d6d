/*
 * Persists the entry list with Gson as pretty-printed JSON in the loader's config directory, and
 * Gson fills the entries field directly. load() runs once, from InstantMessageClient's static
 * initializer, and repairs whatever was read through sanitize(). Callers then change the returned
 * list and call save() to write it back.
 */
package pl.draralia.instantmessage.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class InstantMessageConfig {
	private static final Logger LOGGER = LoggerFactory.getLogger("instant_message_config");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("instant-message.json");

	private List<InstantMessageEntry> entries = new ArrayList<>();

	/**
	 * A read or parse failure, a missing file or a null parse result all fall through to the
	 * three sample entries, which are written back at once.
	 */
	static InstantMessageConfig load() {
		if (Files.exists(CONFIG_PATH)) {
			try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
				InstantMessageConfig loaded = GSON.fromJson(reader, InstantMessageConfig.class);
				if (loaded != null) {
					loaded.sanitize();
					return loaded;
				}
			} catch (IOException | JsonParseException exception) {
				LOGGER.warn("Failed to load Instant Message config", exception);
			}
		}

		InstantMessageConfig defaults = new InstantMessageConfig();
		defaults.entries.add(sampleChatEntry());
		defaults.entries.add(sampleCommandEntry());
		defaults.entries.add(sampleGuiEntry());
		defaults.save();
		return defaults;
	}

	List<InstantMessageEntry> entries() {
		return entries;
	}

	/**
	 * I/O failures, including a failure to create the directory, are logged and swallowed, so
	 * callers get no signal that the write did not happen.
	 */
	void save() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
				GSON.toJson(this, writer);
			}
		} catch (IOException exception) {
			LOGGER.warn("Failed to save Instant Message config", exception);
		}
	}

	/**
	 * Brings Gson-produced entries back to the rules the setters keep: titles and payloads pass
	 * through the setters' normalization, a missing type becomes CHAT_MESSAGE, legacy slot fields
	 * are migrated, and the press flag starts cleared. An empty list gets one sample chat entry,
	 * but that entry is not saved here.
	 */
	private void sanitize() {
		if (entries == null) {
			entries = new ArrayList<>();
		}
		if (entries.isEmpty()) {
			entries.add(sampleChatEntry());
		}
		for (InstantMessageEntry entry : entries) {
			if (entry == null) {
				continue;
			}

			entry.setTitle(entry.title());
			entry.setPayload(entry.payload() == null ? "" : entry.payload());
			entry.setType(entry.type() == null ? InstantMessageType.CHAT_MESSAGE : entry.type());
			entry.migrateLegacyGuiSlotIfNeeded();
			entry.setPressedLastTick(false);
		}
		// Nulls are removed only after the emptiness check, so a list holding only nulls ends up
		// empty rather than receiving the sample.
		entries.removeIf(entry -> entry == null);
	}

	private static InstantMessageEntry sampleChatEntry() {
		InstantMessageEntry entry = new InstantMessageEntry();
		entry.setTitle("TPA");
		entry.setPayload("kto chce ity /tpa");
		entry.setType(InstantMessageType.CHAT_MESSAGE);
		return entry;
	}

	private static InstantMessageEntry sampleCommandEntry() {
		InstantMessageEntry entry = new InstantMessageEntry();
		entry.setTitle("Naprawa");
		entry.setPayload("repair all");
		entry.setType(InstantMessageType.COMMAND);
		return entry;
	}

	private static InstantMessageEntry sampleGuiEntry() {
		InstantMessageEntry entry = new InstantMessageEntry();
		entry.setTitle("Warp PVP");
		entry.setPayload("warp");
		entry.setType(InstantMessageType.COMMAND);
		return entry;
	}
}
