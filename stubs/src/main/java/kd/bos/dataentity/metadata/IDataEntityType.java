package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** Stand-in for the form platform's data row type. */
public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    kd.bos.dataentity.entity.LocaleString getDisplayName();
}
