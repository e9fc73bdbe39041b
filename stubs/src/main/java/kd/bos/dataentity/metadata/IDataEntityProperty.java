package kd.bos.dataentity.metadata;

/** Stand-in for the form platform's property of a data row type. */
public interface IDataEntityProperty {
    String getName();

    int getOrdinal();

    kd.bos.dataentity.entity.LocaleString getDisplayName();

    String getAlias();
}
