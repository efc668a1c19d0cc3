// Stand-in for NeoForge's RegisterParticleProvidersEvent (mod bus): client particle factories per particle type.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_4002;
import net.minecraft.class_707;
import net.neoforged.bus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    /** Builds a particle factory from the sprite set the client loaded for that particle type. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends class_2394> {
        class_707<T> create(class_4002 sprites);
    }

    private final Map<class_2396<?>, SpriteParticleRegistration<?>> spriteSets = new LinkedHashMap<>();

    public <T extends class_2394> void registerSpriteSet(class_2396<T> type, SpriteParticleRegistration<T> registration) {
        spriteSets.put(type, registration);
    }

    /** What was registered, for the stand-in client's particle manager (type -> registration). */
    public Map<class_2396<?>, SpriteParticleRegistration<?>> getSpriteSets() {
        return spriteSets;
    }
}
