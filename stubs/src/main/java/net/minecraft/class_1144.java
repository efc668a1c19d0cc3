// Stand-in for Minecraft's SoundManager (intermediary class_1144): plays (prints) sounds and ticks the tickable ones.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1117> playing = new ArrayList<>();

    /** play: prints [sound] id; a tickable sound keeps playing until it says it is done. */
    public void method_4873(class_1113 sound) {
        standin.Console.event("sound", sound.standinSoundId());
        if (sound instanceof class_1117 t && !t.method_4793()) {
            synchronized (playing) { playing.add(t); }
        }
    }

    /** stop: a playing tickable sound ends. */
    public void method_4870(class_1113 sound) {
        boolean removed;
        synchronized (playing) { removed = playing.remove(sound); }
        if (removed) standin.Console.event("sound", sound.standinSoundId() + " stopped");
    }

    /** isPlaying. */
    public boolean method_4877(class_1113 sound) {
        // Only tickable sounds count here; in Minecraft a one-shot sound also counts while it
        // plays.
        synchronized (playing) { return playing.contains(sound); }
    }

    /** tick: ticks each playing tickable sound; ended ones are dropped. The client calls this every tick. */
    public void method_4880() {
        List<class_1117> now;
        synchronized (playing) { now = new ArrayList<>(playing); }
        for (class_1117 t : now) {
            if (!t.method_4793()) t.method_16896();
            if (t.method_4793()) {
                synchronized (playing) { playing.remove(t); }
                standin.Console.event("sound", t.standinSoundId() + " stopped");
            }
        }
    }

    /** Playing tickable sounds, for the stand-in game. */
    public List<class_1117> standinPlaying() {
        synchronized (playing) { return new ArrayList<>(playing); }
    }

    /** A sound event's id as printed. */
    public static String standinId(class_3414 sound) {
        if (sound == null) return "null";
        class_2960 id = sound.method_14833();
        return id == null ? String.valueOf(sound) : id.toString();
    }
}
