/*
 * Holds listeners in a CallbackList that is created on the first add and set back to null when the
 * last listener is removed, so hasListeners is true only while the list exists. clearListeners
 * empties the list but keeps it. getListeners copies the field to a local before using it, so a
 * concurrent removal that nulls the field cannot fail the call, and it returns a shared empty
 * array when no list exists.
 */
package com.fensalix.xwork;

/**
 * This class provide facilities to collect listeners, attach and remove listeners, 
 * and retrieve all collected listeners. 
 */
public abstract  class ListenerSupport {
    
    private static final Object[] EMPTY_LISTENERS = new Object[0];
    
    private transient CallbackList listeners = null;
    
    
    protected final synchronized void addListener(Object listener){
        if(listeners == null)
            listeners = new CallbackList(1);
        
        listeners.add(listener);
    }
    
    protected final synchronized void clearListeners(){
        if(listeners != null)
            listeners.clear();
    }
    
    protected final Object[] getListeners(){
        CallbackList current = listeners;
        if(current == null)
            return EMPTY_LISTENERS;
        
        return current.getItems();
    }
    
    protected final boolean hasListeners(){
        return listeners != null;
    }
    
    protected final synchronized void removeListener(Object listener){
        if(listeners != null){
            listeners.remove(listener);
            
            if(listeners.isEmpty())
                listeners = null;
        }
    }

}
