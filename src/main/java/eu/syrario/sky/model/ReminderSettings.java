package eu.syrario.sky.model;

/**
 * One calendar cell: label is its text, imageRes a drawable id, textColorRes a colour id (0 for
 * none), inMonth marks a day of the shown month, phaseDay a phase day, payload what a pick returns.
 */
public class ReminderSettings {
    public String label;
    public int imageRes;
    public boolean inMonth;
    public boolean phaseDay;
    public int textColorRes;
    public Object payload;
}
