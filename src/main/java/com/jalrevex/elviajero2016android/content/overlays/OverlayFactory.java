/*
 * Maps folio overlay model objects to view objects for one article and orientation.
 * contentForOverlay tests the overlay's runtime type in a fixed order and hands the overlay, plus
 * the injected services each view needs, to a builder or a view constructor. Image overlays are
 * laid out as up to three ImageOverlayView layers inside a CrossfadeOverlayView. Hyperlink
 * overlays are rewritten as a ButtonOverlay whose click binding opens the link, then built as a
 * button. Multi-state views receive this factory, so their states are built through
 * createStateView. The factory also creates the RemoteViews and builder used for audio
 * notifications.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.analytics.overlays.OverlayTracker;
import com.jalrevex.elviajero2016android.content.LoadPriority;
import com.jalrevex.elviajero2016android.content.MediaPlaybackManager;
import com.jalrevex.elviajero2016android.content.RendererFactory;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.content.overlays.web.WebOverlayView;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.Asset;
import com.jalrevex.elviajero2016android.foliomodel.AudioOverlay;
import com.jalrevex.elviajero2016android.foliomodel.ButtonOverlay;
import com.jalrevex.elviajero2016android.foliomodel.Dimension;
import com.jalrevex.elviajero2016android.foliomodel.HyperlinkOverlay;
import com.jalrevex.elviajero2016android.foliomodel.ImageOverlay;
import com.jalrevex.elviajero2016android.foliomodel.ImagePanOverlay;
import com.jalrevex.elviajero2016android.foliomodel.ImageSequenceOverlay;
import com.jalrevex.elviajero2016android.foliomodel.MultiStateOverlay;
import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding;
import com.jalrevex.elviajero2016android.foliomodel.OpenLinkAction;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.PdfAsset;
import com.jalrevex.elviajero2016android.foliomodel.RasterAsset;
import com.jalrevex.elviajero2016android.foliomodel.ScrollableFrameOverlay;
import com.jalrevex.elviajero2016android.foliomodel.VideoOverlay;
import com.jalrevex.elviajero2016android.foliomodel.WebviewOverlay;
import com.jalrevex.elviajero2016android.folioview.controller.FolioViewUtils;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.folioview.model.VideoOverlayViewModel;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.pdf.PdfManager;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.utils.BitmapUtils;
import com.jalrevex.elviajero2016android.utils.MediaUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single instance serves the whole object graph. Its injected services are set once by field
 * injection and are then shared by every view it builds.
 */
@Singleton
public class OverlayFactory {

    @Inject RendererFactory         _rendererFactory;
    @Inject FolioViewUtils          _folioViewUtils;
    @Inject BitmapFactory           _bitmapFactory;
    @Inject PdfManager              _pdfManager;
    @Inject FolioViewModel          _folioViewModel;
    @Inject ThreadUtils             _threadUtils;
    @Inject SignalFactory           _signalFactory;
    @Inject ActivityLifecycleService
                                    _activityLifecycleService;
    @Inject OverlayBindingActionService
                                    _bindingService;
    @Inject BitmapUtils             _bitmapUtils;
    @Inject BackgroundExecutor      _executor;
    @Inject MediaPlaybackManager
                                    _mediaManager;
    @Inject MediaUtils              _mediaUtils;

    /**
     * The first matching instanceof branch wins. An overlay of none of the listed types returns
     * null, and so can image and hyperlink overlays whose asset or bounds are missing, so callers
     * must handle a null result.
     */
    public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        IOverlayView content = null;

        if (overlay instanceof ImageOverlay)
        {
            content = contentForImageOverlay(context, article, (ImageOverlay) overlay, orientation);
        }
        else if (overlay instanceof HyperlinkOverlay)
        {
            content = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay) overlay, dataStore, orientation);
        }
        else if (overlay instanceof MultiStateOverlay)
        {
            content = contentForContainerOverlay(context, article, (MultiStateOverlay) overlay, dataStore, orientation);
        }
        else if (overlay instanceof ButtonOverlay)
        {
            content = contentForButtonOverlay(context, article, (ButtonOverlay) overlay, dataStore, orientation);
        }
        else if (overlay instanceof WebviewOverlay)
        {
            content = new WebOverlayView(context, article, (WebviewOverlay)overlay, dataStore,  _activityLifecycleService, _signalFactory);
        }
        else if (overlay instanceof VideoOverlay)
        {
            // Video overlays are built from the view model that _folioViewModel keeps for this
            // overlay and article, not from the raw overlay. The cast throws ClassCastException if
            // that model is of another type.
            VideoOverlayViewModel viewModel = (VideoOverlayViewModel)_folioViewModel.getOverlay(overlay, article);

            content = new VideoOverlayView(context, article, viewModel, orientation, _bindingService, _activityLifecycleService, _signalFactory);
        }
        else if (overlay instanceof ScrollableFrameOverlay)
        {
            content = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay)overlay, orientation, _signalFactory);
        }
        else if (overlay instanceof ImageSequenceOverlay)
        {
            // Unlike most other views, this constructor takes the article before the overlay and
            // the context third.
            content = new ImageSequenceOverlayView(article, (ImageSequenceOverlay) overlay, context, orientation, _bitmapUtils, _activityLifecycleService);
        }
        else if (overlay instanceof ImagePanOverlay)
        {
            content = new ImagePanOverlayView(context, article, (ImagePanOverlay) overlay, orientation, _signalFactory);
        }
        else if (overlay instanceof AudioOverlay)
        {
            // Audio views take the widest set of services, covering playback, background work,
            // threading and bitmap loading.
            content = new AudioOverlayView(context, article, (AudioOverlay) overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
        }

        return content;
    }

    /**
     * Any orientation other than PORTRAIT takes the landscape asset and thumbnail.
     */
    private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay overlay, Orientation orientation)
    {
        IOverlayView content = null;
        Asset asset, thumbnailAsset;

        if (orientation == Orientation.PORTRAIT)
        {
            asset = overlay.portraitAsset;
            thumbnailAsset = overlay.portraitPdfThumbnail;
        }
        else
        {
            asset = overlay.landscapeAsset;
            thumbnailAsset = overlay.landscapePdfThumbnail;
        }

        if (asset != null)
        {
            // Only non-PDF assets use the near bitmap. PDF assets also get a separate viewport
            // layer below.
            boolean usesNearBitmap = !(asset instanceof PdfAsset);
            ImageOverlayView backgroundView = null;

            if (thumbnailAsset != null)
            {
                // The optional background layer renders the PDF thumbnail when the main asset is a
                // PDF. For a raster asset it renders the main asset again, but at
                // OVERLAY_BACKGROUND load priority.
                backgroundView = new ImageOverlayView(context, article, overlay, thumbnailAsset, orientation,
                        (asset instanceof PdfAsset) ? _rendererFactory.rendererForAsset(article, thumbnailAsset) : _rendererFactory.rendererForAsset(article, asset),
                        LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, usesNearBitmap);
            }

            // The near layer is always built. PDF assets get a PDF renderer, and the only
            // difference from the viewport layer is the last boolean argument.
            ImageOverlayView nearView = new ImageOverlayView(context, article, overlay, asset, orientation,
                    (asset instanceof PdfAsset) ? _rendererFactory.rendererForPdfAsset(article, (PdfAsset) asset, true, false) : _rendererFactory.rendererForAsset(article, asset),
                    LoadPriority.ContentType.OVERLAY, _signalFactory, usesNearBitmap);
            ImageOverlayView viewportView = null;

            if (asset instanceof PdfAsset)
            {
                PdfAsset pdfAsset = ((PdfAsset) asset);

                viewportView = new ImageOverlayView(context, article, overlay, pdfAsset, orientation, _rendererFactory.rendererForPdfAsset(article, pdfAsset, true, true), LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, false);
            }

            // A plain raster asset with no thumbnail yields the near view alone. A PDF asset
            // always has a viewport layer, so it is always wrapped in a crossfade; for example, a
            // raster asset with a thumbnail becomes a crossfade with a null viewport.
            if (viewportView != null || backgroundView != null)
            {
                content = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, backgroundView, nearView, viewportView, _signalFactory, article, overlay, -1);
            }
            else
            {
                content = nearView;
            }

            // The automation description is set on the outermost view returned, which is either
            // the crossfade or the near view.
            String contentDescription = overlay.contentDescriptionForAutomation;

            if (contentDescription != null)
            {
                content.getView().setContentDescription(contentDescription);
            }
        }
        else
        {
            // A missing asset for the current orientation is only logged, and the method returns
            // null.
            DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
        }

        return content;
    }

    private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // The bounds for the current orientation decide whether anything is built. If they are
        // null, the method returns null.
        final Rect bounds = (orientation == Orientation.PORTRAIT) ? overlay.portraitBounds : overlay.landscapeBounds;

        ButtonOverlayView buttonView = null;

        if (bounds != null)
        {
            // The synthetic button keeps the hyperlink's id and both orientations' bounds, so it
            // can lay out in either orientation.
            ButtonOverlay buttonOverlay = new ButtonOverlay(overlay.id);
            buttonOverlay.portraitBounds = overlay.portraitBounds;
            buttonOverlay.landscapeBounds = overlay.landscapeBounds;
            buttonOverlay.contentDescriptionForAutomation = overlay.contentDescriptionForAutomation;

            // The only binding added is a click that opens the hyperlink's URI, carrying its
            // confirmation and in-application flags.
            OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
            binding.action = new OpenLinkAction(overlay.uri, overlay.requestNavigationConfirmation, overlay.openInApplication);
            buttonOverlay.bindings.add(binding);

            if (overlay.upStateAssetUri != null)
            {
                // Both orientations share one asset sized from the current orientation's bounds.
                // For example, portrait bounds of 200x80 size the landscape asset at 200x80 as
                // well.
                RasterAsset normalAsset = new RasterAsset(overlay.upStateAssetUri, new Dimension(bounds.width(), bounds.height()));
                buttonOverlay.portraitNormalAsset = buttonOverlay.landscapeNormalAsset = normalAsset;
            }

            if (overlay.downStateAssetUri != null)
            {
                RasterAsset downAsset = new RasterAsset(overlay.downStateAssetUri, new Dimension(bounds.width(), bounds.height()));
                buttonOverlay.portraitDownAsset = buttonOverlay.landscapeDownAsset = downAsset;
            }

            buttonView = contentForButtonOverlay(context, article, buttonOverlay, dataStore, orientation);

            // Tracking by the synthetic button's own tracker is switched off for the hyperlink
            // case.
            buttonView.getTracker().setOwnTrackingEnabled(false);
        }

        return buttonView;
    }

    private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        return new ButtonOverlayView(article, overlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
    }

    private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
    {
        // Passes this factory so the multi-state view can build its states through
        // createStateView. A new slideshow task factory is made on every call.
        return new MultiStateOverlayView(article, overlay, dataStore, context, orientation, this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
    }

    /**
     * Builds the view for one state of a multi-state overlay. It passes this factory and the given
     * tracker on, so the state's content is built the same way as top-level overlays.
     */
    StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayTracker tracker)
    {
        return new StateView(context, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, tracker, _signalFactory);
    }

    RemoteViews getViewForAudioNotification()
    {
        // The layout must be packaged with this app, because the package name comes from the
        // application context.
        return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);
    }

    /**
     * Returns a new builder on every call, bound to the given context.
     */
    NotificationCompat.Builder getBuilderForAudioNotification(Context c){
        return new NotificationCompat.Builder(c);
    }

}
