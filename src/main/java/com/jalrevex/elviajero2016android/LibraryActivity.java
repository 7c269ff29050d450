/*
 * Runs the library screen: a grid of folio covers over LibraryViewModel's displayable folios, a
 * sign-out menu that follows the model's sign-in state, and entry points that open a folio or ask
 * for credentials. onCreate injects the fields before any of them is read, builds the adapter and
 * the preview caching over the grid, subscribes to LibraryModel changes and then starts a model
 * update. onDestroy removes the subscription and stops the caching. The change handler posts its
 * menu refresh with runOnUiThread.
 */
package com.jalrevex.elviajero2016android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.library.CoverAdapter;
import com.jalrevex.elviajero2016android.library.CoverGridView;
import com.jalrevex.elviajero2016android.library.PreviewCachingStrategy;
import com.jalrevex.elviajero2016android.library.PreviewCachingStrategyFactory;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.library.model.LibraryViewModel;
import com.jalrevex.elviajero2016android.library.operation.Operation;
import com.jalrevex.elviajero2016android.library.operation.OperationFactory;
import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.PropertyChange;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

/** The library: the grid of folio covers, updated from the distribution server when it starts. */
public class LibraryActivity extends Activity {
    /**
     * Filled by the inject call in onCreate and null until then, so nothing that reads these
     * fields may run earlier.
     */
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject FolioPreviewProvider _previewProvider;
    @Inject PreviewCachingStrategyFactory _cachingStrategyFactory;
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;

    /**
     * Both are created in onCreate; the caching strategy is stopped in onDestroy.
     */
    private CoverAdapter _adapter;
    private PreviewCachingStrategy _cachingStrategy;

    /** The menu follows the sign-in state. */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
            // One dispatch can carry several property changes; only isSignedIn matters, and each
            // matching entry posts one menu refresh.
            for (PropertyChange<LibraryModel> change : changes) {
                if (change.getPropertyName().equals("isSignedIn")) {
                    // invalidateOptionsMenu touches the UI, so it is posted to the main thread;
                    // the rebuild then runs onPrepareOptionsMenu.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            invalidateOptionsMenu();
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any @Inject field is read; the graph can inject this class because
        // ApplicationModule lists it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setContentView(R.layout.library);
        CoverGridView grid = (CoverGridView) findViewById(R.id.coverGridView);
        _adapter = new CoverAdapter(this, _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios());
        grid.setAdapter(_adapter);
        _cachingStrategy = _cachingStrategyFactory.create(grid);
        // The handler is registered before update() so that changes the update reports can reach
        // it.
        _libraryModel.getChangedSignal().add(_changeHandler);
        _libraryModel.update();
    }

    /** The one menu item signs out; it shows while the user is signed in. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are added on every prepare, so without the clear a further sign-out item would
        // appear each time the menu is rebuilt.
        menu.clear();
        if (_libraryModel.isSignedIn()) menu.add(R.string.sign_out);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item signs out, since sign-out is the only item ever added.
        _libraryModel.signOut();
        return true;
    }

    /** Folios may have changed while another screen was in front. */
    @Override
    protected void onResume() {
        super.onResume();
        // Re-running the adapter's filter with a null constraint makes it refilter the folio list
        // it was built with.
        _adapter.getFilter().filter(null);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so the model's signal stops holding the handler and, through it,
        // this activity.
        _libraryModel.getChangedSignal().remove(_changeHandler);
        _cachingStrategy.stop();
        super.onDestroy();
    }

    /** Reads an installed, viewable folio; otherwise downloads it (the download refuses one neither free nor entitled). */
    public void openFolio(Folio folio) {
        // Both checks are needed: a folio that is installed but not viewable falls to the download
        // branch instead of the reader.
        if (folio.isInstalled() && folio.isViewable()) {
            startActivity(new Intent(this, FolioActivity.class).putExtra("folioId", folio.getId()));
        } else if (!folio.isDownloading()) {
            try {
                _operationFactory.createFolioDownload(folio).start(_executor);
            } catch (Operation.DoubleStartException e) {
                // The exception is logged as a warning and otherwise swallowed, leaving the folio
                // as it was.
                DpsLog.w(DpsLogCategory.ACTIVITY, e, "Unexpected double start");
            }
        }
    }

    /** The sign-in dialog: its user name and password go to LibraryModel.signIn. */
    public void showAuthentication() {
        // Inflated with no parent because the dialog takes it; the click handler reads the fields
        // from this same view.
        final View form = getLayoutInflater().inflate(R.layout.sign_in, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.sign_in)
                .setView(form)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time, so the latest typing is sent; empty
                        // fields are passed on as empty strings.
                        _libraryModel.signIn(((EditText) form.findViewById(R.id.signInUser)).getText().toString(),
                                ((EditText) form.findViewById(R.id.signInPassword)).getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
