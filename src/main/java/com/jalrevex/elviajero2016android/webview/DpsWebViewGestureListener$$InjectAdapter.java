/*
 * Fills the injected fields of DpsWebViewGestureListener. attach looks up TrackerService and a
 * members binding for the parent SimpleOnGestureListener. injectMembers sets the class's own field
 * and then lets that parent binding inject the fields the superclass declares. With no Provider,
 * the graph only injects into listeners created elsewhere, which fits a constructor that needs a
 * web view.
 */
package com.jalrevex.elviajero2016android.webview;

import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
    private Binding<TrackerService> _trackerService;
    private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

    public DpsWebViewGestureListener$$InjectAdapter() {
        // The null provide key means the graph cannot create this type, only inject into an
        // existing instance.
        super(null, "members/com.jalrevex.elviajero2016android.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _trackerService = (Binding<TrackerService>) linker.requestBinding("com.jalrevex.elviajero2016android.analytics.TrackerService", DpsWebViewGestureListener.class);
        // Requested by the members key of the superclass, so this binding covers only the fields
        // SimpleOnGestureListener itself declares.
        supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/com.jalrevex.elviajero2016android.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_trackerService);
        // The parent binding is listed too, so it is linked before injectMembers delegates to it.
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(DpsWebViewGestureListener object) {
        object._trackerService = _trackerService.get();
        // Runs after the own field is set, so fields of both classes are filled in one call.
        supertype.injectMembers(object);
    }

}
