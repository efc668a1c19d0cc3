// Stand-in for Minecraft's Identifier (intermediary class_2960); Mojang's ResourceLocation.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path); throws on characters an id may not hold. */
    public static class_2960 method_60655(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Minecraft throws InvalidIdentifierException here, a RuntimeException but not an
            // IllegalArgumentException, so catch blocks for either type behave differently.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace or path of location: " + namespace + ":" + path);
        }
        return new class_2960(namespace, path);
    }

    /** ofVanilla: the "minecraft" namespace. */
    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    /** of("ns:path" or "path"): throws when invalid. */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        return colon >= 0 ? method_60655(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1)) : method_60656(id);
    }

    /** tryParse: "ns:path" or "path" (minecraft); null when invalid. */
    public static class_2960 method_12829(String id) {
        if (id == null) return null;
        int colon = id.indexOf(':');
        String ns = colon >= 0 ? id.substring(0, colon) : "minecraft";
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        if (ns.isEmpty()) ns = "minecraft";
        if (!validNamespace(ns) || !validPath(path)) return null;
        return new class_2960(ns, path);
    }

    public String method_12832() { return path; }

    public String method_12836() { return namespace; }

    // Mojang names (NeoForge code).
    public static class_2960 fromNamespaceAndPath(String namespace, String path) { return method_60655(namespace, path); }

    public static class_2960 withDefaultNamespace(String path) { return method_60656(path); }

    private static boolean validNamespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    private static boolean validPath(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
