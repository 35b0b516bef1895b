/*
 * Base for services that keep ServiceListener objects and notify each one with an EventObject
 * whose source is the service. Adding, removing and notifying all lock the list itself, so changes
 * from other threads wait for a notification pass to finish.
 */
package lordevio;

import com.fensalix.db.IService;
import com.fensalix.db.ServiceListener;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;

public abstract class AbstractService<P> implements IService<P> {

    protected ArrayList listeners = new ArrayList(1);

    protected void notifyStateChanged() {
        synchronized (listeners) {
            Iterator iter = listeners.iterator();
            // A single event object is shared by every listener in one pass.
            EventObject event = new EventObject(this);
            while (iter.hasNext()) {
                ((ServiceListener)iter.next()).onStateChanged(event);
            }
        }
    }

    @Override
    public void addServiceListener(ServiceListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeServiceListener(ServiceListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

}
