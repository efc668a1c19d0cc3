// Stand-in for Minecraft's DisplayEntity (intermediary class_8113): a shown-only entity with no physics, set up by NBT.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    private String billboard = "fixed";
    private int brightnessSky = -1;
    private int brightnessBlock = -1;
    private class_2487 transformation;

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
        field_5960 = true;
    }

    @Override
    public void method_5773() {
        baseTick();
    }

    /** Billboard mode: fixed, vertical, horizontal or center. */
    public String getBillboardMode() {
        return billboard;
    }

    /** Light override (sky, block), or -1 when lit by the world. */
    public int getBrightnessSky() {
        return brightnessSky;
    }

    public int getBrightnessBlock() {
        return brightnessBlock;
    }

    /** The transformation compound (translation, left_rotation, scale, right_rotation) as last set. */
    public class_2487 getTransformation() {
        return transformation;
    }

    @Override
    protected void readCustomDataFromNbt(class_2487 nbt) {
        // Only billboard, brightness and a raw transformation compound are read; Minecraft also
        // reads interpolation, view range, shadow, glow colour, width and height, and decodes the
        // transformation into an affine transformation.
        if (nbt.method_10545("billboard")) billboard = nbt.method_10558("billboard");
        if (nbt.method_10545("brightness")) {
            class_2487 b = nbt.method_10562("brightness");
            brightnessSky = b.method_10550("sky");
            brightnessBlock = b.method_10550("block");
        }
        if (nbt.method_10545("transformation")) transformation = nbt.method_10562("transformation");
    }

    @Override
    protected void writeCustomDataToNbt(class_2487 nbt) {
        nbt.method_10582("billboard", billboard);
        if (brightnessSky >= 0) {
            class_2487 b = new class_2487();
            b.method_10569("sky", brightnessSky);
            b.method_10569("block", brightnessBlock);
            nbt.method_10566("brightness", b);
        }
        if (transformation != null) nbt.method_10566("transformation", transformation);
    }

    /** Stand-in for Minecraft's DisplayEntity.TextDisplayEntity (intermediary class_8113$class_8123): floating text. */
    public static class class_8123 extends class_8113 {
        private String textJson = "{\"text\":\"\"}";
        private class_2561 text = class_2561.method_43473();
        private int lineWidth = 200;
        private int background = 0x40000000;
        private byte textOpacity = -1;
        private boolean shadow;
        private boolean seeThrough;

        public class_8123(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        /** The text shown. */
        public class_2561 getText() {
            return text;
        }

        public int getLineWidth() {
            return lineWidth;
        }

        /** Background colour, ARGB. */
        public int getBackground() {
            return background;
        }

        public byte getTextOpacity() {
            return textOpacity;
        }

        public boolean hasShadow() {
            return shadow;
        }

        public boolean isSeeThrough() {
            return seeThrough;
        }

        @Override
        protected void readCustomDataFromNbt(class_2487 nbt) {
            super.readCustomDataFromNbt(nbt);
            if (nbt.method_10545("text")) {
                textJson = nbt.method_10558("text");
                // Only the plain text survives, so styles, colours and translated or score parts
                // are lost; Minecraft keeps the full parsed component.
                text = class_2561.method_43470(plainText(textJson));
            }
            // Alignment and default-background flags are not read here, unlike Minecraft.
            if (nbt.method_10545("line_width")) lineWidth = nbt.method_10550("line_width");
            if (nbt.method_10545("background")) background = nbt.method_10550("background");
            if (nbt.method_10545("text_opacity")) textOpacity = nbt.method_10571("text_opacity");
            if (nbt.method_10545("shadow")) shadow = nbt.method_10577("shadow");
            if (nbt.method_10545("see_through")) seeThrough = nbt.method_10577("see_through");
        }

        @Override
        protected void writeCustomDataToNbt(class_2487 nbt) {
            super.writeCustomDataToNbt(nbt);
            nbt.method_10582("text", textJson);
            nbt.method_10569("line_width", lineWidth);
            nbt.method_10569("background", background);
            nbt.method_10567("text_opacity", textOpacity);
            nbt.method_10556("shadow", shadow);
            nbt.method_10556("see_through", seeThrough);
        }

        /** The plain text of a JSON text component: "text" of it and of its "extra" parts (or a bare string). */
        static String plainText(String json) {
            try {
                return plainText(com.google.gson.JsonParser.parseString(json));
            } catch (RuntimeException e) {
                return json;
            }
        }

        private static String plainText(com.google.gson.JsonElement e) {
            if (e == null || e.isJsonNull()) return "";
            if (e.isJsonPrimitive()) return e.getAsString();
            StringBuilder b = new StringBuilder();
            if (e.isJsonArray()) {
                for (com.google.gson.JsonElement part : e.getAsJsonArray()) b.append(plainText(part));
                return b.toString();
            }
            com.google.gson.JsonObject o = e.getAsJsonObject();
            if (o.has("text")) b.append(o.get("text").getAsString());
            if (o.has("extra")) b.append(plainText(o.get("extra")));
            return b.toString();
        }

        @Override
        public String describe() {
            return super.describe() + " \"" + text.getString() + "\"";
        }
    }
}
