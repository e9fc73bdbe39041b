package kd.bos.dataentity.metadata;

/** Stand-in for the form platform's property of a data row type. */
public interface IDataEntityProperty {
    String getName();

    int getOrdinal();

    /** The field's name as the form shows it. */
    kd.bos.dataentity.entity.LocaleString getDisplayName();

    String getAlias();
}
