/*
 * Holds the user settings and reads and writes them as pretty-printed JSON in the Fabric config
 * directory through Gson field reflection. load returns the sanitized file contents, or writes and
 * returns defaults when the file is missing, empty or fails to read or parse. Indicator one gates
 * the other options: clearing it clears the other indicator flags, the smart timer and the
 * no-damage reset, and the active getters and guarded setters enforce the same rule. The label
 * colour is pinned to one value whatever is stored, and the appear delay is clamped to 1–60
 * seconds.
 */
package pl.draralia.afkplayertimer.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AfkPlayerTimerConfig
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AfkPlayerTimerClient.MOD_ID + "_config");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance()
		.getConfigDir()
		.resolve("afk-player-timer.json");
	private static final int MIN_APPEAR_SECONDS = 1;
	private static final int MAX_APPEAR_SECONDS = 60;
	private static final String DEFAULT_LABEL_COLOR = "#FF0000";

	private String labelColorHex = DEFAULT_LABEL_COLOR;
	private int appearAfterSeconds = 5;
	private boolean indicatorOneEnabled = true;
	private boolean indicatorTwoEnabled;
	private boolean indicatorThreeEnabled;
	private boolean indicatorFourEnabled;
	private boolean smartTimerIndicator;
	/**
	 * Boxed, so it can hold null, for example from an explicit JSON null; sanitize and the getter
	 * both treat null as false.
	 */
	private Boolean noDamageTimerReset = Boolean.FALSE;

	static AfkPlayerTimerConfig load()
	{
		if (Files.exists(CONFIG_PATH))
		{
			try (Reader reader = Files.newBufferedReader(CONFIG_PATH))
			{
				final AfkPlayerTimerConfig loaded = GSON.fromJson(reader, AfkPlayerTimerConfig.class);

				// Gson returns null for an empty file; that case, a missing file and a read or parse
				// error all fall through to fresh defaults, which overwrite the file.
				if (loaded != null)
				{
					loaded.sanitize();
					return loaded;
				}
			}
			catch (final IOException | JsonParseException exception)
			{
				LOGGER.warn("Failed to load AFK Player Timer config", exception);
			}
		}

		final AfkPlayerTimerConfig defaults = defaults();
		defaults.save();
		return defaults;
	}

	static AfkPlayerTimerConfig defaults()
	{
		final AfkPlayerTimerConfig config = new AfkPlayerTimerConfig();
		config.sanitize();
		return config;
	}

	void resetToDefaults()
	{
		// Copies the values into this instance instead of replacing it, so every holder of this
		// shared object, including the tracker, sees the reset.
		copyFrom(defaults());
	}

	void save()
	{
		try
		{
			// Creates the config directory if it is absent; failures are logged rather than
			// thrown, so callers such as shutdown carry on.
			Files.createDirectories(CONFIG_PATH.getParent());

			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH))
			{
				GSON.toJson(this, writer);
			}
		}
		catch (final IOException exception)
		{
			LOGGER.warn("Failed to save AFK Player Timer config", exception);
		}
	}

	// The label colour is fixed; any stored or requested value is ignored.
	String labelColorHex()
	{
		return DEFAULT_LABEL_COLOR;
	}

	void setLabelColorHex(final String labelColorHex)
	{
		this.labelColorHex = DEFAULT_LABEL_COLOR;
	}

	int labelColorRgb()
	{
		// Drops the leading '#' and parses the rest as base 16, so "#FF0000" gives 0xFF0000
		// (16711680).
		return Integer.parseInt(DEFAULT_LABEL_COLOR.substring(1), 16);
	}

	int appearAfterSeconds()
	{
		return appearAfterSeconds;
	}

	void setAppearAfterSeconds(final int appearAfterSeconds)
	{
		this.appearAfterSeconds = clampAppearSeconds(appearAfterSeconds);
	}

	long appearAfterTicks()
	{
		// Minecraft runs 20 ticks per second, so the default 5 seconds is 100 ticks and the
		// maximum 60 is 1200.
		return this.appearAfterSeconds * 20L;
	}

	boolean indicatorOneEnabled()
	{
		return indicatorOneEnabled;
	}

	void setIndicatorOneEnabled(final boolean indicatorOneEnabled)
	{
		this.indicatorOneEnabled = indicatorOneEnabled;

		// Turning indicator one back on does not restore the dependent options; they stay false
		// until set again.
		if (!indicatorOneEnabled)
		{
			indicatorTwoEnabled = false;
			indicatorThreeEnabled = false;
			indicatorFourEnabled = false;
			smartTimerIndicator = false;
			noDamageTimerReset = false;
		}
	}

	boolean indicatorTwoEnabled()
	{
		return indicatorTwoEnabled;
	}

	void setIndicatorTwoEnabled(final boolean indicatorTwoEnabled)
	{
		this.indicatorTwoEnabled = indicatorTwoEnabled;
	}

	boolean indicatorThreeEnabled()
	{
		return indicatorThreeEnabled;
	}

	void setIndicatorThreeEnabled(final boolean indicatorThreeEnabled)
	{
		this.indicatorThreeEnabled = indicatorThreeEnabled;
	}

	boolean indicatorFourEnabled()
	{
		return indicatorFourEnabled;
	}

	void setIndicatorFourEnabled(final boolean indicatorFourEnabled)
	{
		this.indicatorFourEnabled = indicatorFourEnabled;
	}

	boolean smartTimerIndicator()
	{
		return smartTimerIndicator;
	}

	void setSmartTimerIndicator(final boolean smartTimerIndicator)
	{
		// Can only become true while indicator one is on; otherwise false is stored.
		this.smartTimerIndicator = indicatorOneEnabled && smartTimerIndicator;
	}

	boolean noDamageTimerReset()
	{
		return indicatorOneEnabled && Boolean.TRUE.equals(noDamageTimerReset);
	}

	void setNoDamageTimerReset(final boolean noDamageTimerReset)
	{
		this.noDamageTimerReset = indicatorOneEnabled && noDamageTimerReset;
	}

	boolean indicatorTwoActive()
	{
		// The setters for indicators two to four are unguarded, so a stored flag can be true while
		// indicator one is off; these getters report it as inactive in that case.
		return indicatorOneEnabled && indicatorTwoEnabled;
	}

	boolean indicatorThreeActive()
	{
		return indicatorOneEnabled && indicatorThreeEnabled;
	}

	boolean indicatorFourActive()
	{
		return indicatorOneEnabled && indicatorFourEnabled;
	}

	boolean isValidHexColor(final String value)
	{
		// Only the fixed colour passes, compared case-insensitively, so "#ff0000" is valid and any
		// other value is not.
		return DEFAULT_LABEL_COLOR.equalsIgnoreCase(value);
	}

	private void copyFrom(final AfkPlayerTimerConfig other)
	{
		// Covers every persisted field; a field added to the class must also be copied here or
		// resetToDefaults will leave it unchanged.
		labelColorHex = other.labelColorHex;
		appearAfterSeconds = other.appearAfterSeconds;
		indicatorOneEnabled = other.indicatorOneEnabled;
		indicatorTwoEnabled = other.indicatorTwoEnabled;
		indicatorThreeEnabled = other.indicatorThreeEnabled;
		indicatorFourEnabled = other.indicatorFourEnabled;
		smartTimerIndicator = other.smartTimerIndicator;
		noDamageTimerReset = other.noDamageTimerReset;
	}

	private void sanitize()
	{
		labelColorHex = DEFAULT_LABEL_COLOR;
		// Runs after every load and in defaults, so a file value of 0 becomes 1 and 90 becomes 60.
		appearAfterSeconds = clampAppearSeconds(appearAfterSeconds);
		if (noDamageTimerReset == null)
		{
			noDamageTimerReset = Boolean.FALSE;
		}

		if (!indicatorOneEnabled)
		{
			indicatorTwoEnabled = false;
			indicatorThreeEnabled = false;
			indicatorFourEnabled = false;
			smartTimerIndicator = false;
			noDamageTimerReset = false;
		}
	}

	private static int clampAppearSeconds(final int seconds)
	{
		// Example: -5 gives min(60, -5) = -5, then max(1, -5) = 1.
		return Math.max(MIN_APPEAR_SECONDS, Math.min(MAX_APPEAR_SECONDS, seconds));
	}
}
