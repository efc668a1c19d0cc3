// Stand-in for NeoForge's physical side enum (net.neoforged.api.distmarker.Dist).
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
