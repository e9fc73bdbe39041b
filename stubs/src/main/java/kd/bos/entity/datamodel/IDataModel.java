package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the form platform's data model of an open form: its data row, entries and field values. */
public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    kd.bos.entity.MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String key);

    DynamicObjectCollection getEntryEntity(String key);

    int getEntryRowCount(String key);

    DynamicObject getEntryRowEntity(String key, int row);

    int getEntryCurrentRowIndex(String key);

    void setEntryCurrentRowIndex(String key, int row);

    int createNewEntryRow(String key);

    void deleteEntryRow(String key, int row);

    void deleteEntryData(String key);

    void beginInit();

    void endInit();

    void setDataChanged(boolean changed);

    boolean getDataChanged();

    void deleteEntryRows(String key, int[] rows);

    boolean isDataLoaded();

    /** What changed since the data was loaded or created, one line per field; empty when nothing did. */
    String getChangeDesc();
}
