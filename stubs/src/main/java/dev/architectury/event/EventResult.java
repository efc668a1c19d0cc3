// Stand-in for Architectury's EventResult: whether an event goes on to further listeners and with what outcome.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null);
    private static final EventResult TRUE = new EventResult(true, Boolean.TRUE);
    private static final EventResult FALSE = new EventResult(true, Boolean.FALSE);
    private static final EventResult DEFAULT = new EventResult(true, null);

    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) {
        this.interrupts = interrupts;
        this.value = value;
    }

    /** Go on with the next listener and the default behaviour. */
    public static EventResult pass() { return PASS; }
    public static EventResult interruptTrue() { return TRUE; }
    /** Stop here and cancel the action. */
    public static EventResult interruptFalse() { return FALSE; }
    public static EventResult interruptDefault() { return DEFAULT; }

    public boolean interruptsFurtherEvaluation() { return interrupts; }
    public Boolean value() { return value; }
    public boolean isFalse() { return Boolean.FALSE.equals(value); }

    @Override public String toString() {
        return interrupts ? "interrupt(" + value + ")" : "pass";
    }
}
