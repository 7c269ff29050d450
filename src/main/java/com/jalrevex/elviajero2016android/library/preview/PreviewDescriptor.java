/*
 * Serves as the key for both caches and for fulfillers. Only folio, orientation and width are
 * supplied; height always follows from those two. Equality and hashing use folio id, orientation
 * and width. So two Folio objects with the same id give equal descriptors, and the folio's version
 * plays no part.
 */
package com.jalrevex.elviajero2016android.library.preview;

import com.google.common.base.Objects;
import com.jalrevex.elviajero2016android.foliomodel.Dimension;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Orientation;

/** Names one preview: a folio's cover in an orientation at a size. */
public class PreviewDescriptor {
    public final Folio folio;
    public final Orientation orientation;
    public final Dimension dimensions;

    public PreviewDescriptor(Folio folio, Orientation orientation, int width) {
        this.folio = folio;
        this.orientation = orientation;
        this.dimensions = new Dimension(width, heightFor(orientation, width));
    }

    /** Covers are 3:4 in portrait and 4:3 in landscape. */
    public static int heightFor(Orientation orientation, int width) {
        // Multiplication comes before integer division, which truncates. Width 300 gives 400 in
        // portrait and 225 in landscape; width 10 in portrait gives 13.
        return orientation == Orientation.PORTRAIT ? width * 4 / 3 : width * 3 / 4;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PreviewDescriptor)) {
            return false;
        }
        PreviewDescriptor other = (PreviewDescriptor) o;
        // Height is left out because equal orientation and width already imply equal height.
        return folio.getId().equals(other.folio.getId()) && orientation == other.orientation
                && dimensions.width == other.dimensions.width;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(folio.getId(), orientation, dimensions.width);
    }

    @Override
    public String toString() {
        return folio.getId() + "/" + orientation + "/" + dimensions.width + "x" + dimensions.height;
    }
}
