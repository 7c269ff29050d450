/*
 * Every create method follows one order: get an instance from that kind's Provider, pass the
 * call's arguments to init, then call postConstruct. Because init comes first, a postConstruct
 * override can rely on both the injected fields and the arguments. Where the owner gets set
 * differs by kind: SignIn sets it in postConstruct from an injected model, while Subscribe sets it
 * in init from the model it is given. Nothing is started here; the caller starts the returned
 * operation.
 */
package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.purchasing.PurchasingService;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/** Makes operations through the object graph (so their fields are injected), then calls postConstruct. */
@Singleton
public class OperationFactory {
    /**
     * A javax.inject Provider defers construction to each get() call, so every create call asks
     * the graph again rather than reusing one field value.
     */
    @Inject Provider<LibraryUpdate> _libraryUpdateProvider;
    @Inject Provider<SignIn> _signInProvider;
    @Inject Provider<SignOut> _signOutProvider;
    @Inject Provider<Subscribe> _subscribeProvider;
    @Inject Provider<FolioDownload> _folioDownloadProvider;
    @Inject Provider<FolioParse> _folioParseProvider;

    @Inject
    public OperationFactory() {
    }

    public LibraryUpdate createUpdate(LibraryModel libraryModel) {
        final LibraryUpdate update = _libraryUpdateProvider.get();
        // init runs before postConstruct so that postConstruct sees the library model.
        update.init(libraryModel);
        update.postConstruct();
        return update;
    }

    /** The third argument is not used: every caller passes null. */
    public SignIn createSignIn(String userName, String password, Object unused) {
        final SignIn signIn = _signInProvider.get();
        // Credentials are only stored here; they are first used by doWork.
        signIn.init(userName, password);
        signIn.postConstruct();
        return signIn;
    }

    public SignOut createSignOut() {
        final SignOut signOut = _signOutProvider.get();
        // SignOut takes no arguments, so it skips straight to postConstruct.
        signOut.postConstruct();
        return signOut;
    }

    public Subscribe createSubscribe(LibraryModel libraryModel, String sku, PurchasingService.PurchaseResponse purchaseResponse) {
        final Subscribe subscribe = _subscribeProvider.get();
        subscribe.init(libraryModel, sku, purchaseResponse);
        subscribe.postConstruct();
        return subscribe;
    }

    /**
     * Declared to return the base type, so callers only see BaseFolioDownload's API.
     */
    public BaseFolioDownload createFolioDownload(Folio folio) {
        final FolioDownload download = _folioDownloadProvider.get();
        download.init(folio);
        download.postConstruct();
        return download;
    }

    /**
     * focusIndex goes to FolioParse.init unchanged.
     */
    public FolioParse createFolioParse(Folio folio, int focusIndex) {
        final FolioParse parse = _folioParseProvider.get();
        parse.init(folio, focusIndex);
        parse.postConstruct();
        return parse;
    }
}
