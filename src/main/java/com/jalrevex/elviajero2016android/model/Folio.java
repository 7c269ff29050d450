/*
 * Models one folio as a database row plus content read from files. The annotated fields map to the
 * folios table and are saved by persist. The articles, supported orientations and binding are
 * loaded lazily by readManifest from Folio.xml under the root folder the first time one of their
 * getters runs while the articles are unset. Most setters check the modification key through
 * ContentImpl, then pass the old and new values to changed, which dispatches a one-item
 * PropertyChange list only when they differ. updateWith merges a server descriptor in the same
 * way.
 */
package com.jalrevex.elviajero2016android.model;

import android.net.Uri;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.SupportedOrientations;
import com.jalrevex.elviajero2016android.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2016android.model.vo.FolioDescriptor;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ModificationKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A folio (issue). Catalog and install state are stored in the database; the articles, orientations
 * and binding come from the folio's own files (Folio.xml in its root folder) when they were not set.
 */
@DatabaseTable(tableName = "folios")
public class Folio extends ContentImpl {
    /**
     * Primary key of the folios table: persist inserts or updates the row by it, and unpersist
     * deletes by it.
     */
    @DatabaseField(id = true, columnName = "id") private String _id;
    @DatabaseField(columnName = "title") private String _title;
    @DatabaseField(columnName = "productId") private String _productId;
    @DatabaseField(columnName = "version") private int _version;
    /**
     * Starts at -1 until setInstalledVersion stores a value.
     */
    @DatabaseField(columnName = "installedVersion") private int _installedVersion = -1;
    @DatabaseField(columnName = "free") private boolean _free;
    @DatabaseField(columnName = "entitlementType") private String _entitlementType;
    @DatabaseField(columnName = "subscriberId") private String _subscriberId;
    @DatabaseField(columnName = "subscriberType") private String _subscriberType;
    @DatabaseField(columnName = "installed") private boolean _installed;
    @DatabaseField(columnName = "viewable") private boolean _viewable;
    @DatabaseField(columnName = "volumeId") private String _volumeId;
    /**
     * Stored as an absolute path string; getRoot builds a new File from it on each call.
     */
    @DatabaseField(columnName = "root") private String _root;
    /**
     * Stored as a plain focus index; a negative value reads back as ScrollPosition.BEGINNING.
     */
    @DatabaseField(columnName = "scrollFocusIndex") private int _scrollFocusIndex = -1;
    @DatabaseField(columnName = "shouldPersist") private boolean _shouldPersist;

    /**
     * Not a database column, so a folio loaded from the database starts with false. Volatile so
     * that isDownloading reads a current value without taking the lock.
     */
    private volatile boolean _downloading;
    private SupportedOrientations _supportedOrientations;
    private boolean _rightBinding;
    /**
     * Null means not loaded yet. readManifest fills it, and setRoot clears it so that the files
     * under a new root are read again.
     */
    private List<Article> _articles;
    private final Map<String, FolioPart> _partsMap = new HashMap<String, FolioPart>();
    /**
     * Created directly rather than through a SignalFactory.
     */
    private final SignalFactory.SignalImpl<List<PropertyChange<Folio>>> _changedSignal = new SignalFactory.SignalImpl<List<PropertyChange<Folio>>>();

    /**
     * No-argument constructor used by ORMLite when it loads a row; because the key argument is
     * null, the folio gets a fresh key of its own.
     */
    Folio() {
        super(null);
    }

    Folio(ModificationKey key, String id) {
        super(key);
        _id = id;
    }

    public static Dao<Folio, String> getDao() throws SQLException {
        return MainApplication.getApplication().getApplicationGraph().get(PersistenceManager.class).getDao(Folio.class);
    }

    public void persist() throws SQLException {
        getDao().createOrUpdate(this);
    }

    public void unpersist() throws SQLException {
        getDao().deleteById(_id);
    }

    public Signal<List<PropertyChange<Folio>>> getChangedSignal() { return _changedSignal; }

    public String getId() { return _id; }
    public String getTitle() { return _title; }
    public String getProductId() { return _productId; }
    public int getVersion() { return _version; }
    public int getInstalledVersion() { return _installedVersion; }
    public boolean isFree() { return _free; }
    public String getEntitlementType() { return _entitlementType; }
    public boolean isInstalled() { return _installed; }
    public boolean isViewable() { return _viewable; }
    public boolean isDownloading() { return _downloading; }
    public String getVolumeId() { return _volumeId; }
    public boolean shouldPersist() { return _shouldPersist; }
    public Map<String, FolioPart> getPartsMap() { return _partsMap; }

    /** The name of the folio's folder in its storage volume. */
    public String getLocalStorageId() { return _root == null ? null : getRoot().getName(); }

    /**
     * Null when no root path is set, and getLocalStorageId returns null in that case as well.
     */
    public File getRoot() { return _root == null ? null : new File(_root); }

    public ScrollPosition getScrollPosition() {
        // For example, a stored index of 3 gives a position with focus index 3, while the default
        // -1 gives BEGINNING.
        return _scrollFocusIndex < 0 ? ScrollPosition.BEGINNING : new ScrollPosition(_scrollFocusIndex);
    }

    /**
     * Synchronized so that two threads do not read Folio.xml at once. Returns an empty list, never
     * null, when there is no root or the read failed; after a failure the next call tries again.
     */
    public synchronized List<Article> getArticles() {
        readManifest();
        return _articles == null ? Collections.<Article>emptyList() : _articles;
    }

    public synchronized SupportedOrientations getSupportedOrientations() {
        readManifest();
        return _supportedOrientations;
    }

    public synchronized boolean isRightBinding() {
        readManifest();
        return _rightBinding;
    }

    /** Fills articles, orientations and binding from Folio.xml once, for a folio that has files but was not read. */
    private void readManifest() {
        // Nothing to do when the articles are already loaded or there is no folder to read from.
        // An empty list set through setArticles also counts as loaded.
        if (_articles != null || _root == null) return;
        final File root = getRoot();
        try (InputStream in = new FileInputStream(new File(root, "Folio.xml"))) {
            // The reader parses Folio.xml into a separate Folio, using the root folder's file URI;
            // only its articles, orientations and binding are copied into this one.
            final Folio read = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class).readTopLevelFolioXml(in, Uri.fromFile(root));
            _articles = read.getArticles();
            _supportedOrientations = read.getSupportedOrientations();
            _rightBinding = read.isRightBinding();
        } catch (Exception e) {
            // Any failure is logged and leaves _articles null, so the next getter call tries the
            // read again.
            DpsLog.e(DpsLogCategory.MODEL, e, "Cannot read the manifest of folio %s", _id);
        }
    }

    public void setTitle(ModificationKey key, String title) {
        checkKey(key);
        final String old = _title;
        _title = title;
        // changed dispatches only when the old and new values differ, so setting the same title
        // again sends nothing.
        changed("title", old, title);
    }

    public void setVersion(ModificationKey key, int version) {
        checkKey(key);
        final int old = _version;
        _version = version;
        changed("version", old, version);
    }

    public void setInstalledVersion(ModificationKey key, int installedVersion) {
        checkKey(key);
        final int old = _installedVersion;
        _installedVersion = installedVersion;
        changed("installedVersion", old, installedVersion);
    }

    public void setRoot(ModificationKey key, File root) {
        checkKey(key);
        // The old value is taken before the lock. The root path and the article list are then
        // swapped together under the lock, so a synchronized getter never sees the new root paired
        // with the old articles.
        final File old = getRoot();
        synchronized (this) {
            _root = root == null ? null : root.getAbsolutePath();
            // With the articles cleared, the next getter reads Folio.xml under the new root; a
            // null root leaves them empty.
            _articles = null;
        }
        changed("root", old, root);
    }

    public void setSupportedOrientations(ModificationKey key, SupportedOrientations supportedOrientations) {
        checkKey(key);
        final SupportedOrientations old = _supportedOrientations;
        _supportedOrientations = supportedOrientations;
        changed("supportedOrientations", old, supportedOrientations);
    }

    public void setRightBinding(ModificationKey key, boolean rightBinding) {
        checkKey(key);
        final boolean old = _rightBinding;
        _rightBinding = rightBinding;
        changed("rightBinding", old, rightBinding);
    }

    public void setArticles(ModificationKey key, List<Article> articles) {
        checkKey(key);
        final List<Article> old = _articles;
        _articles = articles;
        changed("articles", old, articles);
    }

    public void setScrollPosition(ModificationKey key, ScrollPosition scrollPosition) {
        checkKey(key);
        final ScrollPosition old = getScrollPosition();
        // Only the focus index is stored; for example, ScrollPosition.BEGINNING stores -1.
        _scrollFocusIndex = scrollPosition.getFocusIndex();
        changed("scrollPosition", old, scrollPosition);
    }

    public void setInstalled(ModificationKey key, boolean installed) {
        checkKey(key);
        final boolean old = _installed;
        _installed = installed;
        changed("installed", old, installed);
    }

    public void setViewable(ModificationKey key, boolean viewable) {
        checkKey(key);
        final boolean old = _viewable;
        _viewable = viewable;
        changed("viewable", old, viewable);
    }

    public void setVolumeId(ModificationKey key, String volumeId) {
        checkKey(key);
        final String old = _volumeId;
        _volumeId = volumeId;
        changed("volumeId", old, volumeId);
    }

    public void setDownloading(ModificationKey key, boolean downloading) {
        checkKey(key);
        final boolean old = _downloading;
        _downloading = downloading;
        changed("downloading", old, downloading);
    }

    /**
     * Sets the flag without calling changed, so no change signal is dispatched for it.
     */
    public void setShouldPersist(ModificationKey key, boolean shouldPersist) {
        checkKey(key);
        _shouldPersist = shouldPersist;
    }

    /** Applies the descriptor's non-null fields; true if any of them changed the folio. */
    public boolean updateWith(ModificationKey key, FolioDescriptor descriptor) {
        // The key is checked once here, and each setTitle or setVersion call below checks the same
        // key again.
        checkKey(key);
        boolean changed = false;
        if (descriptor.title != null && !descriptor.title.equals(_title)) {
            setTitle(key, descriptor.title);
            changed = true;
        }
        // version is an Integer that is unboxed for the comparison after its null check. For
        // example, a descriptor version of 5 against a stored 4 calls setVersion and reports a
        // change.
        if (descriptor.version != null && descriptor.version != _version) {
            setVersion(key, descriptor.version);
            changed = true;
        }
        if (descriptor.productId != null && !descriptor.productId.equals(_productId)) {
            // Java evaluates the old-value argument before the assignment inside the call, so
            // changed receives the old and the new product id.
            changed("productId", _productId, _productId = descriptor.productId);
            changed = true;
        }
        // The Boolean is unboxed only after the null check, so a null free field is skipped.
        if (descriptor.free != null && descriptor.free != _free) {
            changed("free", _free, _free = descriptor.free);
            changed = true;
        }
        if (descriptor.entitlementType != null && !descriptor.entitlementType.equals(_entitlementType)) {
            changed("entitlementType", _entitlementType, _entitlementType = descriptor.entitlementType);
            changed = true;
        }
        if (descriptor.subscriberId != null && !descriptor.subscriberId.equals(_subscriberId)) {
            changed("subscriberId", _subscriberId, _subscriberId = descriptor.subscriberId);
            changed = true;
        }
        if (descriptor.subscriberType != null && !descriptor.subscriberType.equals(_subscriberType)) {
            changed("subscriberType", _subscriberType, _subscriberType = descriptor.subscriberType);
            changed = true;
        }
        // True if at least one field was applied; false for a descriptor whose fields are all null
        // or equal to the current values.
        return changed;
    }

    private void changed(String propertyName, Object oldValue, Object newValue) {
        // Guava's Objects.equal is null-safe: null to null sends nothing, while null to a value
        // sends a change.
        if (!Objects.equal(oldValue, newValue))
            _changedSignal.dispatch(PropertyChange.createList(this, propertyName, oldValue, newValue));
    }
}
