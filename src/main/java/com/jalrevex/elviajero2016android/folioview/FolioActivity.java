/*
 * Displays a single folio and manages it across the Android activity lifecycle. onCreate gets the
 * folio from the intent extras, either by library id or by parsing a manifest found through a URI,
 * and puts it into the shared FolioViewModel. If the device is not yet in the orientation the
 * folio needs, onCreate requests that orientation and stops early; otherwise it builds the view
 * controllers, wires the gesture and navigation handlers, and starts a background FolioParse. The
 * parse reference is shared between the UI thread and the parse completion handler, so both access
 * it under _folioParseOperationLock. onPause saves the folio on the executor, and onDestroy
 * cancels the parse, releases shared resources and removes the handlers. onResume and
 * onConfigurationChanged recreate the activity when the device orientation no longer matches the
 * one stored in the model.
 */
package com.jalrevex.elviajero2016android.folioview;

import static com.jalrevex.elviajero2016android.debug.log.DpsLogCategory.ACTIVITY;
import static com.jalrevex.elviajero2016android.debug.log.DpsLogCategory.DATABASE;
import static com.jalrevex.elviajero2016android.debug.log.DpsLogCategory.FOLIO_CONTROLLER;
import static com.jalrevex.elviajero2016android.debug.log.DpsLogCategory.FOLIO_VIEW;
import static com.jalrevex.elviajero2016android.debug.log.DpsLogCategory.FOLIO_VIEWMODEL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.content.ContentFactory;
import com.jalrevex.elviajero2016android.content.MediaPlaybackManager;
import com.jalrevex.elviajero2016android.content.RendererFactory;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.foliomodel.SupportedOrientations;
import com.jalrevex.elviajero2016android.foliomodel.parser.FolioReaderException;
import com.jalrevex.elviajero2016android.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2016android.folioview.controller.FolioViewController;
import com.jalrevex.elviajero2016android.folioview.controller.HudViewController;
import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.folioview.controller.ViewControllerFactory;
import com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureDetector;
import com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureListener;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.folioview.view.FolioDrawerLayout;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.image.BitmapPool;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.library.operation.FolioParse;
import com.jalrevex.elviajero2016android.library.operation.Operation;
import com.jalrevex.elviajero2016android.library.operation.OperationFactory;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.ContentImpl;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.FolioPart;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.model.ScrollPosition;
import com.jalrevex.elviajero2016android.pdf.PdfManager;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;
import com.jalrevex.elviajero2016android.utils.DpsActivity;
import com.jalrevex.elviajero2016android.utils.ModificationKey;
import com.jalrevex.elviajero2016android.utils.StorageLocation;
import com.jalrevex.elviajero2016android.utils.StorageUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Set;

import javax.inject.Inject;

/**
 * Entry point for FolioActivity. This class is responsible for determining
 * the view controller that should be loaded into this activity based on
 * the given folio.
 */
public class FolioActivity extends DpsActivity
{
    /**
     * These fields are package-visible so that the injection adapter can assign them directly.
     * They are filled in the constructor, so they are ready before onCreate runs.
     */
    @Inject BitmapPool _bitmapPool;
    @Inject BackgroundExecutor _executor;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject BitmapFactory _bitmapFactory;
    @Inject PdfManager _pdfManager;
    @Inject ThreadUtils _threadUtils;
    @Inject RendererFactory _rendererFactory;
    @Inject FolioViewModel _viewModel;
    @Inject FolioViewGestureDetector _gestureDetector;
    @Inject NavigationController _navigationController;
    @Inject DeviceUtils _deviceUtils;
    @Inject PersistenceManager _persistenceManager;
    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject LibraryModel _libraryModel;
    @Inject ContentFactory _contentFactory;
    @Inject OperationFactory _operationFactory;
    @Inject FolioViewGestureListener _gestureListener;
    @Inject StorageUtils _storageUtils;

    public FolioActivity()
    {
        // Injecting in the constructor, rather than in onCreate, makes every @Inject field usable
        // from the very first lifecycle callback.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Stays null when onCreate returns early, which is why onCreateOptionsMenu and onDestroy check
     * it before use.
     */
    private FolioViewController _folioViewController;
    /**
     * Created in onCreate just after the folio passes validation. Later callbacks such as
     * onResume, onWindowFocusChanged and toggleToc use it without a null check.
     */
    private HudViewController _hudController;
    private FolioParse _folioParseOperation;
    /**
     * Guards _folioParseOperation, which is written on the UI thread in onCreate and onDestroy and
     * cleared by the parse completion handler on whatever thread dispatches the signal.
     */
    private final Object _folioParseOperationLock = new Object();

    /**
     * Runs once, when the lazy parse finishes. Under the lock it reads the folio id for logging
     * and drops the reference, so a later onDestroy does not cancel an operation that has already
     * ended. If the operation carries a throwable, an error is shown and the activity closes.
     */
    private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>()
    {
        @Override
        public void onDispatch(final Operation<FolioParse.Progress> aProgressOperation)
        {
            String folioId = null;

            synchronized (_folioParseOperationLock)
            {
                if(_folioParseOperation != null)
                {
                    folioId = _folioParseOperation.getFolioId();
                }

                // The reference is cleared even when the field is already null, leaving nothing
                // for onDestroy to cancel.
                _folioParseOperation = null;
            }

            DpsLog.d(FOLIO_VIEW, "Lazy parse of %s completed!", (folioId == null ? "<unknown>" : folioId));

            final Throwable throwable = aProgressOperation.getThrowable();

            if (throwable != null)
            {
                // The handler may run off the UI thread, so the error is posted through
                // postParseError instead of calling finish here.
                postParseError(throwable);
            }
        }
    };


    /**
     * Stays null until onCreateOptionsMenu inflates the menu, which is why both navigation
     * handlers check it before changing its visibility.
     */
    private MenuItem _backButton = null;

    /**
     * Set when onCreate stopped early to wait for a rotation. onDestroy reads it to skip removing
     * navigation handlers that were never added in that case.
     */
    private boolean _activityNeedsRotation = false;

    /**
     * The root drawer layout taken from the folio view controller. toggleToc opens and closes its
     * left drawer.
     */
    private FolioDrawerLayout _contentView = null;


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle extras = this.getIntent().getExtras();
        final Folio folio = getFolioFromExtras(extras);

        // A missing folio, or one marked not viewable, ends the activity before any controller,
        // handler or parse is set up.
        if (folio == null || !folio.isViewable())
        {
            DpsLog.e(FOLIO_VIEW, "Failed to load a folio from the Activity extras");
            finish();
            return;
        }

        // The folio is stored in the shared model first, because the storage handler and the later
        // steps read the current folio from the model rather than from a local variable.
        _viewModel.setCurrentFolio(folio);

        // When storage changes, this handler looks up the volume the current folio lives on. If
        // that volume is gone or can no longer be written to, the activity finishes.
        _storageChangedHandler = new Signal.Handler<Void>()
        {
            @Override
            public void onDispatch(Void nothing)
            {
                final Folio folio = _viewModel.getCurrentFolio();

                if(folio != null)
                {
                    final StorageLocation location = _storageUtils.getLocation(folio.getVolumeId());

                    if(location == null || !location.canWrite())
                    {
                        DpsLog.e(FOLIO_VIEW, "Storage location removed");
                        finish();
                    }
                }
            }
        };

        // The handler is registered before the early returns below, and onDestroy removes it
        // whenever the activity is finishing.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

        _hudController = _controllerFactory.createHudViewController(this, folio);
        _hudController.hideHud();

        final SupportedOrientations requestedOrientation = _viewModel.getOrientationToRequest();

        // A folio that allows no orientation cannot be shown, so the user gets a toast and the
        // activity finishes.
        if (requestedOrientation == SupportedOrientations.NONE)
        {
            DpsLog.toast(FOLIO_VIEW, getString(R.string.folio_invalid_orientation));
            finish();
            return;
        }

        Orientation currentOrientation = _deviceUtils.getCurrentOrientation();

        if (requestedOrientation == SupportedOrientations.PORTRAIT_ONLY)
        {
            // The activity is recreated once the device has rotated to the requested orientation
            _activityNeedsRotation = currentOrientation == Orientation.LANDSCAPE;
        }
        else if (requestedOrientation == SupportedOrientations.LANDSCAPE_ONLY)
        {
            // For example, LANDSCAPE_ONLY while the device is in portrait sets the flag to true.
            // Any other combination, including a folio that supports both orientations, leaves the
            // flag false.
            _activityNeedsRotation = currentOrientation == Orientation.PORTRAIT;
        }

        // The requested orientation is applied whether or not a rotation is needed, so the
        // activity stays locked to what the folio allows.
        _deviceUtils.setRequestedOrientation(this, requestedOrientation, true);

        // When a rotation is pending, no content view, navigation handler or parse is created in
        // this instance. The model's orientation also stays unset, which later makes
        // shouldRecreate report a mismatch.
        if (_activityNeedsRotation)
            return;

        //Adjust media playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        _navigationController.setCurrentFolio(folio);

        // These two handlers are added only past the rotation check above, and onDestroy relies on
        // _activityNeedsRotation to know whether to remove them.
        _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
        _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

        // Create the appropriate view controller for this folio
        _folioViewController = _controllerFactory.createFolioController(folio, this);

        // The cast assumes the controller's root view is a FolioDrawerLayout, because toggleToc
        // needs its drawer methods.
        _contentView = (FolioDrawerLayout) _folioViewController.getView();

        setContentView(_contentView);

        // Tell the model which orientation we're in
        _viewModel.setCurrentOrientation(currentOrientation);

        // Handles single taps that no other gesture consumed. Such a tap hides the soft keyboard,
        // clears focus and toggles the HUD. Double taps return false, so they are not treated as
        // consumed here.
        _gestureListener.setRoot(_contentView);
        _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener()
        {
            @Override
            public boolean onSingleTapConfirmed(final MotionEvent e)
            {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                final View focusedView = getCurrentFocus();

                if (focusedView != null)
                {
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    focusedView.clearFocus();
                }

                boolean tapConsumed = false;

                // The tap counts as consumed only when a HUD controller exists to toggle.
                if (_hudController != null)
                {
                    if(_hudController.hudIsVisible())
                    {
                        _hudController.hideHud();
                    }
                    else
                    {
                        _hudController.showHud();
                    }

                    tapConsumed = true;
                }

                return tapConsumed;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return false;
            }
        });

        final String folioId = folio.getId();

        // Picks the article the parse should start from. For a folio at its BEGINNING with right
        // binding and 12 articles, the index is 11. With left binding it stays 0. Any other scroll
        // position uses the saved focus index. A right-bound folio with no articles gives -1.
        int initialFocusIndex = 0;

        if (folio.getScrollPosition().equals(ScrollPosition.BEGINNING))
        {
            if (folio.isRightBinding())
            {
                initialFocusIndex = folio.getArticles().size() - 1;
            }
        }
        else
        {
            initialFocusIndex = folio.getScrollPosition().getFocusIndex();
        }

        // Any earlier parse is cancelled and replaced while holding the lock, so the completion
        // handler never sees a half-updated reference.
        synchronized (_folioParseOperationLock)
        {
            if (_folioParseOperation != null)
            {
                _folioParseOperation.cancel();
                _folioParseOperation = null;
            }

            _folioParseOperation = _operationFactory.createFolioParse(folio, initialFocusIndex);
            // addOnce detaches the handler after its first dispatch, so it reacts to this parse's
            // completion only once.
            _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);

            DpsLog.d(FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);

            try
            {
                // The parse runs on the background executor. A repeated start throws
                // DoubleStartException, which is only logged.
                _folioParseOperation.start(_executor);
            }
            catch (final Operation.DoubleStartException aException)
            {
                DpsLog.e(FOLIO_VIEW, aException);
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The HUD is hidden each time the activity returns to the foreground, before the
        // orientation check decides whether to rebuild the activity.
        _hudController.hideHud();

        if (shouldRecreate())
        {
            recreateActivity();
        }
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch that reaches the activity goes through the injected gesture detector, and
        // its result decides whether the event counts as handled.
        return _gestureDetector.onTouchEvent(event);
    }

    private Folio getFolioFromExtras(final Bundle aExtras)
    {
        if (aExtras == null)
        {
            DpsLog.e(FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity");
            return null;
        }

        //Check first if it's an installed folio
        final String folioId = aExtras.getString("folioId");

        if (folioId != null)
        {
            return _libraryModel.getFolios().get(folioId);
        }

        final Object folderRootObj = aExtras.get("folio_dir");

        if (folderRootObj == null)
        {
            DpsLog.e(FOLIO_CONTROLLER, "Folio root directory was null");
            return null;
        }

        final Object schemeObj = aExtras.get("folio_scheme");
        final String scheme = (schemeObj instanceof String ? (String) schemeObj : ContentResolver.SCHEME_FILE);

        final Object manifestNameObj = aExtras.get("folio_manifest");
        final String manifestPath = (manifestNameObj instanceof String ? (String) manifestNameObj : "Folio.xml");

        final Uri manifestDir = (folderRootObj instanceof Uri ? (Uri) folderRootObj : Uri.parse(scheme + "://" + folderRootObj.toString()));
        final Uri manifest = Uri.withAppendedPath(manifestDir, manifestPath);

        final Context context = getApplicationContext();

        try
        {
            // The manifest is read through the ContentResolver, so both file and content URIs work
            // here.
            final InputStream manifestIs = context.getContentResolver().openInputStream(manifest);

            Folio folio = _folioXmlReader.readTopLevelFolioXml(manifestIs, manifestDir);

            try
            {
                // The folio's setters require its ModificationKey, so the key is read by
                // reflection from the private modificationKey field declared in ContentImpl. Any
                // failure, such as a missing field, denied access or a bad cast, falls into the
                // catch below and produces null.
                final Field modificationKeyField = ContentImpl.class.getDeclaredField("modificationKey");
                modificationKeyField.setAccessible(true);
                final ModificationKey modificationKey = (ModificationKey) modificationKeyField.get(folio);

                // Mark the folio and all of its parts as installed on internal storage
                folio.setInstalled(modificationKey, true);
                folio.setViewable(modificationKey, true);
                // Setting the volume id to "internal" means the storage-changed handler looks up
                // this volume when deciding whether the folio is still reachable.
                folio.setVolumeId(modificationKey, "internal");

                final Set<String> partKeys = folio.getPartsMap().keySet();

                // Every part in the folio's parts map is marked installed with the same key.
                for(String partName : partKeys)
                {
                    final FolioPart part = folio.getPartsMap().get(partName);

                    part.setInstalled(modificationKey, true);
                }

                return folio;
            }
            catch (final Exception aException)
            {
                DpsLog.e(FOLIO_VIEW, aException);
            }
        }
        catch (FolioReaderException fre)
        {
            // A folio that cannot be parsed is not loaded
        }
        catch (FileNotFoundException fnfe)
        {
            DpsLog.e(FOLIO_VIEW, fnfe);
        }

        return null;
    }

    @Override
    public void onWindowFocusChanged(final boolean aHasFocus)
    {
        super.onWindowFocusChanged(aHasFocus);
        // Fullscreen is restored when the window regains focus, but only if the HUD is not
        // currently showing.
        if (aHasFocus && !_hudController.hudIsVisible())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The folio is captured in a final local and saved on the executor, off the UI thread. The
        // save therefore still runs even if onDestroy later clears the model. A SQLException is
        // only logged.
        final Folio folio = _viewModel.getCurrentFolio();

        if (folio != null)
        {
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    DpsLog.d(FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());

                    try
                    {
                        folio.persist();
                    }
                    catch (SQLException aSQLException)
                    {
                        DpsLog.e(DATABASE, aSQLException);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cleanup runs both for a real finish and for a recreate triggered by rotation or a new
        // intent. These are the cases where this instance will not be reused.
        if (isFinishing() || isChangingConfigurations())
        {
            synchronized (_folioParseOperationLock)
            {
                if (_folioParseOperation != null)
                {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }

            if (_folioViewController != null)
            {
                _folioViewController.onDestroy();
                _folioViewController = null;
            }

            // Renderer and bitmap resources are released before the shared model is cleared.
            _rendererFactory.releaseResources();

            _bitmapFactory.releaseResources(false);

            // The model is shared, so its folio and orientation are reset here. A null orientation
            // makes the next instance's orientation check report a mismatch until its own onCreate
            // sets the value.
            _viewModel.setCurrentFolio(null);

            _viewModel.setCurrentOrientation(null);

            // These handlers were registered only when onCreate got past the rotation check, so
            // they are removed only in that case.
            if (!_activityNeedsRotation)
            {
                _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
                _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
            }

            _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // The menu is inflated only once a folio view controller exists. The about item is removed
        // from it.
        if(_folioViewController != null)
        {
            getMenuInflater().inflate(R.menu.folio_activity, menu);

            menu.removeItem(R.id.menu_about);

            _backButton = menu.findItem(R.id.menu_back);
            // The back item starts visible only when a previous reading position exists. The two
            // navigation handlers update it afterwards.
            _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem aItem)
    {
        // Handled items return true. Unknown ids fall through to the superclass.
        switch (aItem.getItemId())
        {
            case R.id.menu_back:
                _navigationController.goToLastSavedPosition();
                break;

            case R.id.menu_toc:
                toggleToc();
                break;

            case R.id.menu_about:
                showAboutDialog();
                break;

            // The action-bar home button returns to the library through the navigation controller.
            case android.R.id.home:
                _navigationController.gotoLibrary();
                break;

            default:
                return super.onOptionsItemSelected(aItem);
        }

        return true;
    }

    @Override
    protected void onNewIntent(final Intent aIntent)
    {
        DpsLog.d(ACTIVITY, "%s@%s - onNewIntent()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        final Bundle extras = aIntent.getExtras();

        final Folio folio = getFolioFromExtras(extras);
        // The activity is recreated only for a different folio object or an explicit reset; the
        // same folio keeps its current state. The new intent is stored first so that onCreate
        // reads its extras. An intent without extras changes nothing.
        final boolean isResetActivity = extras != null && extras.getBoolean("isResetActivity", false);

        if ((folio != null && folio != _viewModel.getCurrentFolio()) || isResetActivity)
        {
            setIntent(aIntent);
            recreate();
        }
    }

    /**
     * Uses runOnUiThread because the caller, the parse completion handler, may run on a background
     * thread. The toast and finish both happen on the UI thread.
     */
    private void postParseError(final Throwable aThrowable)
    {
        // Pop up a toast informing the user that the folio cannot be viewed.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                DpsLog.toast(FOLIO_VIEW, getString(R.string.folio_cannot_be_viewed));
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration aNewConfig)
    {
        DpsLog.d(ACTIVITY, "%s@%s - onConfigurationChanged()", getClass().getSimpleName(), Integer.toHexString(hashCode()));

        super.onConfigurationChanged(aNewConfig);

        // Uses the same check as onResume, so a rotation that arrives as a configuration change
        // also rebuilds the activity when orientations differ.
        if (shouldRecreate())
        {
            recreateActivity();
        }
    }

    @Override
    public boolean onKeyDown(final int aKeyCode, final KeyEvent aEvent)
    {
        boolean handled = false;

        // The hardware Menu key toggles the table of contents instead of opening the options menu.
        // Every other key goes to the superclass.
        if (aKeyCode == KeyEvent.KEYCODE_MENU)
        {
            toggleToc();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(aKeyCode, aEvent);
        }

        return handled;
    }

    /**
     * Fired when the navigation controller saves a new position. It makes the back item visible on
     * the UI thread, once the menu exists and only if the item is currently hidden.
     */
    private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(Void arg)
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    //This is executed on UI thread
                    if (_backButton != null && !_backButton.isVisible())
                    {
                        _backButton.setVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Fired after navigating back. It hides the back item once no earlier position remains and
     * restarts the HUD timer, all on the UI thread.
     */
    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>()
    {
        @Override
        public void onDispatch(final Void argument)
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    //This is executed on UI thread
                    if (_backButton != null && !_navigationController.canGoToPreviousReadingPosition())
                    {
                        _backButton.setVisible(false);
                    }

                    _hudController.startHudTimer();
                }
            });
        }
    };

    /**
     * Opens the left drawer if it is closed and closes it if it is open. The HUD is hidden whether
     * or not a content view exists.
     */
    private void toggleToc()
    {
        if (_contentView != null)
        {
            if (_contentView.isDrawerOpen(Gravity.LEFT))
            {
                _contentView.closeDrawer(Gravity.LEFT);
            }
            else
            {
                _contentView.openDrawer(Gravity.LEFT);
            }
        }

        _hudController.hideHud();
    }

    /**
     * Builds a message of the form "Folio ID: <id>\nArticle ID: <id>", where the article is the
     * one at the folio's saved focus index. The dialog is attached to whatever MainApplication
     * reports as the current activity, and a missing activity is logged instead.
     */
    private void showAboutDialog()
    {
        final Folio folio = _viewModel.getCurrentFolio();

        if (folio != null)
        {
            final StringBuilder sb = new StringBuilder("Folio ID: ");
            sb.append(folio.getLocalStorageId()).append("\n");

            sb.append("Article ID: ");
            final Article selectedArticle;
            int index = folio.getScrollPosition().getFocusIndex();
            selectedArticle = folio.getArticles().get(index);

            sb.append(selectedArticle.getLocalStorageId());

            String aboutMessage = sb.toString();

            final Activity currentActivity = MainApplication.getCurrentActivity();

            if (currentActivity != null)
            {
                new AlertDialog.Builder(currentActivity)
                               .setMessage(aboutMessage)
                               .setPositiveButton(R.string.ok, null)
                               .show();
            }
            else
            {
                DpsLog.e(ACTIVITY, "Cannot show about dialog because the currentActivity is null");
            }
        }
    }

    /**
     * The model's orientation is set only when onCreate completes. After an early return it is
     * still whatever the previous instance left, normally null, so any device orientation counts
     * as a mismatch.
     */
    private boolean isDisplayedFolioOrientationMatchDeviceOrientation()
    {
        final Orientation currentFolioOrientation = _viewModel.getCurrentOrientation();

        return _deviceUtils.getCurrentOrientation() == currentFolioOrientation;
    }

    /**
     * All three conditions must hold: input is not locked by the keyguard, the screen is on, and
     * the device orientation differs from the displayed one. This keeps the activity from being
     * rebuilt while locked or while the display is off.
     */
    private boolean shouldRecreate()
    {
        final PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);

        return !isKeyguardRestrictingInput()                     &&
                powerManager.isScreenOn()                        &&
                !isDisplayedFolioOrientationMatchDeviceOrientation();
    }

    private void recreateActivity()
    {
        // The recreate is posted with a 1 ms delay instead of running directly, so it happens
        // after the current lifecycle callback has returned.
        _threadUtils.postOnUiThread(
          new Runnable()
          {
              @Override
              public void run()
              {
                  recreate();
              }
          },
          1L,
          false
        );
    }

    private boolean isKeyguardRestrictingInput()
    {
        final Context context = MainApplication.getAppContext();
        // The keyguard is queried through the application context rather than this activity.
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Assigned in onCreate once the folio is known, so it stays null when the folio check fails
     * there.
     */
    private Signal.Handler<Void> _storageChangedHandler = null;
}
