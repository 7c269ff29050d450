/*
 * Builds the reader's controllers for a folio from injected singletons. createFolioController
 * hands the content and overlay factories, view model, thread utils and gesture detector to a new
 * FolioViewController, then registers that controller with the NavigationController.
 * createHudViewController needs only the activity.
 */
package com.jalrevex.elviajero2016android.folioview.controller;

import com.jalrevex.elviajero2016android.content.ContentFactory;
import com.jalrevex.elviajero2016android.content.overlays.OverlayFactory;
import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureDetector;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes the controllers of the reader for a folio.
 */
@Singleton
public class ViewControllerFactory {
    @Inject ContentFactory _contentFactory;
    @Inject OverlayFactory _overlayFactory;
    @Inject FolioViewModel _viewModel;
    @Inject ThreadUtils _threadUtils;
    @Inject FolioViewGestureDetector _gestureDetector;
    @Inject NavigationController _navigationController;

    @Inject
    public ViewControllerFactory() {
    }

    public HudViewController createHudViewController(FolioActivity activity, Folio folio) {
        return new HudViewController(activity);
    }

    public FolioViewController createFolioController(Folio folio, FolioActivity activity) {
        FolioViewController controller = new FolioViewController(activity, folio, _contentFactory, _overlayFactory, _viewModel, _threadUtils, _gestureDetector);
        // Each call replaces the navigation target, so links and flings steer the controller
        // created most recently.
        _navigationController.setFolioViewController(controller);
        return controller;
    }
}
