/*
 * Injects a ThreadUtils instance into the _threadUtils field of an existing JsApiMediator. No
 * provide key is given, so this adapter never builds a mediator and only fills its field. The
 * linker first resolves the ThreadUtils binding in attach, and injectMembers then copies that
 * binding's value into the object.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class JsApiMediator$$InjectAdapter extends Binding<JsApiMediator> implements MembersInjector<JsApiMediator> {
  private Binding<ThreadUtils> _threadUtils;

  public JsApiMediator$$InjectAdapter() {
    super(null, "members/com.jalrevex.elviajero2016android.jsapi.JsApiMediator", false, com.jalrevex.elviajero2016android.jsapi.JsApiMediator.class);
  }

  @Override
  public void attach(Linker linker) {
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils", com.jalrevex.elviajero2016android.jsapi.JsApiMediator.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a field dependency rather than a constructor one, because the value is only used
    // by injectMembers.
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(com.jalrevex.elviajero2016android.jsapi.JsApiMediator object) {
    // Requires attach to have run first, since the binding is looked up there.
    object._threadUtils = _threadUtils.get();
  }
}
