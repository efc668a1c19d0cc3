package draberio.avm_staff.commandblock.fabric

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi

/** Offers the Cloth Config screen as the mod's config screen in Mod Menu. */
object ModMenuIntegration : ModMenuApi {
    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> =
        ConfigScreenFactory { parent -> ClothConfigFactory.create(parent) }
}
