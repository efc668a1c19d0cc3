// Stand-in for Minecraft's StructureTemplateManager (intermediary class_3485): the server's structure templates by id.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class class_3485 {
    private final Map<class_2960, class_3499> templates = new LinkedHashMap<>();

    /** getTemplate: the template saved under that id, if any. */
    public Optional<class_3499> method_15094(class_2960 id) {
        // Only templates made here are found. Minecraft also loads them from files and resources.
        return Optional.ofNullable(templates.get(id));
    }

    /** streamTemplates: the ids of all templates. */
    public Stream<class_2960> method_44226() {
        return new ArrayList<>(templates.keySet()).stream();
    }

    /** getTemplateOrBlank: the template under that id, a new empty one if there is none. */
    public class_3499 method_41328(class_2960 id) {
        return templates.computeIfAbsent(id, k -> new class_3499());
    }

    /** saveTemplate: keeps it (the stand-in has no structure files); false if there is no template of that id. */
    public boolean method_15093(class_2960 id) {
        return templates.containsKey(id);
    }

    /** Saves the region between two corners (inclusive) as the template id, as a structure block would; returns it. */
    public class_3499 saveFromWorld(class_2960 id, class_1937 world, class_2338 a, class_2338 b) {
        class_2338 start = new class_2338(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()), Math.min(a.method_10260(), b.method_10260()));
        class_2382 size = new class_2382(Math.abs(a.method_10263() - b.method_10263()) + 1, Math.abs(a.method_10264() - b.method_10264()) + 1,
                Math.abs(a.method_10260() - b.method_10260()) + 1);
        class_3499 template = method_41328(id);
        template.method_15174(world, start, size, false, null);
        return template;
    }
}
