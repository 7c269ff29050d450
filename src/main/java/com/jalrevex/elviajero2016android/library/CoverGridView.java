package com.jalrevex.elviajero2016android.library;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.model.PropertyChange;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.AssetUtils;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {

    @Inject LibraryModel _libraryModel;
    @Inject SettingsService _settingsService;
    @Inject DeviceUtils _deviceUtils;
    @Inject AssetUtils _assetUtils;

    private CoverAdapter _adapter;

    private int _verticalSpacing = 0;
    private int _horizontalSpacing = 0;

    private Context _context;
    private AttributeSet _attrs;
    private EntitlementBannerView _entitlementBanner;

    private boolean _bannerAvailable = false;
    private Boolean _bannerAutoHide;

    private float _dpiMultiplier;

    public CoverGridView(Context context, AttributeSet attrs) {
        // Injection must come before processAttributes, which reads _settingsService and
        // _assetUtils.
        super(context, attrs);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        _context = context;
        _attrs = attrs;
        // Headers are added here, before any adapter is set.
        processAttributes();

        Resources resources = getResources();
        // Pixels per dp along x: with xdpi 320 the multiplier is 2, so a 1080 px width is 540 dp.
        _dpiMultiplier = resources.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        // Field initializers run before this body, so _changeHandler is already set when added.
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    public CoverGridView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        _context = context;
        _attrs = attrs;
        processAttributes();

        Resources resources = getResources();
        _dpiMultiplier = resources.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    /**
     * Reacts only to "isSignedIn" changes, and only when the wanted and shown banner states
     * differ.
     */
    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
            for (PropertyChange<LibraryModel> change : changes) {
                if (change.getPropertyName().equals("isSignedIn")) {
                    // Update the entitlement banner visibility
                    if (canShowEntitlementBanner() != isShowingEntitlementBanner()) {
                        // Visibility is changed on the view's thread; the runnable sets the state
                        // that sign-in and auto-hide allow when it runs, so runnables posted
                        // together agree.
                        CoverGridView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!canShowEntitlementBanner()) {
                                    _entitlementBanner.setVisibility(View.GONE);
                                } else {
                                    _entitlementBanner.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * @return true if the "auto hide" setting and the user entitlement allow to show the entitlement banner, false
     *         otherwise.
     */
    private boolean canShowEntitlementBanner() {
        // Auto-hide counts only when the setting is present and true; a null setting keeps the
        // banner shown after sign-in.
        return entitlementBannerConfigured() && !(_libraryModel.isSignedIn() && _bannerAutoHide != null && _bannerAutoHide);
    }

    /**
     * @return true if an Entitlement Banner is configured on the current edition, false otherwise.
     */
    private boolean entitlementBannerConfigured() {
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    /**
     * @return true if the entitlement banner is currently displayed, false otherwise.
     */
    private boolean isShowingEntitlementBanner() {
        // The configured check comes first because _entitlementBanner exists only when a banner is
        // configured.
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != GONE;
    }

    private void processAttributes() {
        // Both values must be read before addHeaders, which decides from them whether to add the
        // banner.
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        // Both spacings default to 0 px.
        _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_horizontalSpacing, 0);
        _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_verticalSpacing, 0);

        // The spacer header's height comes from _verticalSpacing, so the attributes must be read
        // first.
        addHeaders();

        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter type is dropped without a call to super, leaving the list unchanged.
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            // Spacing is handed over before the list can request views.
            super.setAdapter(adapter);
            _adapter = (CoverAdapter) adapter;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Define the number of columns of cover to display
        // depending on the size of the GridView
        float viewWidth = getMeasuredWidth() / _dpiMultiplier;

        // In portrait:
        // - 1 column, on screens smaller then 300dp
        // - 2 columns on screens wider then 300dp and smaller then 512dp
        // - 3 columns on screens wider then 512dp and smaller then 1024dp
        // - 4 columns on screens wider then 1024dp
        // In landscape:
        // - 2 columns on screens smaller then 400dp
        // - 3 columns on screens wider then 400dp and smaller then 500dp
        // - 4 columns on screens wider then 500dp and smaller then 700dp
        // - 5 columns on screens wider then 700dp and smaller then 1024dp
        // - 6 columns on screens wider then 1024dp

        if (_adapter != null) {
            // Bounds are exclusive: exactly 300 dp in portrait gives 2 columns; 540 dp gives 3.
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
                // Portrait
                if (viewWidth < 300) {
                    _adapter.setNumColumns(1);
                } else if (viewWidth < 512) {
                    _adapter.setNumColumns(2);
                } else if (viewWidth < 1024) {
                    _adapter.setNumColumns(3);
                } else {
                    _adapter.setNumColumns(4);
                }
            } else {
                if (viewWidth < 400) {
                    _adapter.setNumColumns(2);
                } else if (viewWidth < 500) {
                    _adapter.setNumColumns(3);
                } else if (viewWidth < 700) {
                    _adapter.setNumColumns(4);
                } else if (viewWidth < 1024) {
                    _adapter.setNumColumns(5);
                } else {
                    _adapter.setNumColumns(6);
                }
            }
        }
    }

    /** Adds the entitlement banner and an empty header view as high as the vertical spacing */
    private void addHeaders() {
        addEntitlementBanner();
        View v = new View(getContext());
        // Spacer above the first row so the top gap matches the spacing between rows.
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(v);

    }
    private void addEntitlementBanner() {
        if (entitlementBannerConfigured()) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, as addHeaderView supplies one.
            View view = inflater.inflate(R.layout.entitlement_banner_header, null);
            _entitlementBanner = (EntitlementBannerView) view.findViewById(R.id.entitlementBannerView1);
            // Hidden first, then shown only if sign-in state and auto-hide allow it.
            _entitlementBanner.setVisibility(GONE);
            addHeaderView(view);

            if (canShowEntitlementBanner()) {
                _entitlementBanner.setVisibility(VISIBLE);
            }
        }
    }
}
