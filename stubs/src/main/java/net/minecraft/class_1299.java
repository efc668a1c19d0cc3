// Stand-in for Minecraft's EntityType (intermediary class_1299): size, factory and registry id of a kind of entity.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /** Makes a fresh entity of this type in a world. */
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** PLAYER (players are made by the game, not by create). */
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6f, 1.8f, 1.62f);
    /** ARROW */
    public static final class_1299<class_1667> field_6122 = register("arrow", class_1667::new, 0.5f, 0.5f, 0.13f);
    /** SMALL_FIREBALL */
    public static final class_1299<class_1677> field_6049 = register("small_fireball", class_1677::new, 0.3125f, 0.3125f, 0.0f);
    /** TNT */
    public static final class_1299<class_1541> field_6063 = register("tnt", class_1541::new, 0.98f, 0.98f, 0.15f);
    /** ITEM */
    public static final class_1299<class_1542> field_6052 = register("item", class_1542::new, 0.25f, 0.25f, 0.2125f);
    /** TEXT_DISPLAY */
    public static final class_1299<class_8113.class_8123> field_42457 = register("text_display", class_8113.class_8123::new, 0.0f, 0.0f, 0.0f);

    static {
        // Plain mobs for summoning and launching: no AI, just health, physics and a name.
        mob("zombie", 0.6f, 1.95f, 20);
        mob("skeleton", 0.6f, 1.99f, 20);
        mob("creeper", 0.6f, 1.7f, 20);
        mob("spider", 1.4f, 0.9f, 16);
        mob("pig", 0.9f, 0.9f, 10);
        mob("cow", 0.9f, 1.4f, 10);
        mob("sheep", 0.9f, 1.3f, 8);
        mob("chicken", 0.4f, 0.7f, 4);
        mob("villager", 0.6f, 1.95f, 20);
        mob("horse", 1.3965f, 1.6f, 22);
        mob("iron_golem", 1.4f, 2.7f, 100);
    }

    private final class_4049<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final float maxHealth;

    public class_1299(class_4049<T> factory, float width, float height, float eyeHeight, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.maxHealth = maxHealth;
    }

    private static <T extends class_1297> class_1299<T> register(String path, class_4049<T> factory, float width, float height, float eyeHeight) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(path), new class_1299<>(factory, width, height, eyeHeight, 20.0f));
    }

    private static void mob(String path, float width, float height, float maxHealth) {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(path),
                new class_1299<class_1308>(class_1308::new, width, height, height * 0.85f, maxHealth));
    }

    /** create: a new entity of this type in the world, not yet spawned; null for types only the game makes (players). */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    /** getSpawnBox: the box an entity of this type would take with its feet at (x, y, z). */
    public class_238 method_58629(double x, double y, double z) {
        double h = width / 2.0;
        return new class_238(x - h, y, z - h, x + h, y + height, z + h);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public float getDefaultMaxHealth() {
        return maxHealth;
    }

    /** The registry id, e.g. minecraft:arrow. */
    public class_2960 getId() {
        return class_7923.field_41177.method_10221(this);
    }

    /** The id's path, e.g. arrow. */
    public String toShortString() {
        class_2960 id = getId();
        return id == null ? "unknown" : id.method_12832();
    }

    /** A readable name, e.g. "Iron Golem". */
    public String getReadableName() {
        StringBuilder b = new StringBuilder();
        for (String word : toShortString().split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return b.toString();
    }

    @Override
    public String toString() {
        class_2960 id = getId();
        return id == null ? "unregistered" : id.toString();
    }
}
