/*
 * Maps one cached folio preview image to a database row through ORMLite annotations, recording its
 * size, folio, orientation, version and the file that holds the image.
 */
package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.model.Orientation;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

// Database record of a cached folio preview image
@DatabaseTable
public class FolioPreviewRecord {

    @DatabaseField(generatedId = true)
    protected int _id;
    
    /**
     * Width, height, folioId and orientation form one unique combination, so at most one row
     * exists for each such combination.
     */
    @DatabaseField(columnName = "width", uniqueCombo = true)
    protected int width = 0;
    
    @DatabaseField(columnName = "height", uniqueCombo = true)
    protected int height = 0;
    
    @DatabaseField(columnName = "folioId", uniqueCombo = true)
    protected String folioId = null;
    
    @DatabaseField(columnName = "orientation", uniqueCombo = true)
    protected Orientation orientation = null;
    
    @DatabaseField(columnName = "version")
    protected int version = 0;
    
    /**
     * The File is stored as a serialized Java object rather than as a path string.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    protected File cachedImageFile = null;

    /**
     * ORMLite uses this no-argument constructor to create instances when it reads rows.
     */
    FolioPreviewRecord() { }
}
