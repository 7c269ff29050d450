/*
 * Singleton store for the library's folios and subscriptions, loaded lazily from their DAOs into
 * signaling maps, and the gate for operations that change that state. A state-changing operation
 * registers through registerOperation and receives the current ModificationKey, which the mutators
 * check. operationComplete clears the operation and replaces the key. update, signIn, signOut and
 * subscribe start operations on the injected BackgroundExecutor only when no state-changing
 * operation is current. Changes to sign-in state, subscribed state and the current operation are
 * announced on _changedSignal as PropertyChange lists.
 */
package com.jalrevex.elviajero2016android.library.model;

import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.library.operation.LibraryUpdate;
import com.jalrevex.elviajero2016android.library.operation.Operation;
import com.jalrevex.elviajero2016android.library.operation.OperationFactory;
import com.jalrevex.elviajero2016android.library.operation.OperationOwner;
import com.jalrevex.elviajero2016android.library.operation.SignIn;
import com.jalrevex.elviajero2016android.library.operation.SignOut;
import com.jalrevex.elviajero2016android.library.operation.Subscribe;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.FolioFactory;
import com.jalrevex.elviajero2016android.model.PropertyChange;
import com.jalrevex.elviajero2016android.model.Subscription;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.purchasing.PurchasingService;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.signal.collection.SignalingHashMap;
import com.jalrevex.elviajero2016android.signal.collection.SignalingMap;
import com.jalrevex.elviajero2016android.utils.AssetUtils;
import com.jalrevex.elviajero2016android.utils.ModificationKey;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryModel implements OperationOwner {
	/**
	 * Compared by reference in validateKey; a fresh instance replaces it whenever the
	 * state-changing operation completes, so keys handed out earlier stop working.
	 */
	protected ModificationKey _modificationKey = new ModificationKey();
	protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
	/**
	 * At most one at a time, read and written under this object's lock.
	 */
	protected Operation<?> _currentStateChangingOperation = null;
	/**
	 * Set to true before the load starts, so the DAO is read at most once, even when that read
	 * fails.
	 */
	private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
	protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
	private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
	/**
	 * Keyed by the subscription's hash key, so two subscriptions with equal keys share one entry.
	 */
	private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
	private String _serverLastModifiedDate = null;
	@Inject SettingsService _settingsService;
	@Inject AssetUtils _assetUtils;
	@Inject FolioFactory _folioFactory;
	@Inject SignalFactory _signalFactory;
	@Inject BackgroundExecutor _executor;
	@Inject OperationFactory _operationFactory;
	@Inject PersistenceManager _persistenceManager;
	/**
	 * The first subscription found without an end date; its changed signal carries
	 * _subscriptionChangedHandler for as long as it stays active.
	 */
	private Subscription _activeSubscription = null;
	
	/**
	 * signOut adds this once to a cancelled LibraryUpdate's removed signal, so signing out starts
	 * only after that signal fires.
	 */
	private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
		@Override
		public void onDispatch(Operation<Void> removedUpdate) {
			// _signOut checks again and does nothing if another state-changing operation has
			// appeared in the meantime.
			_signOut();
		}
	};
	
	private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
	public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal() { return _changedSignal; }
	
	private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
		@Override
		public void onDispatch(List<PropertyChange<Subscription>> propertyChanges) {
			for (PropertyChange<Subscription> propertyChange : propertyChanges) {
				// Only end-date changes can open or close the active subscription; each matching
				// entry in the list triggers one refresh.
				if (propertyChange.getPropertyName().equals("endDate")) {
					refreshIsCurrentlySubscribed();
				}
			}
		}
	};
	
	final AuthenticationProvider _authenticationProvider;
	private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
		@Override
		public void onDispatch(Boolean isAuthenticated) {
			// The old value is taken as the negation of the new one: true gives old false and new
			// true.
			_changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isAuthenticated, isAuthenticated));
		}
	};
	
	@Inject
	public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider) {
		// Handler fields are initialized before this body runs, so _authenticationChangedHandler
		// is already set when it is added below.
		_changedSignal = signalFactory.createSignal();
		_authenticationProvider = authenticationProvider;
		_authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
	}
	
	/**
	 * Returns the live _folios map, not a copy; on an SQLException it falls back to that same map.
	 */
	public SignalingMap<String, Folio> getFolios() {
		SignalingHashMap<String, Folio> folios;
		try{
		folios = _getFolios();
		}catch (SQLException sqle) {
			DpsLog.e(DpsLogCategory.DATABASE, sqle, "There was a problem accessing the Database");
		 	folios=_folios;
		}
		return folios;
		
	}
	
	/**
	 * Takes the flag's monitor, then this object's monitor; threads that arrive during the first
	 * load wait on the flag monitor until the load ends.
	 */
	private SignalingHashMap<String, Folio> _getFolios() throws SQLException {
		synchronized (_haveLoadedFolios) {
			if (!_haveLoadedFolios.getAndSet(true)) {
				synchronized (this) {
					try {
						for (Folio folio : Folio.getDao()) {
							// A folio is kept when it is marked for persisting or installed at any
							// version from 0 up; for example, installed version -1 with
							// shouldPersist false is unpersisted and skipped.
							if (folio.shouldPersist() || folio.getInstalledVersion() > -1) {
								_folios.put(folio.getId(), folio);
							} else {
								// neither marked for persisting nor installed: drop it from the database
								folio.unpersist();
							}
						}
					} catch (SQLException sqle) {
						// A failing query leaves in the map whatever folios were read so far, and
						// the flag stays set.
						DpsLog.e(DpsLogCategory.DATABASE, sqle, "There was a problem accessing the Database");
					}
				}
			}
		}
		return _folios;
	}
	
	
	public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions() {
		return _getSubscriptions();
	}
	
	private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions() {
		synchronized (_haveLoadedSubscriptions) {
			if (!_haveLoadedSubscriptions.getAndSet(true)) {
				try {
					synchronized (this) {
						// Loads every stored subscription; a later row with the same hash key
						// replaces an earlier one.
						for (Subscription subscription : Subscription.getDao()) {
							_subscriptions.put(subscription.getHashKey(), subscription);
						}
						// Called with both monitors held; its nested _getSubscriptions call sees
						// the flag already set and returns the map without reloading.
						refreshIsCurrentlySubscribed();
					}
				} catch (SQLException sqle) {
					DpsLog.e(DpsLogCategory.DATABASE, sqle, "There was a problem accessing the Database");
				}
			}
		}
		return _subscriptions;
	}

	
	public void addFolios(final ModificationKey modificationKey, final List<Folio> folios) {
		// The key check comes before any loading, so an invalid key throws even if folios were
		// never loaded.
		if (!validateKey(modificationKey))
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		try{
		// Folios are deduplicated by id first; with two entries for id "a", the later one in the
		// list wins.
		final Map<String, Folio> folioMap = new HashMap<String, Folio>();
		for (Folio folio : folios) {
			folioMap.put(folio.getId(), folio);
		}
		// Loaded before this object is locked, keeping the flag-then-this monitor order of
		// _getFolios.
		SignalingHashMap<String, Folio> allFolios = _getFolios();	
		synchronized (this) {
			allFolios.putAll(folioMap);
		}
		} catch (SQLException sqle) {
			DpsLog.e(DpsLogCategory.DATABASE, sqle, "There was a problem accessing the Database");
		}
	}

	public void removeFolios(final ModificationKey modificationKey, final List<Folio> removedFolios) {
		// Accepted if the model's own key matches, or else if every removed folio accepts the key;
		// the loop stops at the first folio that rejects it.
		boolean validated = validateKey(modificationKey);
		if (!validated) {
			// every removed folio must accept the key
			for (Folio folio : removedFolios) {
				validated = folio.validateKey(modificationKey);
				if (!validated)
					break;
			}
		}

		// With a wrong model key and an empty list the loop never runs, validated stays false, and
		// this throws.
		if (!validated) throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		try {
			final List<String> folioKeys = new ArrayList<String>();
			for (final Folio folio : removedFolios) {
				folioKeys.add(folio.getId());
			}
			SignalingHashMap<String, Folio> allFolios = _getFolios();
			synchronized (this) {
				allFolios.removeAll(folioKeys);
			}
		} catch (SQLException sqle) {
			DpsLog.e(DpsLogCategory.DATABASE, sqle, "There was a problem accessing the Database");
		}
	}

	public void addSubscriptions(final ModificationKey modificationKey, final List<Subscription> subscriptions) {
		if (!validateKey(modificationKey))
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		final Map<Subscription.SubscriptionHashKey, Subscription> subscriptionMap = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
		for (final Subscription subscription : subscriptions) {
			// Deduplicated by hash key, with the last subscription in the list winning.
			subscriptionMap.put(subscription.getHashKey(), subscription);
		}
		SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> allSubscriptions = _getSubscriptions();	
		synchronized (this) {
			allSubscriptions.putAll(subscriptionMap);
			// Re-evaluated inside the same lock, so an added subscription without an end date can
			// make the model subscribed.
			refreshIsCurrentlySubscribed();
		}
	}

	public void removeSubscriptions(final ModificationKey modificationKey, final List<Subscription> removedSubscriptions) {
		if (!validateKey(modificationKey))
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");

		final List<Subscription.SubscriptionHashKey> subscriptionKeys = new ArrayList<Subscription.SubscriptionHashKey>();
		for (final Subscription subscription : removedSubscriptions) {
			subscriptionKeys.add(subscription.getHashKey());
		}
		final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> allSubscriptions = _getSubscriptions();
		synchronized (this) {
			allSubscriptions.removeAll(subscriptionKeys);
			// If the removed items included the active subscription, this picks another open one
			// or clears it and announces the change.
			refreshIsCurrentlySubscribed();
		}
	}
	
	public LibraryUpdate update() {
		// Returns null and starts nothing while a state-changing operation is current.
		if (getCurrentStateChangingOperation() == null) {
			final LibraryUpdate libraryUpdate = _operationFactory.createUpdate(this);
			try {
				libraryUpdate.start(_executor);
				return libraryUpdate;
			} catch (Operation.DoubleStartException dse) {
				// After a DoubleStartException the method falls through and returns null.
				DpsLog.w(DpsLogCategory.MODEL, dse, "Unexpected double start");
			}
		}
		return null;
	}
	
	public SignIn signIn(final String username, final String password) {
		if (getCurrentStateChangingOperation() == null) {
			final SignIn signIn = _operationFactory.createSignIn(username, password, null);
			try {
				signIn.start(_executor);
				return signIn;
			} catch (Operation.DoubleStartException dse) {
				DpsLog.w(DpsLogCategory.MODEL, dse, "Unexpected double start");
			}
		}
		return null;
	}
	
	public SignOut signOut() {
		final Operation<?> currentStateChangingOperation = getCurrentStateChangingOperation();
		if (currentStateChangingOperation == null) {
			return _signOut();
		} else {
			// Only a LibraryUpdate is cancelled and chained; any other current operation makes
			// this a no-op that returns null. When chained, the caller gets null and never sees
			// the SignOut started later.
			if (currentStateChangingOperation instanceof LibraryUpdate) {
				((LibraryUpdate) currentStateChangingOperation).getRemovedSignal().addOnce(_chainedSignOutHandler);
				// Adding the handler first means it is in place whenever the removed signal fires,
				// even if cancel triggers it at once.
				currentStateChangingOperation.cancel();
			}
			return null;
		}
	}
	
	private SignOut _signOut() {
		// Rechecked because this also runs from _chainedSignOutHandler, possibly after another
		// operation has become current.
		if (getCurrentStateChangingOperation() == null) {
			final SignOut signOut = _operationFactory.createSignOut();
			try {
				signOut.start(_executor);
				return signOut;
			} catch (Operation.DoubleStartException dse) {
				DpsLog.w(DpsLogCategory.MODEL, dse, "Unexpected double start");
			}
		}
		return null;
	}
	
	public Subscribe subscribe(final String skuToPurchase, final PurchasingService.PurchaseResponse purchaseResponse) {
		if (getCurrentStateChangingOperation() == null) {
			final Subscribe subscribe = _operationFactory.createSubscribe(this, skuToPurchase, purchaseResponse);
			try {
				// Unlike update, signIn and _signOut, the operation is returned even when start
				// throws DoubleStartException.
				subscribe.start(_executor);
			} catch (Operation.DoubleStartException dse) {
				DpsLog.w(DpsLogCategory.MODEL, dse, "Unexpected double start");
			}
			return subscribe;
		}
		return null;
	}
	
	/**
	 * Identity comparison: only the very instance held in _modificationKey passes, not an equal
	 * copy.
	 */
	public synchronized boolean validateKey(final ModificationKey modificationKey) {
		return modificationKey == _modificationKey;
	}
	
	public synchronized Operation<?> getCurrentStateChangingOperation() {
		return _currentStateChangingOperation;
	}
	
	@Override
	public synchronized void registerOperation(final Operation<?> operation) {
		List<PropertyChange<LibraryModel>> propertyChanges = null; 
		if (operation.isStateChanging()) {
			if (_currentStateChangingOperation != null)
				throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
			
			_currentStateChangingOperation = operation;
			// Hands over the current key, the one validateKey accepts until this operation
			// completes.
			operation.provideKey(_modificationKey);
			propertyChanges = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
		}
		
		_currentOperations.put(operation.getId(), operation);
		// Dispatched after the map update, while this object's lock is still held.
		if (propertyChanges != null)
			_changedSignal.dispatch(propertyChanges);
	}

	@Override
	public synchronized void operationComplete(final Operation<?> operation) {
		_currentOperations.remove(operation.getId());
		
		// Reference check, so completing any other operation leaves the state-changing slot and
		// the key untouched.
		if (_currentStateChangingOperation == operation) {
			_currentStateChangingOperation = null;
			// A new key invalidates the one the finished operation held.
			_modificationKey = new ModificationKey();
			final List<PropertyChange<LibraryModel>> propertyChanges = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
			_changedSignal.dispatch(propertyChanges);
		}
	}
	
	public synchronized String getServerLastModifiedDate() {
		return _serverLastModifiedDate;
	}
	
	public void setServerLastModifiedDate(final ModificationKey modificationKey, final String serverLastModifiedDate) {
		if (!validateKey(modificationKey))
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		
		synchronized (this) {
			_serverLastModifiedDate = serverLastModifiedDate;
		}
	}
	
	public boolean isSignedIn() {
		return _authenticationProvider.isAuthenticated();
	}
	
	/**
	 * Forces the lazy subscription load, which runs refreshIsCurrentlySubscribed and sets
	 * _activeSubscription.
	 */
	public boolean isCurrentlySubscribed() {
		if (!_haveLoadedSubscriptions.get()) {
			// initialize subscriptions
			_getSubscriptions();
		}
		
		return _activeSubscription != null;
	}
	
	/**
	 * Picks the first open subscription in map iteration order, moves _subscriptionChangedHandler
	 * onto it, and dispatches isCurrentlySubscribed only when the state flips between none and
	 * some. Example: active A gets an end date while B is open, so B becomes active with no
	 * dispatch; if nothing is open, A is dropped and a change from true to false is dispatched.
	 */
	private void refreshIsCurrentlySubscribed() {
		final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> allSubscriptions = _getSubscriptions();
		boolean currentlySubscribed = false;
		boolean changedCurrentSubscribedState = false;
		synchronized (this) {
			// the first subscription without an end date is the active one
			for (final Subscription subscription : allSubscriptions.values()) {
				if (subscription.getEndDate() == null) {
					if (_activeSubscription != subscription) {
						// Moving from one open subscription to another leaves the state as it was.
						changedCurrentSubscribedState = _activeSubscription == null;
						if (_activeSubscription != null) {
							_activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
						}
						_activeSubscription = subscription;
						_activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
						currentlySubscribed = true;
					} else {
						currentlySubscribed = true;
					}
					
					break;
				}
			}
			
			// If no subscription lacks an end date, any previous active one is dropped, with its
			// handler.
			if (!currentlySubscribed) {
				if (_activeSubscription != null) {
					_activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
					_activeSubscription = null;
					changedCurrentSubscribedState = true;
				}
			}
		}
		
		if (changedCurrentSubscribedState) {
			// The old value is the negation of the new one, so becoming subscribed gives old false
			// and new true; this is dispatched after leaving the synchronized block.
			final List<PropertyChange<LibraryModel>> propertyChanges = PropertyChange.createList(this, "isCurrentlySubscribed", !currentlySubscribed, currentlySubscribed);
			_changedSignal.dispatch(propertyChanges);
		}
	}
	
	/**
	 * Writes subscriptions first, then folios, loading either if not yet loaded; an SQLException
	 * stops the rest, so later items are not written.
	 */
	public void persist() {
		try {
			SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();
			for (final Subscription subscription : subscriptions.values()) {
				subscription.persist();
			}
			SignalingHashMap<String, Folio> folios = _getFolios();
			for (final Folio folio : folios.values()) {
				folio.persist();
			}
		} catch (SQLException sqle) {
			DpsLog.e(DpsLogCategory.DATABASE, sqle, "Error when trying to persist LibraryModel state to database");
		}
	}
}
