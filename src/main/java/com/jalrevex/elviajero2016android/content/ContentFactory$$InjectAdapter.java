/*
 * Creates and fills ContentFactory objects for the Dagger object graph. During linking, attach
 * looks up one binding for each of the seven dependencies of ContentFactory by its fully qualified
 * class name. getDependencies then reports those bindings so the graph can link them as well.
 * After that, get builds a ContentFactory with its no-argument constructor and hands it to
 * injectMembers, which copies each dependency into the matching field. attach must run before get
 * or injectMembers, because until then every binding field is null.
 */
package com.jalrevex.elviajero2016android.content;

import com.jalrevex.elviajero2016android.folioview.controller.FolioViewUtils;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.pdf.PdfManager;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<ContentFactory>} implementation which satisfies
 * the {@link Provider Provider&lt;ContentFactory&gt;}
 * and {@link MembersInjector MembersInjector&lt;ContentFactory&gt;} bindings.
 */
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory>
        implements Provider<ContentFactory>, MembersInjector<ContentFactory> {
    /**
     * Holds one binding per injected field of ContentFactory; each stays null until attach runs,
     * and injectMembers reads all seven.
     */
    private Binding<RendererFactory> _rendererFactory;
    private Binding<FolioViewUtils> _folioViewUtils;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<PdfManager> _pdfManager;
    private Binding<FolioViewModel> _folioViewModel;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ActivityLifecycleService> _activityLifecycleService;

    /**
     * Supply Dagger infrastructure with injection and dependency metadata.
     */
    public ContentFactory$$InjectAdapter() {
        // The first key serves Provider lookups and the "members/" key serves MembersInjector
        // lookups. The true flag marks the binding as a singleton, matching the @Singleton
        // annotation on ContentFactory.
        super("com.jalrevex.elviajero2016android.content.ContentFactory",
                "members/com.jalrevex.elviajero2016android.content.ContentFactory",
                true, ContentFactory.class);
    }

    /**
     * Uses the {@link Linker} to request the bindings of the
     * {@code @Inject} annotated fields of {@link ContentFactory}.
     */
    @Override
    public void attach(Linker linker) {
        // Each key is the dependency's fully qualified class name, and ContentFactory.class is
        // passed as the requester so a failed lookup can name it. The unchecked cast only holds if
        // the linker returns a binding of the named type.
        _rendererFactory =
                (Binding<RendererFactory>) linker.requestBinding(
                        "com.jalrevex.elviajero2016android.content.RendererFactory",
                        ContentFactory.class);
        _folioViewUtils =
                (Binding<FolioViewUtils>) linker.requestBinding(
                        "com.jalrevex.elviajero2016android.folioview.controller.FolioViewUtils",
                        ContentFactory.class);
        _bitmapFactory =
                (Binding<BitmapFactory>) linker.requestBinding(
                        "com.jalrevex.elviajero2016android.image.BitmapFactory",
                        ContentFactory.class);
        _pdfManager =
                (Binding<PdfManager>) linker.requestBinding(
                        "com.jalrevex.elviajero2016android.pdf.PdfManager",
                        ContentFactory.class);
        _folioViewModel =
                (Binding<FolioViewModel>) linker.requestBinding(
                        "com.jalrevex.elviajero2016android.folioview.model.FolioViewModel",
                        ContentFactory.class);
        _signalFactory =
                (Binding<SignalFactory>) linker.requestBinding(
                        "com.jalrevex.elviajero2016android.signal.SignalFactory",
                        ContentFactory.class);
        _activityLifecycleService =
                (Binding<ActivityLifecycleService>) linker.requestBinding(
                        "com.jalrevex.elviajero2016android.utils.ActivityLifecycleService",
                        ContentFactory.class);
    }

    /**
     * Converges this and all dependent adapters
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
            Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into injectMembersBindings and getBindings is left untouched, because
        // ContentFactory's constructor takes no arguments and all its dependencies arrive through
        // fields.
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_folioViewUtils);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_folioViewModel);
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_activityLifecycleService);
    }

    /**
     * Returns a fully-injected instance of {@link ContentFactory}
     *
     * @see Provider#get()
     */
    @Override
    public ContentFactory get() {
        // The constructor does no work, so the object is only usable after injectMembers has
        // filled its fields.
        ContentFactory contentFactory = new ContentFactory();
        injectMembers(contentFactory);
        return contentFactory;
    }

    /**
     * Injects the {@code Inject} annotated fields
     * belonging to {@link ContentFactory}
     *
     * @see MembersInjector#injectMembers(Object)
     */
    @Override
    public void injectMembers(ContentFactory contentFactory) {
        // Writes straight into the package-private fields of ContentFactory, so this class must
        // stay in the same package. Each get() returns whatever instance the dependency's own
        // binding supplies.
        contentFactory._rendererFactory = _rendererFactory.get();
        contentFactory._folioViewUtils = _folioViewUtils.get();
        contentFactory._bitmapFactory = _bitmapFactory.get();
        contentFactory._pdfManager = _pdfManager.get();
        contentFactory._folioViewModel = _folioViewModel.get();
        contentFactory._signalFactory = _signalFactory.get();
        contentFactory._activityLifecycleService = _activityLifecycleService.get();
    }
}
