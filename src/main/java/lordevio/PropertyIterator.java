/*
 * Wraps a collection's iterator, delegating hasNext, next and remove, and records the collection's
 * size when built so getSize reports it; nextProperty casts each element to Property.
 */
package lordevio;

import java.util.Collection;
import java.util.Iterator;

/**
 * Iterator over properties that also reports the size
 * of the source collection.
 */

public class PropertyIterator implements Iterator {

    Iterator delegate;

    /**
     * Fixed at construction; remove does not lower it.
     */
    int count;

    public PropertyIterator (Collection source) {
        delegate = source.iterator();
        count = source.size();
    }

    public Property nextProperty() {
        return (Property)delegate.next();
    }

    public int getSize () {
        return count;
    }

    @Override
    public boolean hasNext () {
        return delegate.hasNext();
    }

    @Override
    public Object next () {
        return delegate.next();
    }

    @Override
    public void remove () {
        delegate.remove();
    }
}
