package eu.syrario.sky.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * One principal phase to notify about: name is new, 1stq, full or 3rdq.
 */
public class AlarmEvent {
    public int id;
    public String name;
    public long eventMillis;
    public long triggerMillis;
    public boolean enabled;

    /**
     * The request code is the id and the intent differs only in its extras, so the same id gives
     * an equal PendingIntent each time (cancel finds it) and its extras are replaced.
     */
    public static PendingIntent createPendingIntent(Context context, Class<?> service, AlarmEvent event) {
        Intent intent = new Intent(context, service);
        intent.putExtra("id", event.id);
        intent.putExtra("name", event.name);
        intent.putExtra("eventMillis", event.eventMillis);
        intent.putExtra("triggerMillis", event.triggerMillis);
        intent.putExtra("enabled", event.enabled);
        return PendingIntent.getService(context, event.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static AlarmEvent fromIntent(Intent intent) {
        AlarmEvent event = new AlarmEvent();
        event.id = intent.getIntExtra("id", 0);
        event.name = intent.getStringExtra("name");
        event.eventMillis = intent.getLongExtra("eventMillis", 0);
        event.triggerMillis = intent.getLongExtra("triggerMillis", 0);
        event.enabled = intent.getBooleanExtra("enabled", false);
        return event;
    }
}
