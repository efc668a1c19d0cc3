// Where the stand-in Minecraft tells the stand-in loaders what happened, so their events fire where the game's would.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Hooks {
    private Hooks() {}

    public interface AllowDamage { boolean allow(net.minecraft.class_1309 entity, net.minecraft.class_1282 source, float amount); }
    public interface AfterDeath { void died(net.minecraft.class_1309 entity, net.minecraft.class_1282 source); }
    public interface EntityLoad { void loaded(net.minecraft.class_1297 entity, net.minecraft.class_3218 world); }
    public interface ScreenInit { void init(net.minecraft.class_437 screen); }
    public interface ScreenRender { void render(net.minecraft.class_437 screen, net.minecraft.class_332 context, int mouseX, int mouseY, float tickDelta); }
    public interface MouseButton { boolean button(int button, int action); }
    public interface MouseScroll { boolean scroll(double vertical); }

    /** Asked before a living entity takes damage (Fabric ALLOW_DAMAGE, NeoForge LivingIncomingDamageEvent); any false cancels it. */
    public static final List<AllowDamage> ALLOW_DAMAGE = new ArrayList<>();
    /** After a living entity dies. */
    public static final List<AfterDeath> AFTER_DEATH = new ArrayList<>();
    /** After an entity is added to a server world. */
    public static final List<EntityLoad> ENTITY_LOAD = new ArrayList<>();
    /** After a screen is opened and laid out. */
    public static final List<ScreenInit> SCREEN_INIT = new ArrayList<>();
    /** After a screen has drawn itself. */
    public static final List<ScreenRender> SCREEN_RENDER = new ArrayList<>();

    /** Mouse buttons (GLFW button, GLFW action PRESS/RELEASE) before the game's own use/attack; true = consumed (the game does nothing more). */
    public static final List<MouseButton> MOUSE_BUTTON = new ArrayList<>();
    /** Mouse wheel before the game (hotbar scroll); true = consumed. */
    public static final List<MouseScroll> MOUSE_SCROLL = new ArrayList<>();

    public static boolean allowDamage(net.minecraft.class_1309 entity, net.minecraft.class_1282 source, float amount) {
        for (AllowDamage l : ALLOW_DAMAGE) if (!l.allow(entity, source, amount)) return false;
        return true;
    }

    public static boolean mouseButton(int button, int action) {
        for (MouseButton l : MOUSE_BUTTON) if (l.button(button, action)) return true;
        return false;
    }

    public static boolean mouseScroll(double vertical) {
        for (MouseScroll l : MOUSE_SCROLL) if (l.scroll(vertical)) return true;
        return false;
    }
}
