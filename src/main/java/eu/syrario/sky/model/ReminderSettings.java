package eu.syrario.sky.model;

/**
 * One calendar cell: label is its text, priority a drawable id, repeatCount a colour id (0 for
 * none), active marks a day of the shown month, silent a phase day, payload what a pick returns.
 */
public class ReminderSettings {
    public String label;
    public int priority;
    public boolean active;
    public boolean silent;
    public int repeatCount;
    public Object payload;
}
