/*
 * Maps each kind of event to a subset of bindings. History changes refresh bindings whose
 * descriptor has checked set; unlocked login or logout and every commit refresh those with
 * visible; navigation refreshes those with enabled; store events refresh those with refreshed;
 * property changes refresh those whose labels or paths contain the property name. Each refresh
 * builds one OperationStatus, evaluates each matching binding's source against it and hands the
 * boolean to that binding's ChangeObserver as a PropertyEvent. register attaches the four listener
 * fields, and refreshMenu detaches those same instances.
 */
package com.fensalix.bfolders.base;

import com.fensalix.bfolders.base.op.OperationDescriptor;
import com.fensalix.bfolders.base.op.OperationStatus;
import com.fensalix.bfolders.nav.NavigationChange;
import com.fensalix.bfolders.nav.NavigationListener;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.DatabaseListenerAdapter;
import com.fensalix.db.Log;
import com.fensalix.db.PropertyChangedEvent;
import com.fensalix.xwork.ChangeObserver;
import com.fensalix.xwork.Event;
import com.fensalix.xwork.EventListener2;
import com.fensalix.xwork.PropertyEvent;
import com.fensalix.xwork.Refreshable;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps each binding's boolean state in step with login, navigation, history, undo store and
 * database property events. Events reach it only after register(). Every refresh is queued through
 * BaseController.remove, except propertyChanged when it arrives on the main thread.
 */
public class ExpressionBindings implements Refreshable {
	/**
	 * Every refresh method iterates this list with for-each, so an observer's onChange must not
	 * call addBinding or removeBinding during a refresh, or the ArrayList iterator throws
	 * ConcurrentModificationException.
	 */
	List<OperationBinding> bindings = new ArrayList<OperationBinding>();

	/**
	 * Each listener is a single instance kept in a field, so that refreshMenu removes exactly the
	 * object register added.
	 */
	DatabaseListener databaseListener = new DatabaseListener();
	NavListener navListener = new NavListener();
	ChangeHandler changeHandler = new ChangeHandler();
	EventListener2 actionListener = new ActionListener();
	
	private class DatabaseListener extends DatabaseListenerAdapter
	{
		/**
		 * propertyChanged fills this queue from threads other than the main one, and the Runnable
		 * from writeLockUnlocked drains it, so the queue has to tolerate an add and a poll
		 * happening at the same time.
		 */
		Queue<PropertyChangedEvent> pendingEvents = new ConcurrentLinkedQueue<PropertyChangedEvent>();

		@Override
		public void loggedIn(boolean locked)
		{
			// A login with locked true refreshes nothing; otherwise the visible-flag bindings are
			// refreshed against the navigator's current location.
			if( locked )
				return;

			BaseController.getInstance().remove(new Runnable(){

				@Override
				public void run()
				{
					refreshOnLoginChange();
				}
				
			});
		}

		@Override
		public void loggedOut(boolean locked)
		{
			if( locked )
				return;

			BaseController.getInstance().remove(new Runnable(){

				@Override
				public void run()
				{
					refreshOnLoginChange();
				}
				
			});
		}
		
		// processed now or queued until the write lock is released
		@Override
		public void propertyChanged(PropertyChangedEvent event) 
		{
			if( BaseController.getInstance().isMainThread() )
			{
				refreshOnProperty(event);
			} else {
				pendingEvents.add(event);
			}
		}

		/**
		 * Unlike login and logout, there is no locked check here: every commit refreshes the
		 * visible-flag bindings.
		 */
		@Override
		public void transactionCommitted() 
		{
			BaseController.getInstance().remove(new Runnable(){

				@Override
				public void run()
				{
					refreshOnLoginChange();
				}
				
			});
		}

		@Override
		public void writeLockUnlocked()
		{
			BaseController.getInstance().remove(new Runnable(){

				@Override
				public void run()
				{
					// Drains the pending property events in arrival order, then re-evaluates dirty
					// sources. An event queued after poll has returned null waits for the next
					// unlock.
					PropertyChangedEvent evt;
					while( (evt = pendingEvents.poll()) != null )
						refreshOnProperty(evt);
					reevaluateExpressions();
				}
				
			});
		}
	}

	private class NavListener implements NavigationListener
	{
		@Override
		public void onLocationChanged(final NavigationChange change) 
		{
			// This path takes its location from change.getNewLocation(); every other refresh asks
			// the navigator for its current location instead.
			BaseController.getInstance().remove(new Runnable(){

				@Override
				public void run()
				{
					refreshOnSelection(change);
				}
				
			});
		}		
	}
	
	private class ChangeHandler implements ChangeListener
	{
		@Override
		public void changed()
		{
			BaseController.getInstance().remove(new Runnable(){

				@Override
				public void run()
				{
					refreshOnChange();
				}
				
			});
		}
	}
	
	public class ActionListener implements EventListener2 {
		@Override
		public void onEvent(Event evt)
		{
			BaseController.getInstance().remove(new Runnable(){

				@Override
				public void run()
				{
					refreshOnCommit();
				}
				
			});
		}		
	}
	
	/**
	 * Evaluates the source against the status and always fires, even when the result matches the
	 * value fired last time.
	 */
	private void refreshBinding(OperationBinding binding, OperationStatus status)
	{
		fireBinding(binding,binding.source.evaluate(status));
	}
	
	private void fireBinding(OperationBinding binding, boolean status)
	{
		// The event carries this object, the binding's label and the evaluated boolean to the
		// binding's observer.
		PropertyEvent event = new PropertyEvent(this,binding.label,status);
		binding.context.onChange(event);
	}
	
	private OperationStatus createContext(NavigationState node)
	{
		// node may be null. enabled is true only when history has a current entry. checked and
		// visible come from the undo store (undo and redo stack empty), whatever the node.
		OperationStatus ctx = new OperationStatus();

		ctx.node = node;
		ctx.enabled = BaseController.getInstance().getHistory().getItems() != null;
		ctx.checked = BaseController.getInstance().getStore().isReady();
		ctx.visible = BaseController.getInstance().getStore().isDirty();
		
		return ctx;
	}
	
	/**
	 * Runs on history changes and refreshes only bindings whose descriptor has checked set.
	 */
	private void refreshOnChange()
	{
		OperationStatus status = currentContext();

		for(OperationBinding binding: bindings)
			if( binding.operation.checked )
				refreshBinding(binding, status);
	}
	
	private void refreshOnLoginChange()
	{
		OperationStatus status = createContext(BaseController.getInstance().getNavigation().currentLocation());

		for(OperationBinding binding: bindings)
			if( binding.operation.visible )
				refreshBinding(binding, status);
	}
	
	private void refreshOnSelection(NavigationChange change)
	{
		OperationStatus status = createContext(change.getNewLocation());

		for(OperationBinding binding: bindings)
			if( binding.operation.enabled )
				refreshBinding(binding, status);
	}
	
	private void refreshOnProperty(PropertyChangedEvent event)
	{
		NavigationState node = BaseController.getInstance().getNavigation().currentLocation();
		// When there is no current location, the property change is dropped rather than queued.
		if( node == null )
			return;

		OperationStatus status = createContext(node);

		// The selection takes priority: if the changed item is selected, only labels are matched,
		// even when the item is also the folder. For example, a change to property title on a
		// selected item refreshes each binding whose labels contain title; bindings with null
		// names are skipped.
		if( node.getSelection() != null && ItemFormatter.contains(event.item, node.getSelection()) )
		{
			for(OperationBinding binding: bindings)
			{
				String names[] = binding.operation.labels;
				if( names != null && ItemFormatter.contains(event.propertyName, names) )
					refreshBinding(binding, status);
			}
		} else
		if( node.getFolder() == event.item )
		{
			for(OperationBinding binding: bindings)
			{
				String names[] = binding.operation.paths;
				if( names != null && ItemFormatter.contains(event.propertyName, names) )
					refreshBinding(binding, status);
			}
		}
	}
	
	private void refreshOnCommit()
	{
		OperationStatus status = currentContext();
		for(OperationBinding binding: bindings)
			if( binding.operation.refreshed )
				refreshBinding(binding, status);
	}

	/**
	 * Each dirty flag is cleared before its source is evaluated, so a source marked dirty again
	 * during evaluation is picked up at the next unlock, not in this pass.
	 */
	private void reevaluateExpressions()
	{
		OperationStatus status = currentContext();
		for(OperationBinding binding: bindings)
			if( binding.source instanceof Dirtyable && ((Dirtyable)binding.source).isDirty() )
			{
				((Dirtyable)binding.source).setDirty(false);
				Log.debug("Re-evaluating expression for property "+binding.label);
				refreshBinding(binding, status);
			}
	}
	
	/**
	 * Detaches the four listeners that register added. Bindings stay in the list but no longer get
	 * event-driven refreshes.
	 */
	@Override
	public void refreshMenu()
	{
		BaseController.getInstance().getHistory().removeListener(changeHandler);
		BaseController.getDatabase().removeListener(databaseListener);
		BaseController.getInstance().getNavigation().removeListener(navListener);
		BaseController.getInstance().getStore().removeListener(actionListener);
	}
	
	/**
	 * Fires once, on the caller's thread and without queuing, using the current context, so the
	 * observer has a state before any event arrives.
	 */
	public OperationBinding addBinding(OperationDescriptor operation, ChangeObserver context, String source)
	{
		OperationBinding binding = new OperationBinding(operation, context, source);
		bindings.add(binding);

		// set intial state
		this.refreshBinding(binding,this.currentContext());

		return binding;
	}
		
	public OperationStatus currentContext()
	{
		NavigationState node = BaseController.getInstance().getNavigation().currentLocation();

		return createContext(node);
	}

	/**
	 * Until this runs, only the initial refresh in addBinding reaches observers.
	 */
	public void register()
	{
		BaseController.getDatabase().addListener(databaseListener);
		BaseController.getInstance().getNavigation().addListener(navListener);
		BaseController.getInstance().getHistory().addListener(changeHandler);
		BaseController.getInstance().getStore().addListener(actionListener);
	}
	
	/**
	 * Stops later refreshes for b without firing any final event for it.
	 */
	public void removeBinding(OperationBinding b)
	{
		bindings.remove(b);
	}
}
