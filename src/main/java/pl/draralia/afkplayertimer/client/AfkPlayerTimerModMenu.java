/*
 * Gives Mod Menu a factory that opens a new AfkPlayerTimerScreen as this mod's configuration
 * screen.
 */
package pl.draralia.afkplayertimer.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class AfkPlayerTimerModMenu implements ModMenuApi
{
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory()
	{
		return parent -> new AfkPlayerTimerScreen();
	}
}
